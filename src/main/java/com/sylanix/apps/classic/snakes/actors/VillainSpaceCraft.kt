/*
 * Runs one enemy craft through its lives: launch places it at random in the right-hand area, then
 * each act frame it moves at random and asks the listener to fire, using its own timers. bulletHit
 * counts hits until the current type's threshold, then crash makes it blink for a set number of
 * frames, after which it becomes the next lower type or leaves and ends the level through the
 * listener. pause and resume gate these timers; movement and shooting only start after launch.
 */
package com.sylanix.apps.classic.snakes.actors

import com.badlogic.gdx.math.MathUtils
import com.sylanix.apps.classic.snakes.CraftType
import com.sylanix.apps.classic.snakes.utils.SpaceCraftListener

class VillainSpaceCraft(
    private val listener: SpaceCraftListener, level: Int, cellSize: Float
) : SpaceCraft(CraftType.getVillain(level), cellSize) {

    var hasLaunched = false
    private var hasPaused = false
    var isCrashed = false

    /**
     * Counts act frames since the last crash; the craft blinks while this is below 30.
     */
    private var lastCrashIndex = 0

    /**
     * Reset by crash, so each new life type counts its hits from zero.
     */
    private var totalHitsTaken = 0
    private var lastDtMovement = 0f
    /**
     * The first move comes after 0.5 s; later gaps are drawn from 0.25 to 0.5 s.
     */
    private var nextMovementDuration = 0.5f
    private var lastDtShooting = 0f
    /**
     * The first shot comes after 0.25 s; later gaps are drawn from 1.66 to 2.99 s.
     */
    private var nextShootingDuration = 0.25f

    fun launch() {
        hasLaunched = true
        // Column is drawn from 30 to 50 inclusive, the same band that moveLeft and moveRight keep;
        // the row is drawn from 0 to 40 minus cellH.
        setPositionByCells(MathUtils.random(30, 50), MathUtils.random(0, 40 - cellH))
        isVisible = true
    }

    private fun exit() {
        hasLaunched = false
        setPositionByCells(100, 20)
        isVisible = false
        listener.levelOver()
    }

    override fun moveLeft() {
        // Together with moveRight this keeps spaceX within 30..50.
        if (spaceX - 1 >= 30) super.moveLeft()
    }

    override fun moveRight() {
        if (spaceX + 1 <= 50) super.moveRight()
    }

    fun pause() {
        hasPaused = true
    }

    fun resume() {
        hasPaused = false
    }

    fun crash() {
        totalHitsTaken = 0
        isCrashed = true
        lastCrashIndex = 0
        listener.villainCraftCrashed()
    }

    /**
     * Types with no lowerLife end the craft's run, so the last life leads to levelOver.
     */
    private fun lowerLife() {
        val lowerType = type.lowerLife
        if (lowerType != null) changeCraftType(lowerType)
        else exit()
    }

    /**
     * Thresholds rise by 5 per tier within a letter, for example A1 crashes on the 10th hit and E4
     * on the 40th; types not listed here never crash from hits.
     */
    fun bulletHit() {
        totalHitsTaken++
        when (type) {
            CraftType.VillainA1 -> {
                if (totalHitsTaken >= 10) crash()
            }

            CraftType.VillainA2 -> if (totalHitsTaken >= 15) crash()
            CraftType.VillainA3 -> if (totalHitsTaken >= 20) crash()
            CraftType.VillainA4 -> if (totalHitsTaken >= 25) crash()
            CraftType.VillainB1 -> if (totalHitsTaken >= 10) crash()
            CraftType.VillainB2 -> if (totalHitsTaken >= 15) crash()
            CraftType.VillainB3 -> if (totalHitsTaken >= 20) crash()
            CraftType.VillainB4 -> if (totalHitsTaken >= 25) crash()
            CraftType.VillainC1 -> if (totalHitsTaken >= 15) crash()
            CraftType.VillainC2 -> if (totalHitsTaken >= 20) crash()
            CraftType.VillainC3 -> if (totalHitsTaken >= 25) crash()
            CraftType.VillainC4 -> if (totalHitsTaken >= 30) crash()
            CraftType.VillainD1 -> if (totalHitsTaken >= 20) crash()
            CraftType.VillainD2 -> if (totalHitsTaken >= 25) crash()
            CraftType.VillainD3 -> if (totalHitsTaken >= 30) crash()
            CraftType.VillainD4 -> if (totalHitsTaken >= 35) crash()
            CraftType.VillainE1 -> if (totalHitsTaken >= 25) crash()
            CraftType.VillainE2 -> if (totalHitsTaken >= 30) crash()
            CraftType.VillainE3 -> if (totalHitsTaken >= 35) crash()
            CraftType.VillainE4 -> if (totalHitsTaken >= 40) crash()
            else -> {}
        }
    }

    override fun act(delta: Float) {
        super.act(delta)
        // super.act still runs while paused; only the blinking and the timers stop.
        if (hasPaused) return
        if (isCrashed) {
            // blink while crashing, then drop to the lower life form
            lastCrashIndex++
            if (lastCrashIndex < 30) {
                // Frames 1 to 29 toggle visibility; on frame 30 the craft is shown again and drops
                // one life.
                isVisible = !isVisible
            } else {
                isCrashed = false
                isVisible = true
                lowerLife()
            }
        } else if (hasLaunched) {
            lastDtMovement += delta
            if (lastDtMovement > nextMovementDuration) {
                lastDtMovement = 0f
                nextMovementDuration = MathUtils.random(0.25f, 0.50f)
                // Half of the moves are vertical toward the player's row, a quarter go left and a
                // quarter go right.
                when (MathUtils.random(0, 3)) {
                    0, 1 -> {
                        // When the rows are equal the craft moves down.
                        if (listener.playerCraftYPosition > this.spaceY) moveUp()
                        else moveDown()
                    }

                    2 -> moveLeft()
                    3 -> moveRight()
                    else -> {}
                }
            }
            lastDtShooting += delta
            if (lastDtShooting > nextShootingDuration) {
                lastDtShooting = 0f
                nextShootingDuration = MathUtils.random(1.66f, 2.99f)
                listener.shootVillainBullet()
            }
        }
    }
}
