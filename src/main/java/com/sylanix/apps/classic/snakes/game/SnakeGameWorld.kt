/*
 * Runs the snake board as a Scene2D group on a grid 21 cells wide, where every actor's position
 * and size come from its cell index through setCellTranslation. init must run after the group has
 * its width, because the cell size comes from it; it lays out the level blocks, a six-cell snake,
 * the food and a hidden prop. On each step a move method shifts the body toward the head, then
 * moves the head, wrapping or ending the game at an edge. snakeMoved then checks for collisions,
 * food and the prop, and reports the outcome through the listener. The snake list, its cached
 * indices and the saved tail slot are shared state that growSnake and the free-cell picker read.
 */
package com.sylanix.apps.classic.snakes.game

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.scenes.scene2d.Group
import com.sylanix.apps.classic.snakes.CellDirection
import com.sylanix.apps.classic.snakes.CellType
import com.sylanix.apps.classic.snakes.actors.SnakeBody
import com.sylanix.apps.classic.snakes.actors.SnakeGameCell
import com.sylanix.apps.classic.snakes.actors.SnakeHead
import com.sylanix.apps.classic.snakes.actors.SnakeTail
import com.sylanix.apps.classic.snakes.data.GameData
import com.sylanix.apps.classic.snakes.utils.ImageLoader
import com.sylanix.apps.classic.snakes.utils.SnakeWorldListener

/**
 * Holds every board actor and reports outcomes through listener (gameOver, foodIsEaten,
 * propIsEaten); the caller decides when to place food and add or remove the prop.
 */
class SnakeGameWorld(val listener: SnakeWorldListener) : Group() {

    /**
     * Side of one square cell in group units; it stays zero until init, so any cell placed before
     * init sits at the origin with zero size.
     */
    private var cellSize = 0f

    /**
     * Assigned only in init, so calling move or a moveX method before init fails.
     */
    private lateinit var snakeHead: SnakeHead
    private lateinit var foodCell: SnakeGameCell
    private lateinit var propCell: SnakeGameCell

    private val snakeBodyUnitSkinR = ImageLoader.skin("snakeBodyR", false)
    private val snakeBodyUnitSkinL = ImageLoader.skin("snakeBodyL", false)
    private val snakeBodyUnitSkinT = ImageLoader.skin("snakeBodyT", false)
    private val snakeBodyUnitSkinD = ImageLoader.skin("snakeBodyD", false)
    private val propFrogTexture = ImageLoader.skin("snakeFrog", false)
    private val propAntTexture = ImageLoader.skin("snakeAnt", false)
    private val propRatTexture = ImageLoader.skin("snakeRat", false)
    private val blockTexture = ImageLoader.skin("bodyUnit", false)

    /**
     * Created with the world, so Gdx must already be initialised; both sounds are released in
     * dispose.
     */
    private val soundSnakeEat = Gdx.audio.newSound(Gdx.files.internal("media/foodEaten.ogg"))
    private val soundGameOver = Gdx.audio.newSound(Gdx.files.internal("media/crash.ogg"))

    /**
     * Segments ordered head first and tail last, with bodies between; growSnake inserts before the
     * last element to keep that order.
     */
    private var snake = mutableListOf<SnakeGameCell>()
    /**
     * Snapshot of segment indices in snake order, refreshed only at the start of snakeMoved;
     * getBlockedCells reads it.
     */
    private var snakeCellIndices = mutableListOf<Int>()
    /**
     * Cell and direction the tail moves to when growing: moveBodyCells saves the tail's position
     * before a step, so growing after a step puts the tail back where it was.
     */
    private var snakeTailCellIndex = 0
    private var snakeTailCellDirection = CellDirection.Right

    /**
     * levelBlockIndices drives collisions and free-cell checks; levelBlocks only holds the actors.
     */
    private var levelBlocks = mutableListOf<SnakeGameCell>()
    private var levelBlockIndices = mutableListOf<Int>()

    fun init() {
        // Width must be set first; for example, width 840 gives cellSize 40.
        cellSize = width / CELLS_PER_ROW

        addLevelBlocks()

        // Level 1 starts the head at 152 (row 7, column 5); other levels start it at 160 (row 7,
        // column 13).
        val snakeHeadIndex = if (GameData.snakeGameLevel == 1) {
            152
        } else {
            160
        }

        snakeHead = SnakeHead(snakeHeadIndex)
        setCellTranslation(snakeHead)
        snake.add(snakeHead)
        addActor(snakeHead)

        val tail = SnakeTail(snakeHeadIndex - 1)
        setCellTranslation(tail)
        snake.add(tail)
        addActor(tail)

        snakeTailCellDirection = tail.direction

        // body units are laid out to the left of the tail, pushing the tail further left each time
        snakeTailCellIndex = snakeHeadIndex - 1
        // Trace for head 152: each pass lowers the slot (150 down to 147), and growSnake leaves
        // bodies at 151 to 148 with the tail at 147, six cells in all.
        for (i in 0 until 4) {
            snakeTailCellIndex--
            growSnake()
        }

        // Starts at index 0 and is moved by placeFood at the end of init.
        foodCell = SnakeGameCell(ImageLoader.skin("snakeFood", false), CellType.Food, CellDirection.Right, 0)
        addActor(foodCell)

        // Index -1 means no prop is on the board; only placeProp adds this actor.
        propCell = SnakeGameCell(propFrogTexture, CellType.Prop, CellDirection.Right, -1)

        // Must run before placeFood: it fills snakeCellIndices, which getBlockedCells needs to
        // keep the food off the snake.
        snakeMoved()

        placeFood()
    }

    private fun addLevelBlocks() {
        when (GameData.snakeGameLevel) {
            // Level 2 has columns 2 and 18, rows 4 to 9 (86 = 4*21+2).
            2 -> levelBlockIndices.addAll(listOf(86, 107, 128, 149, 170, 191, 102, 123, 144, 165, 186, 207))
            // Level 3 has two L shapes: column 3 rows 6 to 10 plus row 10 columns 4 to 7, and row
            // 3 columns 13 to 17 plus column 17 rows 4 to 7.
            3 -> levelBlockIndices.addAll(
                listOf(129, 150, 171, 192, 213, 214, 215, 216, 217, 76, 77, 78, 79, 80, 101, 122, 143, 164)
            )
            // Level 4 has rows 2 and 11 at columns 8 to 12, and columns 4 and 16 at rows 4 to 9.
            4 -> levelBlockIndices.addAll(
                listOf(
                    239, 240, 241, 242, 243, 50, 51, 52, 53, 54, 88, 109, 130, 151, 172, 193,
                    100, 121, 142, 163, 184, 205
                )
            )
            // Level 1 has column 10, rows 4 to 9; any other level value gets no blocks.
            1 -> levelBlockIndices.addAll(listOf(94, 115, 136, 157, 178, 199))
        }

        levelBlockIndices.forEach {
            val cell = SnakeGameCell(blockTexture, CellType.Block, CellDirection.Right, it)
            setCellTranslation(cell)
            addActor(cell)
            levelBlocks.add(cell)
        }
    }

    /**
     * Column is index mod 21 and row is index div 21; Scene2D's y axis points up, so higher rows
     * draw higher and Top adds CELLS_PER_ROW. Example: index 152 with cellSize 40 lands at (200,
     * 280).
     */
    private fun setCellTranslation(cell: SnakeGameCell) {
        val x = cell.index % CELLS_PER_ROW
        val y = cell.index / CELLS_PER_ROW

        cell.setPosition(x * cellSize, y * cellSize)

        // a prop occupies two horizontally adjacent cells
        val factor = if (cell.type == CellType.Prop) 2f else 1f

        cell.setSize(factor * cellSize, cellSize)
    }

    /**
     * Moves the tail to the saved slot and fills its old cell with a new body segment that takes
     * the tail's old direction, so the snake gains one cell without moving its head.
     */
    private fun growSnake() {
        val tail = snake.last()
        val cellIndex = tail.index
        val cellDirection = tail.direction

        tail.index = snakeTailCellIndex
        tail.direction = snakeTailCellDirection

        setCellTranslation(tail)

        val body = SnakeBody(
            snakeBodyUnitSkinR,
            snakeBodyUnitSkinL,
            snakeBodyUnitSkinT,
            snakeBodyUnitSkinD,
            cellDirection,
            cellIndex
        )
        setCellTranslation(body)

        snake.add(snake.size - 1, body)
        addActor(body)
    }

    /**
     * Runs after each completed head step. Order matters: the cached indices are refreshed first,
     * a collision ends the step before any eating, and food is checked before the prop.
     */
    private fun snakeMoved() {
        updateSnakeCellIndices()

        snakeHead.makeItNormal()

        // The head is entry 0, so a match at any later position means the head entered its own
        // body or tail.
        if (snakeCellIndices.lastIndexOf(snakeHead.index) > 0) {
            listener.gameOver()

            playGameOverSound()

            return
        }

        if (levelBlockIndices.contains(snakeHead.index)) {
            listener.gameOver()

            playGameOverSound()

            return
        }

        if (foodCell.index == snakeHead.index) {
            listener.foodIsEaten()

            playEatSound()

            // Grows into the cell the tail just left; the food itself is not moved here.
            growSnake()
        } else {
            // The prop covers index and index+1, so both halves are tested.
            if (propCell.index > -1) {
                if (propCell.index == snakeHead.index) {
                    listener.propIsEaten()

                    playEatSound()

                    return
                } else if (propCell.index + 1 == snakeHead.index) {
                    listener.propIsEaten()

                    playEatSound()

                    return
                }
            }

            // Looks one cell ahead in the current direction so the head shows its biting form when
            // food or the prop is directly in front.
            val nextCellIndex = when (snakeHead.direction) {
                CellDirection.Right -> {
                    snakeHead.index + 1
                }
                CellDirection.Left -> {
                    snakeHead.index - 1
                }
                CellDirection.Top -> {
                    snakeHead.index + CELLS_PER_ROW
                }
                CellDirection.Down -> {
                    snakeHead.index - CELLS_PER_ROW
                }
            }

            if (nextCellIndex == foodCell.index) {
                snakeHead.makeItBite()
            }

            if (propCell.index > -1 && (nextCellIndex == propCell.index || nextCellIndex == propCell.index + 1)) {
                snakeHead.makeItBite()
            }
        }
    }

    private fun updateSnakeCellIndices() {
        snakeCellIndices.clear()

        snake.forEach {
            snakeCellIndices.add(it.index)
        }
    }

    fun placeProp() {
        // 1 picks the frog, 2 the rat and 0 the ant.
        val n = MathUtils.random(0, 2)
        propCell.skin = if (n == 1) {
            propFrogTexture
        } else if (n == 2) {
            propRatTexture
        } else {
            propAntTexture
        }

        // Asks for two adjacent free cells; if none is found, the prop stays hidden and keeps its
        // previous index.
        val cellIndex = getFreeCellIndex(true)
        if (cellIndex > -1) {
            propCell.index = cellIndex
            setCellTranslation(propCell)
            addActor(propCell)
        }
    }

    fun removeProp() {
        // The -1 makes snakeMoved and getBlockedCells treat the prop as absent.
        propCell.index = -1
        removeActor(propCell)
    }

    fun placeFood() {
        foodCell.index = getFreeCellIndex(false)
        setCellTranslation(foodCell)
    }

    /**
     * A random number r is drawn from the count of unblocked cells, and r itself is returned if it
     * fits. Otherwise the scan returns the r-th free cell, or, for two cells, the first fitting
     * free cell from there on. A fitting cell also has its right neighbour free and in the same
     * row.
     */
    private fun getFreeCellIndex(areTwoCells: Boolean): Int {
        // A prop must not cover the food either.
        val blockedCells = if (areTwoCells) getBlockedCells() + foodCell.index else getBlockedCells()
        // Example: with 10 blocked cells, r is drawn from 0 to 283.
        val cellIndex = MathUtils.random(0, TOTAL_CELLS - blockedCells.size - 1)
        if (!blockedCells.contains(cellIndex)) {
            // (cellIndex+1) % 21 != 0 rejects the last column, where cellIndex+1 would wrap into
            // the next row.
            if (!areTwoCells || ((cellIndex + 1) % CELLS_PER_ROW != 0 && !blockedCells.contains(cellIndex + 1))) {
                return cellIndex
            }
        }

        // fall back to the n-th free cell, n being the random number picked above
        if (areTwoCells) {
            var i = 0
            for (k in 0 until TOTAL_CELLS) {
                if (!blockedCells.contains(k)) {
                    // i counts free cells whether or not their neighbour is free, so the scan
                    // starts at the r-th free cell and skips forward to one that fits.
                    if (i >= cellIndex && ((k + 1) % CELLS_PER_ROW != 0 && !blockedCells.contains(k + 1))
                    ) {
                        return k
                    }
                    i++
                }
            }
        } else {
            var i = 0
            for (k in 0 until TOTAL_CELLS) {
                if (!blockedCells.contains(k)) {
                    // Example: with cells {0,1,2} blocked and r = 1, r is blocked; 3 is free cell
                    // 0, and 4 is free cell 1, so 4 is returned.
                    if (i >= cellIndex) {
                        return k
                    }
                    i++
                }
            }
        }
        // Reached only when no usable cell was found; placeProp reads -1 as "none" and leaves the
        // prop off the board.
        return -1
    }

    /**
     * Collects snake cells from the cached snapshot, the level blocks, and both prop cells when
     * the prop is shown; duplicates are kept.
     */
    private fun getBlockedCells(): Array<Int> {
        val cellIndices = mutableListOf<Int>()

        cellIndices.addAll(snakeCellIndices)

        cellIndices.addAll(levelBlockIndices)

        if (propCell.index > -1) {
            cellIndices.add(propCell.index)
            cellIndices.add(propCell.index + 1)
        }

        return cellIndices.toTypedArray()
    }

    fun move() {
        // snake[0] is the head, so this keeps the current heading; the moveX methods can also be
        // called directly to turn.
        when (snake[0].direction) {
            CellDirection.Right -> {
                moveRight()
            }
            CellDirection.Left -> {
                moveLeft()
            }
            CellDirection.Top -> {
                moveTop()
            }
            CellDirection.Down -> {
                moveDown()
            }
        }
    }

    fun getSnakeDirection() = snakeHead.direction

    /**
     * Ignores a reversal into the body; otherwise it shifts the body, turns the head, then steps
     * it. At column 20 the head wraps to column 0 of the same row in labyrinth mode (167 to 147);
     * otherwise the game ends.
     */
    fun moveRight() {
        if (snakeHead.direction == CellDirection.Left) {
            return
        }

        moveBodyCells()
        snakeHead.change(CellDirection.Right)

        snakeHead.index = if (snakeHead.index % CELLS_PER_ROW == CELLS_PER_ROW - 1) {
            if (GameData.isLabyrinthOn) {
                snakeHead.index - CELLS_PER_ROW + 1
            } else {
                // Returns before setCellTranslation and snakeMoved, so the head keeps its index
                // while the body has already shifted.
                listener.gameOver()

                playGameOverSound()

                return
            }
        } else {
            snakeHead.index + 1
        }

        setCellTranslation(snakeHead)

        snakeMoved()
    }

    /**
     * Mirrors moveRight: at column 0 the labyrinth wraps to column 20 of the same row (147 to
     * 167).
     */
    fun moveLeft() {
        if (snakeHead.direction == CellDirection.Right) {
            return
        }

        moveBodyCells()
        snakeHead.change(CellDirection.Left)

        snakeHead.index = if (snakeHead.index % CELLS_PER_ROW == 0) {
            if (GameData.isLabyrinthOn) {
                snakeHead.index + CELLS_PER_ROW - 1
            } else {
                listener.gameOver()

                playGameOverSound()

                return
            }
        } else {
            snakeHead.index - 1
        }

        setCellTranslation(snakeHead)

        snakeMoved()
    }

    /**
     * Top adds a row; from the top row (index 273 or more) the labyrinth wraps to row 0 in the
     * same column (280 to 7).
     */
    fun moveTop() {
        if (snakeHead.direction == CellDirection.Down) {
            return
        }

        moveBodyCells()
        snakeHead.change(CellDirection.Top)

        snakeHead.index = if (snakeHead.index >= (TOTAL_CELLS - CELLS_PER_ROW)) {
            if (GameData.isLabyrinthOn) {
                snakeHead.index % CELLS_PER_ROW
            } else {
                listener.gameOver()

                playGameOverSound()

                return
            }
        } else {
            snakeHead.index + CELLS_PER_ROW
        }

        setCellTranslation(snakeHead)

        snakeMoved()
    }

    /**
     * Down subtracts a row; from row 0 the labyrinth wraps to the top row (7 to 280).
     */
    fun moveDown() {
        if (snakeHead.direction == CellDirection.Top) {
            return
        }

        moveBodyCells()
        snakeHead.change(CellDirection.Down)

        snakeHead.index = if (snakeHead.index < CELLS_PER_ROW) {
            if (GameData.isLabyrinthOn) {
                snakeHead.index + (TOTAL_CELLS - CELLS_PER_ROW)
            } else {
                listener.gameOver()

                playGameOverSound()

                return
            }
        } else {
            snakeHead.index - CELLS_PER_ROW
        }

        setCellTranslation(snakeHead)

        snakeMoved()
    }

    /**
     * Saves the tail's cell and direction for growSnake, then walks from tail to head so each
     * segment copies its predecessor's position before that position is overwritten. Afterwards
     * snake[1] sits on the head's old cell. change is called only when the direction differs.
     */
    private fun moveBodyCells() {
        val lastCell = snake.last()
        snakeTailCellIndex = lastCell.index
        snakeTailCellDirection = lastCell.direction

        for (i in snake.size - 1 downTo 1) {
            snake[i].index = snake[i - 1].index
            if (snake[i].direction != snake[i - 1].direction) {
                snake[i].change(snake[i - 1].direction)
            }
            setCellTranslation(snake[i])
        }
    }

    /**
     * Both sounds play only while GameData.isSoundOn is set.
     */
    private fun playEatSound() {
        if (GameData.isSoundOn) {
            soundSnakeEat.play()
        }
    }

    private fun playGameOverSound() {
        if (GameData.isSoundOn) {
            soundGameOver.play()
        }
    }

    /** Frees the world's sounds; its screen calls this when it is destroyed. */
    fun dispose() {
        soundSnakeEat.dispose()
        soundGameOver.dispose()
    }

    companion object {
        // the board is 21 cells wide and 14 rows high; index = row * 21 + column
        private const val CELLS_PER_ROW = 21
        /**
         * Must equal CELLS_PER_ROW times the row count; TOTAL_CELLS - CELLS_PER_ROW (273) is the
         * first index of the top row, which moveTop and moveDown rely on.
         */
        private const val TOTAL_CELLS = 294
    }
}
