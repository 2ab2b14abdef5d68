/*
 * Runs a brick-breaking board as a scene2d Group whose cells are a fifteenth of its height. The
 * init method builds a handle, a ball and one level's bricks. Each move call steps the ball, then
 * removes at most one brick sharing its cell and tells the listener. The ball reports floor hits
 * back through ballReachedFloor, which either bounces the ball off the handle or reports a lost
 * life. The handleLevelOver method detaches the handle and ball, and nextLevel adds them back and
 * rebuilds the bricks.
 */
package com.sylanix.apps.classic.snakes.game

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.scenes.scene2d.Group
import com.sylanix.apps.classic.snakes.actors.WallBreakerBall
import com.sylanix.apps.classic.snakes.actors.WallBreakerHandle
import com.sylanix.apps.classic.snakes.actors.WallBrick
import com.sylanix.apps.classic.snakes.data.GameData
import com.sylanix.apps.classic.snakes.utils.ImageLoader
import com.sylanix.apps.classic.snakes.utils.WallBreakerBallListener
import com.sylanix.apps.classic.snakes.utils.WallBreakerWorldListener

/**
 * The group's height must be set before init, because the cell size is derived from it.
 */
class WallBreakerGameWorld(val listener: WallBreakerWorldListener) : Group(), WallBreakerBallListener {

    /**
     * These are the bricks still standing, and move ends the level once this list becomes empty.
     */
    private val wallBricks: MutableList<WallBrick> = mutableListOf()

    private val soundShoot: Sound = Gdx.audio.newSound(Gdx.files.internal("media/foodEaten.ogg"))

    private val soundCrash: Sound = Gdx.audio.newSound(Gdx.files.internal("media/crash.ogg"))

    /**
     * The handle and ball are lateinit, so prepare, move and the handle and ball methods throw if
     * they are called before init.
     */
    private lateinit var breakerHandle: WallBreakerHandle

    private lateinit var breakerBall: WallBreakerBall

    private var cellSize: Float = 0f

    private var boardWidthInCells: Int = 0

    fun init(boardWidthInCells: Int, boardHeightInCells: Int) {
        this.boardWidthInCells = boardWidthInCells
        // For example, a height of 600 gives cells 40 units wide, which every actor uses.
        this.cellSize = this.height / 15f
        breakerHandle = WallBreakerHandle(cellSize, boardWidthInCells)
        // MathUtils.random with two ints includes both ends, so the handle starts somewhere from
        // cell 0 to cell 10.
        breakerHandle.setCellPosition(MathUtils.random(0, 10))
        addActor(breakerHandle)

        breakerBall = WallBreakerBall(this, cellSize, boardWidthInCells, boardHeightInCells)
        // The ball starts on row 1, two cells right of the handle's first cell, so a handle at 4
        // puts the ball in column 6.
        breakerBall.setCellPosition(breakerHandle.getCellIndex() + 2, 1)
        addActor(breakerBall)

        addWallBricks()
    }

    // Lays out the brick pattern for the current level
    private fun addWallBricks() {
        // A single skin is shared by every brick of the level.
        val brickSkin = ImageLoader.skin("wallBall", false)
        // A level number outside 0 to 4 matches no branch and adds no bricks.
        when (GameData.wallBGameLevel) {
            0 -> {
                for (i in 0 until boardWidthInCells) {
                    wallBricks.add(WallBrick(cellSize, brickSkin, i, 11))
                    wallBricks.add(WallBrick(cellSize, brickSkin, i, 10))
                }
            }
            1 -> {
                for (i in 0 until boardWidthInCells) {
                    // Row 11 spans the full width, rows 10 and 12 skip the edge columns, and rows
                    // 9 and 13 skip two columns at each side, for example columns 2 to 13 when the
                    // width is 16.
                    if (i > 1 && i < boardWidthInCells - 2) {
                        wallBricks.add(WallBrick(cellSize, brickSkin, i, 13))
                        wallBricks.add(WallBrick(cellSize, brickSkin, i, 9))
                    }
                    if (i > 0 && i < boardWidthInCells - 1) {
                        wallBricks.add(WallBrick(cellSize, brickSkin, i, 12))
                        wallBricks.add(WallBrick(cellSize, brickSkin, i, 10))
                    }
                    wallBricks.add(WallBrick(cellSize, brickSkin, i, 11))
                }
            }
            2 -> {
                // Rows 8 and 13 span the full width, rows 9 and 12 are inset by one column and
                // rows 10 and 11 by two.
                for (i in 0 until boardWidthInCells) {
                    if (i > 1 && i < boardWidthInCells - 2) {
                        wallBricks.add(WallBrick(cellSize, brickSkin, i, 10))
                        wallBricks.add(WallBrick(cellSize, brickSkin, i, 11))
                    }
                    if (i > 0 && i < boardWidthInCells - 1) {
                        wallBricks.add(WallBrick(cellSize, brickSkin, i, 12))
                        wallBricks.add(WallBrick(cellSize, brickSkin, i, 9))
                    }
                    wallBricks.add(WallBrick(cellSize, brickSkin, i, 13))
                    wallBricks.add(WallBrick(cellSize, brickSkin, i, 8))
                }
            }
            3 -> {
                for (i in 0 until boardWidthInCells) {
                    // Columns 1 and width minus 2 stay empty in every row, and each row from 14
                    // down to 8 moves one excluded column from the left run to the right run,
                    // which leaves a diagonal gap.
                    if (i == 1 || i == boardWidthInCells - 2) continue
                    if (i != 2 && i != 3 && i != 4 && i != 5 && i != 6 && i != 7)
                        wallBricks.add(WallBrick(cellSize, brickSkin, i, 14))

                    if (i != 2 && i != 3 && i != 4 && i != 5 && i != 6 && i != 13)
                        wallBricks.add(WallBrick(cellSize, brickSkin, i, 13))

                    if (i != 2 && i != 3 && i != 4 && i != 5 && i != 12 && i != 13)
                        wallBricks.add(WallBrick(cellSize, brickSkin, i, 12))

                    if (i != 2 && i != 3 && i != 4 && i != 11 && i != 12 && i != 13)
                        wallBricks.add(WallBrick(cellSize, brickSkin, i, 11))

                    if (i != 2 && i != 3 && i != 10 && i != 11 && i != 12 && i != 13)
                        wallBricks.add(WallBrick(cellSize, brickSkin, i, 10))

                    if (i != 2 && i != 9 && i != 10 && i != 11 && i != 12 && i != 13)
                        wallBricks.add(WallBrick(cellSize, brickSkin, i, 9))

                    if (i != 8 && i != 9 && i != 10 && i != 11 && i != 12 && i != 13)
                        wallBricks.add(WallBrick(cellSize, brickSkin, i, 8))
                }
            }
            4 -> {
                for (i in 0 until boardWidthInCells) {
                    // Even columns fill rows 15, 13, 11 and 9, and odd columns fill rows 14, 12,
                    // 10 and 8, which gives a checkerboard.
                    if (i % 2 == 0) {
                        wallBricks.add(WallBrick(cellSize, brickSkin, i, 15))
                        wallBricks.add(WallBrick(cellSize, brickSkin, i, 13))
                        wallBricks.add(WallBrick(cellSize, brickSkin, i, 11))
                        wallBricks.add(WallBrick(cellSize, brickSkin, i, 9))
                    } else {
                        wallBricks.add(WallBrick(cellSize, brickSkin, i, 14))
                        wallBricks.add(WallBrick(cellSize, brickSkin, i, 12))
                        wallBricks.add(WallBrick(cellSize, brickSkin, i, 10))
                        wallBricks.add(WallBrick(cellSize, brickSkin, i, 8))
                    }
                }
            }
        }
        // The bricks become actors only here, after the list is filled.
        wallBricks.forEach { addActor(it) }
    }

    fun prepare() {
        // The handle is set to cell 7 and the ball to row 1, at cell 8 for a handle of 3 or 4
        // cells and at cell 9 for 5 cells; any other length leaves both where they are.
        when (breakerHandle.getTotalCells()) {
            3, 4 -> {
                breakerHandle.setCellPosition(7)
                breakerBall.setCellPosition(8, 1)
            }
            5 -> {
                breakerHandle.setCellPosition(7)
                breakerBall.setCellPosition(9, 1)
            }
        }
    }

    fun handleLevelOver() {
        // The actors are only detached, not discarded, so nextLevel can add the same instances
        // back.
        breakerHandle.remove()
        breakerBall.remove()
    }

    fun nextLevel() {
        addActor(breakerHandle)
        addActor(breakerBall)
        // Leftover bricks must leave both the stage and the list, because addWallBricks only
        // appends.
        wallBricks.forEach { it.remove() }
        wallBricks.clear()
        addWallBricks()

        breakerHandle.setCellPosition(7)
        // The handle at 7 puts the ball at column 9, row 1, before a random launch direction is
        // chosen.
        breakerBall.setCellPosition(breakerHandle.getCellIndex() + 2, 1)
        breakerBall.setRandomDirectionForLaunch()
    }

    fun bounceTheBallLeft() {
        breakerBall.bounceLeft()
    }

    fun bounceTheBallRight() {
        breakerBall.bounceRight()
    }


    override fun ballReachedFloor(cellIndexX: Int) {
        // The ball bounces on the handle's own cells: a 3-cell handle at index 5 bounces on cells 5
        // to 7.
        if (cellIndexX >= breakerHandle.getCellIndex() && cellIndexX < breakerHandle.getCellIndex() + breakerHandle.getTotalCells()) {
            breakerBall.bounceBack()
        } else {
            listener.lifeOver()
            playCrashSound()
            breakerBall.crashed()
            breakerHandle.crashed()
        }
    }

    fun growHandle() {
        breakerHandle.grow()
    }

    fun shrinkHandle() {
        breakerHandle.shrink()
    }


    fun move() {
        breakerBall.move()
        // At most one brick is taken per move, which is the first brick in the list on the ball's
        // cell.
        val brick = wallBricks.find { it.getCellIndexX() == breakerBall.getCellIndexX() && it.getCellIndexY() == breakerBall.getCellIndexY() }
        brick?.apply {
            listener.brickIsBroken()
            playShootSound()
            removeActor(this)
            wallBricks.remove(this)
            // The list is checked after removal, so breaking the last brick calls levelOver
            // instead of hitTheWall.
            if (wallBricks.isNotEmpty()) {
                breakerBall.hitTheWall()
            } else {
                listener.levelOver()
            }
        }
    }

    fun moveLeft() {
        breakerHandle.moveLeft()
        // A ball resting on the floor moves with the handle, and its direction is set toward the
        // side the handle moved.
        if (breakerBall.areYouInFloor) {
            breakerBall.moveLeft()
            breakerBall.bounceLeft()
        }
    }

    fun moveRight() {
        breakerHandle.moveRight()
        if (breakerBall.areYouInFloor) {
            breakerBall.moveRight()
            breakerBall.bounceRight()
        }

    }

    private fun playShootSound() {
        // The sound setting is read at each play, so changing it takes effect on the next sound.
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
