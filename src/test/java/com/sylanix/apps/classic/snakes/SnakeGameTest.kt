/*
 * Exercises the snake game on a 21 by 14 board: one full game from the menu, plus direct tests of
 * SnakeGameWorld's moves, walls, edge wrapping, eating, prop placement and cell skins. Cells are
 * numbered row by row as row * 21 + column. Top adds 21 and Down subtracts 21, and next() mirrors
 * that layout so tests can predict where the head goes. world() writes the level and labyrinth
 * flags into GameData before it builds the world. chooseTurn steers the full-game test toward each
 * food in turn.
 */
package com.sylanix.apps.classic.snakes

import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.scenes.scene2d.Stage
import com.sylanix.apps.classic.snakes.CellDirection.Down
import com.sylanix.apps.classic.snakes.CellDirection.Left
import com.sylanix.apps.classic.snakes.CellDirection.Right
import com.sylanix.apps.classic.snakes.CellDirection.Top
import com.sylanix.apps.classic.snakes.actors.SnakeBody
import com.sylanix.apps.classic.snakes.actors.SnakeGameCell
import com.sylanix.apps.classic.snakes.actors.SnakeHead
import com.sylanix.apps.classic.snakes.actors.SnakeTail
import com.sylanix.apps.classic.snakes.data.GameData
import com.sylanix.apps.classic.snakes.game.SnakeGameWorld
import com.sylanix.apps.classic.snakes.screen.MainScreen
import com.sylanix.apps.classic.snakes.screen.MenuScreen
import com.sylanix.apps.classic.snakes.utils.ImageLoader
import com.sylanix.apps.classic.snakes.utils.SnakeWorldListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SnakeGameTest {

    /** Counts what the world reports. */
    private class Events : SnakeWorldListener {
        /**
         * Counts game-over and food reports; prop reports are ignored.
         */
        var over = 0
        var food = 0
        override fun gameOver() { over++ }
        override fun foodIsEaten() { food++ }
        override fun propIsEaten() {}
    }

    private val snakeTypes = setOf(CellType.Head, CellType.Body, CellType.Tail)

    private fun SnakeGameWorld.cells() = children.filterIsInstance<SnakeGameCell>()
    private fun SnakeGameWorld.cell(type: CellType) = cells().first { it.type == type }
    /**
     * Length counts head, body and tail cells, so the starting snake of 6 becomes 7 after one
     * meal.
     */
    private fun SnakeGameWorld.length() = cells().count { it.type in snakeTypes }

    /** A world of 21 x 14 cells of 10 px; its food is parked at cell 10, out of the way. */
    private fun world(level: Int = 0, labyrinth: Boolean = false): Pair<SnakeGameWorld, Events> {
        GameData.snakeGameLevel = level
        GameData.isLabyrinthOn = labyrinth
        val events = Events()
        val world = SnakeGameWorld(events)
        world.setSize(210f, 140f)
        world.init()
        // Food at 10 sits in the bottom row, away from the head at 160, so no meal happens unless
        // a test moves the food.
        world.cell(CellType.Food).index = 10
        return Pair(world, events)
    }

    /** The next cell in a direction, null off the board. */
    private fun next(index: Int, d: CellDirection): Int? = when (d) {
        // With 21 columns, column 20 is the right edge: next(20, Right) is null and next(160,
        // Right) is 161.
        Right -> if (index % 21 == 20) null else index + 1
        Left -> if (index % 21 == 0) null else index - 1
        // With 14 rows, 273 = 13 * 21 starts the top row, and indexes below 21 form the bottom
        // row.
        Top -> if (index >= 273) null else index + 21
        Down -> if (index < 21) null else index - 21
    }

    private val opposite = mapOf(Right to Left, Left to Right, Top to Down, Down to Top)
    private val keyOf = mapOf(Right to KeyType.Key6, Left to KeyType.Key4, Top to KeyType.Key2, Down to KeyType.Key8)

    /** Plays like a player who sees the board: heads for the food, away from walls, itself and the prop. */
    private fun chooseTurn(world: SnakeGameWorld): CellDirection {
        val cells = world.cells()
        val head = cells.first { it.type == CellType.Head }
        val food = world.cell(CellType.Food).index
        // Snake cells and both cells of every prop block the way; the food index is subtracted so
        // the snake can still step onto it.
        val blocked = cells.filter { it.type in snakeTypes }.map { it.index } +
            cells.filter { it.type == CellType.Prop }.flatMap { listOf(it.index, it.index + 1) } - food
        // Comparing the columns and rows of food and head gives at most one horizontal and one
        // vertical wish. For example, head 160 (row 7, column 13) and food 10 (row 0, column 10)
        // give Left, then Down.
        val wanted = listOfNotNull(
            if (food % 21 == head.index % 21) null else if (food % 21 > head.index % 21) Right else Left,
            if (food / 21 == head.index / 21) null else if (food / 21 > head.index / 21) Top else Down
        )
        // The wishes come first, then the fixed order Right, Top, Left, Down. A reversal of the
        // head's direction is dropped, as is any step off the board or into a blocked cell.
        val ways = (wanted + listOf(Right, Top, Left, Down)).distinct().filter { d ->
            d != opposite[head.direction] && next(head.index, d).let { it != null && it !in blocked }
        }
        // a timed move may follow the turn, so a way with a free second cell comes first
        return ways.firstOrNull { d -> next(next(head.index, d)!!, d).let { it != null && it !in blocked } } ?: ways.first()
    }

    @Test
    fun wholeGameFromTheMenu() {
        val t = TestGame()
        GameData.snakeGameLevel = 0
        GameData.snakeGameSpeed = 0
        GameData.isLabyrinthOn = false
        GameData.snakeGameTopScore1 = 4
        GameData.snakeGameTopScore2 = 0
        GameData.snakeGameTopScore3 = 0
        MathUtils.random.setSeed(5)
        t.home()
        t.tap(KeyType.Select)
        t.tap(KeyType.NavDown)
        t.tap(KeyType.Select)
        t.tap(KeyType.Select)
        // The stage is private to MainScreen, so it is read through reflection to reach the world.
        val stage = MainScreen::class.java.getDeclaredField("stage").apply { isAccessible = true }.get(t.screen) as Stage
        val world = stage.root.children.filterIsInstance<SnakeGameWorld>().single()
        val head = world.cell(CellType.Head)
        // A second passes before Key5, and the head is still on its start cell, 160.
        t.run(1f)
        assertEquals(160, head.index)
        t.tap(KeyType.Key5)
        var taps = 0
        // Growing from 6 to 16 cells takes ten foods. The cap of 1000 taps makes a stuck snake
        // fail the assert instead of looping forever.
        while (world.length() < 16 && taps++ < 1000) t.tap(keyOf.getValue(chooseTurn(world)))
        assertEquals(16, world.length())
        // straight on up to a wall (presses move it, no frame runs), then a reversal held for one long
        // frame: its timed move ends the round and the held move must not end it again
        val ahead = keyOf.getValue(head.direction)
        // Takes up to 20 steps forward, the most one row allows, and stops once the next cell is
        // off the board.
        repeat(20) { if (next(head.index, head.direction) != null) { t.press(ahead); t.release(ahead) } }
        t.press(keyOf.getValue(opposite.getValue(head.direction)))
        t.screen.update(1f)
        // the menu comes back 1.5 s after the crash
        t.run(1.6f)
        assertTrue(t.screen is MenuScreen)
        assertEquals(MenuType.SnakeHome, GameData.menuType)
        // the old best moves down a slot, once
        assertEquals(listOf(10, 4, 0), listOf(GameData.snakeGameTopScore1, GameData.snakeGameTopScore2, GameData.snakeGameTopScore3))
        val app = t.activity.application as ClassicNokiaApplication
        assertEquals(10, app.getSharedPreferences("classic_nokia", 0).getInt("snakeGameTopScore1", 0))
        // credits are score / 10
        assertEquals(1, app.currentScore)
    }

    @Test
    fun reversalIsIgnoredAndEdgesWrapOrEndPerLabyrinth() {
        TestGame()
        val (world, events) = world(labyrinth = true)
        val head = world.cell(CellType.Head)
        // The reversal is ignored: the head stays at 160, facing Right.
        world.moveLeft()
        assertEquals(160, head.index)
        assertEquals(Right, world.getSnakeDirection())
        // From column 13, seven steps reach column 20 (167), and the eighth wraps to column 0 of
        // the same row, 147.
        repeat(8) { world.moveRight() }
        assertEquals(147, head.index)
        // Six rows up from 147 is 273, in the top row; the seventh step wraps to the bottom row at
        // 0.
        repeat(7) { world.moveTop() }
        assertEquals(0, head.index)
        assertEquals(0, events.over)
        GameData.isLabyrinthOn = false
        // With the labyrinth off, the left edge ends the game instead of wrapping, and the head
        // stays put.
        world.moveLeft()
        assertEquals(0, head.index)
        assertEquals(1, events.over)
    }

    @Test
    fun levelWallsAndItsOwnBodyEndTheGame() {
        TestGame()
        val (walled, hits) = world(level = 1)
        assertEquals(6, walled.cells().count { it.type == CellType.Block })
        // Four steps right from 160 are free; the fifth runs into one of level 1's six blocks.
        repeat(4) { walled.moveRight() }
        assertEquals(0, hits.over)
        walled.moveRight()
        assertEquals(1, hits.over)

        val (world, events) = world()
        // The head goes up to 181 and left to 180. Going down then lands on 159, the body cell
        // just behind the start.
        world.moveTop()
        world.moveLeft()
        assertEquals(0, events.over)
        world.moveDown()
        assertEquals(1, events.over)
    }

    @Test
    fun foodIsBittenThenEatenAndTheSnakeGrowsByOneCell() {
        TestGame()
        val (world, events) = world()
        val head = world.cell(CellType.Head)
        val tail = world.cell(CellType.Tail)
        world.cell(CellType.Food).index = 162
        // The head reaches 161 with food on 162 just ahead, so it shows the biting skin.
        world.moveRight()
        assertSame(ImageLoader.skin("snakeHeadBiteR", false), head.skin)
        val tailIndex = tail.index
        // The eating step grows the snake by leaving the tail where it was.
        world.moveRight()
        assertEquals(1, events.food)
        assertSame(ImageLoader.skin("snakeHeadR", false), head.skin)
        assertEquals(7, world.length())
        assertEquals(tailIndex, tail.index)
    }

    @Test
    fun aPropTakesTwoFreeCellsInOneRow() {
        TestGame()
        val (world, _) = world(level = 4)
        // The snake and level 4's block cells, recorded before any prop is placed.
        val taken = world.cells().filter { it.type != CellType.Food }.map { it.index }.toSet()
        // The seed makes the 300 placements repeatable; more than 200 of them must find room.
        MathUtils.random.setSeed(3)
        var placed = 0
        repeat(300) {
            world.placeProp()
            world.cells().firstOrNull { it.type == CellType.Prop }?.let {
                placed++
                assertTrue(it.index % 21 != 20)
                assertFalse(it.index in taken || it.index + 1 in taken)
            }
            // The prop is removed again so each round starts from the same board.
            world.removeProp()
        }
        assertTrue(placed > 200)
    }

    @Test
    fun cellsTurnTheirSkins() {
        TestGame()
        fun art(name: String) = ImageLoader.skin(name, false)
        // A body built facing Down starts with its Down art.
        val body = SnakeBody(art("snakeBodyR"), art("snakeBodyL"), art("snakeBodyT"), art("snakeBodyD"), Down, 0)
        assertSame(art("snakeBodyD"), body.skin)
        val head = SnakeHead(0)
        val tail = SnakeTail(0)
        // Each direction maps to the art suffix that change() must select for all three cell
        // kinds. The head's bite art follows the same suffix.
        for ((d, s) in mapOf(Top to "T", Left to "L", Down to "D", Right to "R")) {
            listOf(body, head, tail).forEach { it.change(d) }
            assertEquals(d, body.direction)
            assertSame(art("snakeBody$s"), body.skin)
            assertSame(art("snakeTail$s"), tail.skin)
            assertSame(art("snakeHead$s"), head.skin)
            head.makeItBite()
            assertSame(art("snakeHeadBite$s"), head.skin)
            head.makeItNormal()
            assertSame(art("snakeHead$s"), head.skin)
        }
    }
}
