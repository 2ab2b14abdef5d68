/*
 * Tests of the Wall Destroyer game: one plays through the menus with TestGame, the rest drive a
 * WallBreakerGameWorld one move at a time. Counts is the world's listener and tallies lost lives,
 * broken bricks and finished levels, so a test can see what each move caused. Positions are set
 * and read in cells of a 16 x 16 grid, columns and rows 0..15, with the handle near row 1 and
 * bricks above it. Before each move a test places and aims the ball by hand with setCellPosition
 * and the bounce calls.
 */
package com.sylanix.apps.classic.snakes

import com.sylanix.apps.classic.snakes.actors.WallBreakerBall
import com.sylanix.apps.classic.snakes.actors.WallBreakerHandle
import com.sylanix.apps.classic.snakes.actors.WallBrick
import com.sylanix.apps.classic.snakes.data.GameData
import com.sylanix.apps.classic.snakes.game.WallBreakerGameWorld
import com.sylanix.apps.classic.snakes.screen.MenuScreen
import com.sylanix.apps.classic.snakes.screen.WallBreakerScreen
import com.sylanix.apps.classic.snakes.utils.WallBreakerWorldListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WallBreakerGameTest {

    private class Counts : WallBreakerWorldListener {
        var lives = 0
        var bricks = 0
        var levels = 0
        override fun lifeOver() { lives++ }
        override fun brickIsBroken() { bricks++ }
        override fun levelOver() { levels++ }
    }

    /** A 16 x 16 world of the given level with 24-pixel cells (the ImageLoader needs a TestGame). */
    private fun world(level: Int, counts: Counts): WallBreakerGameWorld {
        // Only its side effects are wanted; the TestGame itself is dropped.
        TestGame()
        // The level is set before init lays out the board: in these tests level 5 gives no bricks
        // and level 0 gives 32.
        GameData.wallBGameLevel = level
        // Width 384 over 16 columns gives the 24 pixels a cell.
        return WallBreakerGameWorld(counts).apply { setSize(384f, 360f); init(16, 16) }
    }

    /**
     * first() throws if the world holds no ball.
     */
    private val WallBreakerGameWorld.ball get() = children.filterIsInstance<WallBreakerBall>().first()
    private val WallBreakerGameWorld.handle get() = children.filterIsInstance<WallBreakerHandle>().first()
    private fun WallBreakerBall.cell() = getCellIndexX() to getCellIndexY()

    @Test
    fun wholeGameFromTheMenu() {
        val t = TestGame()
        t.home()
        // Top scores 7 and 5 are seeded so the new score must land above both and push them down a
        // place.
        GameData.wallBGameLevel = 0
        GameData.wallBTopScore1 = 7
        GameData.wallBTopScore2 = 5
        t.tap(KeyType.Select, 3) // Home -> Games -> Wall Destroyer -> New Game
        assertTrue(t.screen is WallBreakerScreen)
        t.tap(KeyType.Key1) // launches to the left; the handle is left alone from here on
        t.press(KeyType.Key5) // held: one move a frame
        // 12 s at 30 frames a second is 360 frames with Key5 held.
        t.run(12f)
        t.release(KeyType.Key5)
        // Bricks broke before the third ball was lost; the score is kept above the old ones and its
        // tenth credited.
        val score = GameData.wallBTopScore1
        assertTrue(score > 10)
        // The old first and second move to second and third.
        assertEquals(listOf(7, 5), listOf(GameData.wallBTopScore2, GameData.wallBTopScore3))
        // The application's score is the top score divided by 10 with the remainder dropped: 57
        // gives 5.
        assertEquals(score / 10, (t.activity.application as ClassicNokiaApplication).currentScore)
        t.tap(KeyType.Select) // game over: back to the menu
        assertTrue(t.screen is MenuScreen)
    }

    @Test
    fun ballBouncesOffWallsTopAndHandleEdges() {
        val c = Counts()
        val w = world(5, c) // no bricks
        val ball = w.ball
        // Worked: from (14, 13) heading up and right, the ball meets the right wall at x 15 and
        // the top at y 15, then comes back down and left.
        ball.setCellPosition(14, 13)
        ball.bounceRight()
        val path = (1..4).map { w.move(); ball.cell() }
        assertEquals(listOf(15 to 14, 14 to 15, 13 to 14, 12 to 13), path)
        // From (1, 6) heading down and left, it touches x 0 and turns right.
        ball.setCellPosition(1, 6)
        ball.bounceLeft()
        assertEquals(listOf(0 to 5, 1 to 4), (1..2).map { w.move(); ball.cell() })

        w.prepare() // a 5-cell handle on cells 7..11: catches on them alone
        for ((x, caught) in listOf(6 to false, 7 to true, 11 to true, 12 to false)) {
            val lost = c.lives
            // Started one column to the right, the ball reaches column x on row 1, where the
            // handle either catches it or a life is lost.
            ball.setCellPosition(x + 1, 2)
            ball.bounceLeft()
            ball.bounceBack()
            ball.hitTheWall() // now falling
            w.move()
            assertEquals(x to 1, ball.cell())
            // The message names the column on failure; 6 and 12 lie just outside 7..11.
            assertEquals("column $x", if (caught) lost else lost + 1, c.lives)
            w.move()
            // Caught or not, the next move takes the ball back to row 2.
            assertEquals(2, ball.getCellIndexY())
        }
    }

    @Test
    fun bricksBreakOneAMoveAndTheLastEndsTheLevel() {
        val c = Counts()
        val w = world(0, c)
        // Sorted bottom row first, so each brick is reached after the ones below it are gone.
        val bricks = w.children.filterIsInstance<WallBrick>().sortedBy { it.getCellIndexY() }
        assertEquals(32, bricks.size)
        bricks.forEachIndexed { i, brick ->
            val x = brick.getCellIndexX()
            // The ball starts one row below: one column left and aimed right when x > 0, or at
            // column 1 aimed left for a brick in column 0.
            if (x > 0) w.ball.bounceRight() else w.ball.bounceLeft()
            w.ball.setCellPosition(if (x > 0) x - 1 else 1, brick.getCellIndexY() - 1)
            w.ball.bounceBack()
            w.move()
            assertEquals(i + 1, c.bricks)
            assertFalse(brick.hasParent())
            // levelOver fires only with the 32nd brick, i = 31.
            assertEquals(if (i == 31) 1 else 0, c.levels)
            w.move() // turned back by the brick: the one above stays
            assertEquals(i + 1, c.bricks)
        }
        // No move in this sequence loses a ball.
        assertEquals(0, c.lives)
    }

    @Test
    fun handleStaysOnTheBoardWithThreeToFiveCells() {
        val w = world(5, Counts())
        val h = w.handle
        // Worked: 16 columns less a 5-cell handle leave 11 as the rightmost start; 20 moves each
        // way pin it at 0 and then 11.
        assertEquals(5, h.getTotalCells())
        repeat(20) { w.moveLeft() }
        assertEquals(0, h.getCellIndex())
        repeat(20) { w.moveRight() }
        assertEquals(11, h.getCellIndex())
        w.growHandle()
        // Growing past 5 cells does nothing.
        assertEquals(5, h.getTotalCells())
        repeat(3) { w.shrinkHandle() }
        // Three shrinks from 5 stop at the 3-cell minimum.
        assertEquals(3, h.getTotalCells())
        repeat(20) { w.moveRight() }
        // With 3 cells the rightmost start is 16 - 3 = 13.
        assertEquals(13, h.getCellIndex())
        repeat(3) { w.growHandle() }
        // Growing back to 5 at the right edge pulls the start in to 11, so the handle stays on the
        // board.
        assertEquals(5 to 11, h.getTotalCells() to h.getCellIndex())

        // A resting ball goes with the handle and is aimed its way; a flying one does not.
        w.prepare()
        w.moveRight()
        w.move()
        // After prepare and one step right, a move sends the ball off; it is then at (11, 2).
        assertEquals(11 to 2, w.ball.cell())
        w.moveLeft()
        // The handle steps back to 7 while the flying ball stays at column 11.
        assertEquals(7 to 11, h.getCellIndex() to w.ball.getCellIndexX())
    }
}
