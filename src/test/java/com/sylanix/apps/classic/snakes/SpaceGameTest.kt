/*
 * Exercises the space shooter: a full game from the menu, then bullets, enemy crafts, hit shapes,
 * the player's and the villain's forms, and the top-score table. Unit tests build crafts directly
 * with a Calls listener that logs each report in order. This lets a test assert sequences such as
 * four villain crashes followed by levelOver. SpaceScreen keeps its status, energy and score
 * private, so field() reads them through reflection. Crafts sit on a cell grid placed by
 * setPositionByCells, and hit checks compare cell coordinates.
 */
package com.sylanix.apps.classic.snakes

import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.scenes.scene2d.Group
import com.sylanix.apps.classic.snakes.actors.EnemySpaceCraft
import com.sylanix.apps.classic.snakes.actors.PlayerSpaceCraft
import com.sylanix.apps.classic.snakes.actors.SpaceCraft
import com.sylanix.apps.classic.snakes.actors.SpaceGameBullet
import com.sylanix.apps.classic.snakes.actors.VillainSpaceCraft
import com.sylanix.apps.classic.snakes.data.GameData
import com.sylanix.apps.classic.snakes.data.SpaceVector
import com.sylanix.apps.classic.snakes.screen.MenuScreen
import com.sylanix.apps.classic.snakes.screen.SpaceScreen
import com.sylanix.apps.classic.snakes.utils.ImageLoader
import com.sylanix.apps.classic.snakes.utils.SpaceCraftListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SpaceGameTest {

    /** Records what the crafts tell their world. */
    private class Calls : SpaceCraftListener {
        /**
         * Reports in arrival order; shootVillainBullet is not recorded.
         */
        val seen = mutableListOf<String>()
        override val playerCraftYPosition = 10
        override fun gameOver() { seen += "gameOver" }
        override fun levelOver() { seen += "levelOver" }
        override fun enemyCraftMoved(craft: EnemySpaceCraft) { seen += "moved" }
        override fun shootVillainBullet() {}
        override fun villainCraftCrashed() { seen += "villainCrashed" }
    }

    private fun SpaceScreen.field(name: String): Any? =
        SpaceScreen::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this)

    @Test
    fun wholeGameFromTheMenu() {
        GameData.spaceGameLevel = 0
        GameData.spaceGameTopScore1 = 0
        MathUtils.random.setSeed(7)
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("classic_nokia", 0)
        // The total is written straight into preferences before the game starts.
        prefs.edit().putInt("totalScore", 99).commit()
        val t = TestGame()
        t.home()
        t.tap(KeyType.Select)
        // Select, two NavDowns, Select and Select open the space game, which waits in Start until
        // Select is pressed.
        t.tap(KeyType.NavDown, 2)
        t.tap(KeyType.Select)
        t.tap(KeyType.Select)
        val screen = t.screen as SpaceScreen
        assertEquals(SpaceScreen.Status.Start, screen.field("status"))
        t.tap(KeyType.Select)
        var taps = 0
        val playing = listOf(SpaceScreen.Status.Running, SpaceScreen.Status.PlayerCrashed)
        // Key3 is tapped while the game is running or showing a crash. The cap of 3000 taps makes
        // a game that never ends fail the assert.
        while (screen.field("status") in playing && taps++ < 3000) t.tap(KeyType.Key3)
        // Four crashes end it: the player has four forms, the screen four units of energy
        assertEquals(SpaceScreen.Status.Over, screen.field("status"))
        assertEquals(0, screen.field("energy"))
        val score = screen.field("score") as Int
        assertTrue(score > 0)
        assertEquals(score, prefs.getInt("spaceGameTopScore1", -1))
        // The saved total is score / 10, not 99 plus that amount; for example, a score of 57 would
        // save 5.
        assertEquals(score / 10, prefs.getInt("totalScore", -1))
        t.tap(KeyType.Select)
        assertTrue(t.screen is MenuScreen)
    }

    @Test
    fun bulletsMoveAndPark() {
        TestGame()
        val region = ImageLoader.skin("bullet", false)
        // A player bullet (true) at x -10 is off the board.
        val players = SpaceGameBullet(region, 8f, true, 0f, 0f).apply { setPosition(-10, 0) }
        assertFalse(players.areYouOnTheSpace())
        // Player bullets step right by one: 89 is still on the board and 90 is past it.
        players.setPosition(88, 5)
        players.move()
        assertEquals(89, players.getSpacePosition().x)
        assertTrue(players.areYouOnTheSpace())
        players.move()
        assertFalse(players.areYouOnTheSpace())
        // Enemy bullets are off at 90 and on at -9, so both kinds share the span from -9 to 89.
        val enemies = SpaceGameBullet(region, 8f, false, 0f, 0f).apply { setPosition(90, 0) }
        assertFalse(enemies.areYouOnTheSpace())
        enemies.setPosition(SpaceVector(-9, 4))
        assertTrue(enemies.areYouOnTheSpace())
        // Enemy bullets step left: -10 and -11 are past the left end.
        enemies.move()
        assertEquals(SpaceVector(-10, 4), enemies.getSpacePosition())
        assertFalse(enemies.areYouOnTheSpace())
        enemies.setPosition(-11, 0)
        assertFalse(enemies.areYouOnTheSpace())
    }

    @Test
    fun enemiesEnterStepLeftAndLeave() {
        TestGame()
        val calls = Calls()
        val world = Group().apply { setSize(640f, 320f) }
        val enemy = EnemySpaceCraft(calls, CraftType.Enemy1, 8f)
        // Launched into a 640 by 320 group, the enemy starts at column 80 in a random row from 0
        // to 35.
        enemy.launchOnTheSpace(world, 0.1f)
        assertTrue(enemy.onTheSpace)
        assertSame(world, enemy.parent)
        assertEquals(80, enemy.spaceX)
        assertTrue(enemy.spaceY in 0..35)
        // One act of 0.11 s moves it one cell left and reports the move.
        enemy.act(0.11f)
        assertEquals(79, enemy.spaceX)
        assertEquals(listOf("moved"), calls.seen)
        enemy.pause()
        enemy.act(0.11f)
        assertEquals(79, enemy.spaceX)
        enemy.resume()
        // 86 more steps take it from 79 to -7, still on the board. The next step, to -8, takes it
        // off and out of the group.
        repeat(86) { enemy.act(0.11f) }
        assertEquals(-7, enemy.spaceX)
        assertTrue(enemy.onTheSpace)
        enemy.act(0.11f)
        assertFalse(enemy.onTheSpace)
        assertNull(enemy.parent)

        enemy.launchOnTheSpace(world, 0.1f)
        // A crash takes it off the board at once. Launching during the crash does nothing; after
        // 0.3 s of acting it leaves the group and can launch again.
        enemy.crash()
        assertFalse(enemy.onTheSpace)
        enemy.launchOnTheSpace(world, 0.1f)
        assertFalse(enemy.onTheSpace)
        repeat(30) { enemy.act(0.01f) }
        assertNull(enemy.parent)
        enemy.launchOnTheSpace(world, 0.1f)
        assertTrue(enemy.onTheSpace && enemy.isVisible)
    }

    @Test
    fun hitsFollowTheCraftShapes() {
        TestGame()
        val player = PlayerSpaceCraft(Calls(), 8f).apply { setPositionByCells(10, 20) }
        // With the player at cell (10, 20), the cells (15, 23) and (11, 20) belong to its shape
        // and (15, 20) does not.
        assertTrue(player.hasBulletHit(15, 23))
        assertFalse(player.hasBulletHit(15, 20))
        assertTrue(player.hasBulletHit(11, 20))
        val region = ImageLoader.skin("bullet", false)
        // isHitByBullet is true for a bullet at (19, 23) but false at (15, 23), even though
        // hasBulletHit accepts (15, 23).
        val bullet = SpaceGameBullet(region, 8f, false, 0f, 0f).apply { setPosition(19, 23) }
        assertTrue(player.isHitByBullet(bullet))
        bullet.setPosition(15, 23)
        assertFalse(player.isHitByBullet(bullet))

        val enemy: SpaceCraft = EnemySpaceCraft(Calls(), CraftType.Enemy1, 8f).apply { setPositionByCells(30, 10) }
        // With the enemy at (30, 10), the cells (30, 12) and (34, 10) are hits and (31, 10) lies
        // outside its shape.
        assertTrue(enemy.hasBulletHit(30, 12))
        assertFalse(enemy.hasBulletHit(31, 10))
        assertTrue(enemy.hasBulletHit(34, 10))
        // The player's nose (19, 23) against the enemy's (0, 2) point
        enemy.setPositionByCells(21, 21)
        assertFalse(player.hasCrashedOnACraft(enemy.crashPoints))
        // Two steps left put the enemy at (19, 21), which puts its (0, 2) point on (19, 23); from
        // (21, 21) the point was two cells away.
        enemy.moveLeft()
        enemy.moveLeft()
        assertTrue(player.hasCrashedOnACraft(enemy.crashPoints))
        // the last form crashes at its nose (14, 22), not in the empty cell below it
        repeat(3) { player.crash() }
        assertEquals(CraftType.Player4, player.type)
        // The enemy at (14, 20) puts that point on (14, 22); at (14, 19) the point falls on the
        // empty (14, 21).
        enemy.setPositionByCells(14, 20)
        assertTrue(player.hasCrashedOnACraft(enemy.crashPoints))
        enemy.setPositionByCells(14, 19)
        assertFalse(player.hasCrashedOnACraft(enemy.crashPoints))
    }

    @Test
    fun playerLosesFormsThenTheGame() {
        TestGame()
        val calls = Calls()
        val player = PlayerSpaceCraft(calls, 8f)
        assertEquals(CraftType.Player1, player.type)
        for (form in listOf(CraftType.Player2, CraftType.Player3, CraftType.Player4)) {
            // Each crash moves to the next form and starts a crash that hides the craft within
            // 0.03 s. Twelve acts of 0.03 s (0.36 s) end the crash and show the craft again.
            player.crash()
            assertEquals(form, player.type)
            assertTrue(player.isCrashed)
            player.act(0.03f)
            assertFalse(player.isVisible)
            repeat(11) { player.act(0.03f) }
            assertFalse(player.isCrashed)
            assertTrue(player.isVisible)
        }
        // The last form, Player4, is five cells wide.
        assertEquals(5, player.cellW)
        player.crash()
        // A crash in the last form reports gameOver only on the twelfth act, at 0.36 s, and not
        // before.
        repeat(11) { player.act(0.03f) }
        assertTrue(calls.seen.isEmpty())
        player.act(0.03f)
        assertEquals(listOf("gameOver"), calls.seen)
    }

    @Test
    fun villainLosesFormsThenTheLevel() {
        TestGame()
        val calls = Calls()
        // Forms A1 to A4 take 10, 15, 20 and 25 hits. Each crash ends after 0.3 s of acting, and
        // then the next form appears.
        val villain = VillainSpaceCraft(calls, 0, 8f).apply { launch() }
        for ((hits, next) in listOf(10 to CraftType.VillainA2, 15 to CraftType.VillainA3, 20 to CraftType.VillainA4)) {
            repeat(hits) { villain.bulletHit() }
            assertTrue(villain.isCrashed)
            repeat(30) { villain.act(0.01f) }
            assertEquals(next, villain.type)
        }
        // The fourth form's 25 hits finish the villain: it is no longer launched or visible. The
        // log holds one villainCrashed per form, followed by levelOver.
        repeat(25) { villain.bulletHit() }
        repeat(30) { villain.act(0.01f) }
        assertFalse(villain.hasLaunched || villain.isVisible)
        assertEquals(List(4) { "villainCrashed" } + "levelOver", calls.seen)
    }

    @Test
    fun spaceScoresTakeTheFirstSlotTheyBeatAndMoveTheRestDown() {
        GameData.spaceGameTopScore1 = 30
        GameData.spaceGameTopScore2 = 20
        GameData.spaceGameTopScore3 = 10
        // 25 beats 20 but not 30, so it takes the second slot, 20 moves to third and 10 drops out.
        GameData.updateSpaceScore(25)
        assertEquals(listOf(30, 25, 20), listOf(GameData.spaceGameTopScore1, GameData.spaceGameTopScore2, GameData.spaceGameTopScore3))
        // 22 lands third (30, 25, 22) and 5 beats nothing. 40 then takes first and pushes the rest
        // down to 30 and 25.
        GameData.updateSpaceScore(22)
        GameData.updateSpaceScore(5)
        GameData.updateSpaceScore(40)
        assertEquals(listOf(40, 30, 25), listOf(GameData.spaceGameTopScore1, GameData.spaceGameTopScore2, GameData.spaceGameTopScore3))
    }
}
