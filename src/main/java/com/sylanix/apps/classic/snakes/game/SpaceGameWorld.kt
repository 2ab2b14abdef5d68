/*
 * A scene2d Group that runs one level of a grid-based space shooter: a player craft, a
 * level-dependent set of enemy crafts, one villain craft, and two fixed pools of bullets. init()
 * must run once the group has its size and before any other method, because it fills the lateinit
 * crafts and sizes cells from height. The screen then drives play by calling move(), the shoot and
 * playerMove methods and the launch methods, while crafts call back through SpaceCraftListener. A
 * pooled bullet is free while areYouOnTheSpace() is false and is returned to the pool by parking
 * it at column -11. Crashes, hits and level ends go out through listener.
 */
package com.sylanix.apps.classic.snakes.game

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.scenes.scene2d.Group
import com.sylanix.apps.classic.snakes.CraftType
import com.sylanix.apps.classic.snakes.actors.EnemySpaceCraft
import com.sylanix.apps.classic.snakes.actors.PlayerSpaceCraft
import com.sylanix.apps.classic.snakes.actors.SpaceGameBullet
import com.sylanix.apps.classic.snakes.actors.VillainSpaceCraft
import com.sylanix.apps.classic.snakes.data.GameData
import com.sylanix.apps.classic.snakes.data.SpaceVector
import com.sylanix.apps.classic.snakes.utils.ImageLoader
import com.sylanix.apps.classic.snakes.utils.SpaceCraftListener
import com.sylanix.apps.classic.snakes.utils.SpaceWorldListener
import kotlin.math.abs

class SpaceGameWorld(val listener: SpaceWorldListener)
    : Group(), SpaceCraftListener {

    private lateinit var playerCraft: PlayerSpaceCraft
    private lateinit var villainCraft: VillainSpaceCraft

    private var playerBullets: MutableList<SpaceGameBullet> = ArrayList()

    private var enemyCrafts: MutableList<EnemySpaceCraft> = ArrayList()
    private var enemyBullets: MutableList<SpaceGameBullet> = ArrayList()

    private val soundShoot = Gdx.audio.newSound(Gdx.files.internal("media/foodEaten.ogg"))
    private val soundCrash = Gdx.audio.newSound(Gdx.files.internal("media/crash.ogg"))

    fun init() {

        // The grid is 40 cells tall, so a height of 800 gives 20-unit cells. The player starts in
        // column 1 on a random row from 0 to 33, since MathUtils.random(int, int) includes both
        // ends.
        val cellDim = height/40f
        playerCraft = PlayerSpaceCraft(this, cellDim).apply {
            setPositionByCells(1, MathUtils.random(0, 33))
        }
        // The player stays hidden until startGame().
        playerCraft.isVisible = false
        addActor(playerCraft)

        val bulletImage: TextureRegion = ImageLoader.skin("bullet", false)

        // Three pooled bullets cap the player at three shots in flight; each starts parked at
        // column -10.
        repeat(3) {
            playerBullets.add(
                SpaceGameBullet(bulletImage, cellDim, true, x, y).apply {
                    setPosition(SpaceVector(-10,0))
                }
            )
        }

        // Each level from 0 to 4 gets its own set of enemy types; any other level value adds no
        // enemies.
        when (GameData.spaceGameLevel) {

            1 -> {
                arrayOf(CraftType.Enemy2, CraftType.Enemy4, CraftType.Enemy5)
                    .forEach {
                    enemyCrafts.add(
                       EnemySpaceCraft(this, it, cellDim)
                   )
                }
            }

            2 -> {
                arrayOf(CraftType.Enemy3, CraftType.Enemy6, CraftType.Enemy7, CraftType.Enemy8)
                    .forEach {
                    enemyCrafts.add(
                        EnemySpaceCraft(this, it, cellDim)
                    )
                }
            }

            3 -> {
                arrayOf(CraftType.Enemy1, CraftType.Enemy3, CraftType.Enemy6, CraftType.Enemy9)
                    .forEach {
                    enemyCrafts.add(
                        EnemySpaceCraft(this, it, cellDim)
                    )
                }
            }

            4 -> {
                arrayOf(CraftType.Enemy1, CraftType.Enemy4, CraftType.Enemy8, CraftType.Enemy9, CraftType.Enemy10)
                    .forEach {
                    enemyCrafts.add(
                        EnemySpaceCraft(this, it, cellDim)
                    )
                }
            }

            0 -> {
                arrayOf(CraftType.Enemy1, CraftType.Enemy2, CraftType.Enemy3)
                    .forEach {
                    enemyCrafts.add(
                        EnemySpaceCraft(this, it, cellDim)
                    )
                }
            }
        }

        // The villain is built here but joins the group only in launchVillainCraft(), so it is not
        // drawn or acted on before then.
        villainCraft = VillainSpaceCraft(this, GameData.spaceGameLevel, cellDim).apply {
            setPositionByCells(100,20)
        }

        // Five bullets parked at column 90 form one pool shared by the enemies and the villain.
        repeat(5) {
            enemyBullets.add(
                SpaceGameBullet(bulletImage, cellDim, false, x, y).apply {
                    setPosition(SpaceVector(90,0))
                }
            )
        }
    }

    fun startGame() {
        playerCraft.isVisible = true
    }

    fun pauseTheWorld() {
        villainCraft.pause()
        enemyCrafts.forEach {
            it.pause()
        }
    }

    fun resumeTheWorld() {
        villainCraft.resume()
        enemyCrafts.forEach {
            it.resume()
        }
    }

    /**
     * Emptying the pools stops all shooting and bullet drawing. init() appends to the lists, so
     * they are all cleared, or calling it again would double them.
     */
    fun clearTheWorld() {
        playerCraft.remove()
        villainCraft.remove()
        enemyCrafts.forEach {
            it.remove()
        }
        enemyCrafts.clear()
        enemyBullets.clear()
        playerBullets.clear()
    }

    fun shootPlayerBullet() {
        // When all three bullets are in flight, nothing fires and no sound plays. Otherwise the
        // free bullet appears at the player's first shoot point.
        playerBullets
            .firstOrNull { !it.areYouOnTheSpace() }
            ?.let {
                playShootSound()
                it.setPosition(
                    playerCraft.spaceX + playerCraft.shootPoints[0].x,
                    playerCraft.spaceY + playerCraft.shootPoints[0].y
                )
            }
    }

    fun shootEnemyBullet() {
        enemyBullets.firstOrNull { !it.areYouOnTheSpace() }
            ?.let {
                // If no enemy is on the space, the free bullet stays parked.
                getNearestShootablePointFromEnemy()?.let {pt ->
                    it.setPosition(pt)
                }
            }
    }

    private fun getNearestShootablePointFromEnemy(): SpaceVector? {
        // Picks the on-space enemy whose row is closest to the player's. It aims at player row +
        // 2, so with the player on row 10 the shot targets row 12.
        return enemyCrafts
            .filter { it.onTheSpace }
            .minByOrNull {
                abs(it.spaceY - playerCraft.spaceY)
            }?.let {
                it.getNearestShootablePoint(playerCraft.spaceY + 2)
            }
    }

    fun playerMoveUp() {
        playerCraft.moveUp()
        handlePlayerCrash()
    }

    fun playerMoveDown() {
        playerCraft.moveDown()
        handlePlayerCrash()
    }

    private fun handlePlayerCrash() {
        // Only the first colliding enemy crashes, even if several overlap the player.
        enemyCrafts
            .firstOrNull {
                it.onTheSpace && checkIfPlayerCraftHasHitByEnemyCraft(it)
            }?.let {
                playerCraftCrashed(it)
            }
    }

    private fun playerCraftCrashed(enemyCraft: EnemySpaceCraft) {
        playCrashSound()
        playerCraft.crash()
        enemyCraft.crash()
        listener.playerCrashed()
    }

    private fun playerCraftCrashed(bullet: SpaceGameBullet) {
        playCrashSound()
        playerCraft.crash()
        // Parking the bullet at -11 returns it to the enemy pool.
        bullet.setPosition(-11,0)
        listener.playerCrashed()
    }

    private fun checkIfPlayerCraftHasHitByEnemyCraft(spaceCraft: EnemySpaceCraft): Boolean {
        // A cheap box test runs before the point test. The enemy's left column must be left of the
        // player's right edge minus one, and the rows must overlap. Example: a player on row 10
        // with cellH 4 covers rows 10 to 13; an enemy at row 12 with cellH 3 passes, since 12 < 14
        // and 15 > 10. An already crashed player never counts as hit again.
        if (spaceCraft.spaceX < playerCraft.spaceX + playerCraft.cellW - 1) {
            if (spaceCraft.spaceY < (playerCraft.spaceY + playerCraft.cellH)) {
                if ((spaceCraft.spaceY + spaceCraft.cellH) > playerCraft.spaceY) {
                    if (!playerCraft.isCrashed) {
                        if (playerCraft.hasCrashedOnACraft(spaceCraft.crashPoints)) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    private fun checkIfPlayerCraftIsHitByEnemyBullet(bullet: SpaceGameBullet): Boolean {
        // The bullet must fall inside the half-open box [spaceX, spaceX + cellW) × [spaceY, spaceY
        // + cellH) before the craft's own hit test runs.
        if (bullet.getSpacePosition().x >= playerCraft.spaceX) {
            if (bullet.getSpacePosition().x < playerCraft.spaceX + playerCraft.cellW) {
                if (bullet.getSpacePosition().y >= playerCraft.spaceY) {
                    if (bullet.getSpacePosition().y < playerCraft.spaceY + playerCraft.cellH) {
                        return playerCraft.isHitByBullet(bullet)
                    }
                }
            }
        }
        return false
    }

    fun move() {
        playerBullets
            .filter { it.areYouOnTheSpace() }
            .forEach {
                // Two moves per tick make player bullets travel twice as fast as enemy bullets,
                // which move once below.
                it.move()
                it.move()
                // Once the villain has launched, only the villain can be hit, and the enemies are
                // skipped. The hit test looks one column ahead of the bullet.
                if (villainCraft.hasLaunched) {
                    if (!villainCraft.isCrashed) {
                        if (villainCraft.hasBulletHit(it.getSpacePosition().x + 1, it.getSpacePosition().y)) {
                            villainCraft.bulletHit()
                            it.setPosition(-11,0)
                            listener.bulletHit()
                        }
                    }
                } else {
                    enemyCrafts
                        .filter { craft -> craft.onTheSpace }
                        .forEach { craft ->
                            if (craft.hasBulletHit(it.getSpacePosition().x + 1, it.getSpacePosition().y)) {
                                craft.crash()
                                it.setPosition(-11,0)
                                listener.enemyCraftCrash()
                            }
                        }
                }

                enemyBullets
                    .filter { enemyBullet ->
                        enemyBullet.areYouOnTheSpace()
                    }.forEach { enemyBullet ->
                        if (enemyBullet.getSpacePosition().y == it.getSpacePosition().y) {
                            if (enemyBullet.getSpacePosition().x == it.getSpacePosition().x
                                    || enemyBullet.getSpacePosition().x == it.getSpacePosition().x + 1
                                    || enemyBullet.getSpacePosition().x == it.getSpacePosition().x - 1) {
                                it.setPosition(-11,0)
                                enemyBullet.setPosition(-11,0)
                                listener.bulletHit()
                            }
                        }
                    }
            }

        // Enemy bullets move only after every player bullet has been handled, so a
        // bullet-on-bullet hit above removes an enemy bullet before it can reach the player.
        enemyBullets
            .filter { enemyBullet -> enemyBullet.areYouOnTheSpace() }
            .forEach {
                it.move()
                if (checkIfPlayerCraftIsHitByEnemyBullet(it)) {
                    playerCraftCrashed(it)
                }
            }
    }

    fun launchVillainCraft() {
        // The villain joins the group only here, after launch().
        villainCraft.launch()
        addActor(villainCraft)
    }

    fun launchEnemyCraft() {
        // New enemy waves stop once the villain is out. Each enemy not on the space is relaunched
        // with a random value from 0.1 to 0.15.
        if (!villainCraft.hasLaunched) {
            enemyCrafts.filter { !it.onTheSpace }.forEach { craft ->
                craft.launchOnTheSpace(this,  MathUtils.random(0.1f, 0.15f))

            }
        }
    }

    override fun draw(batch: Batch?, parentAlpha: Float) {
        // Bullets are not child actors, so they are drawn by hand after the children and appear on
        // top of the crafts.
        super.draw(batch, parentAlpha)
        batch?.let {
            playerBullets.forEach { bullet ->
                bullet.draw(batch)
            }

            enemyBullets.forEach {
                it.draw(batch)
            }
        }
    }

    override fun levelOver() {
        // Removing the villain clears it from the group before the listener handles the level end.
        removeActor(villainCraft)
        listener.levelOver()
    }

    override fun gameOver() {
        listener.gameOver()
    }

    override fun enemyCraftMoved(craft: EnemySpaceCraft) {
        // Checking here as well as after player moves catches collisions whichever side moved into
        // the other.
        if (checkIfPlayerCraftHasHitByEnemyCraft(craft)) {
            playerCraftCrashed(craft)
        }
    }

    override val playerCraftYPosition: Int
        get() = playerCraft.spaceY

    override fun shootVillainBullet() {
        // The villain draws from the same pool as the enemies, so it cannot fire while all five
        // bullets are in flight. It aims at player row + 2.
        enemyBullets.firstOrNull{
            !it.areYouOnTheSpace()
        }?.let {
            it.setPosition(villainCraft.getNearestShootablePoint(playerCraft.spaceY + 2))

        }
    }

    override fun villainCraftCrashed() {
        listener.villainCraftCrash()
    }

    private fun playShootSound() {
        // Sounds play only while GameData.isSoundOn is set.
        if (GameData.isSoundOn) {
            soundShoot.play()
        }
    }

    private fun playCrashSound() {
        if (GameData.isSoundOn) {
            soundCrash.play()
        }
    }

    /** Frees the world's sounds; its screen calls this when it is destroyed. */
    fun dispose() {
        soundShoot.dispose()
        soundCrash.dispose()
    }
}
