/*
 * Keeps the ball in board cells and turns each move into one diagonal step. move checks the walls
 * before stepping, so the ball never leaves columns 0 to boardW-1 and never rises past row
 * boardH-1. Outside code changes its direction through bounceLeft, bounceRight, bounceBack and
 * hitTheWall. Nothing here stops a falling ball at the floor; turning it there is left to the
 * listener through bounceBack or crashed.
 */
package com.sylanix.apps.classic.snakes.actors

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.scenes.scene2d.Actor
import com.sylanix.apps.classic.snakes.utils.ImageLoader
import com.sylanix.apps.classic.snakes.utils.WallBreakerBallListener

/**
 * The ball on a board of boardW x boardH cells. Row 0 belongs to the handle, so row 1 is the floor
 * the ball rests on. Each move takes it one cell diagonally, in directionX and directionY (+1 or
 * -1); it turns at the side walls and the top row, and reports every arrival on the floor.
 */
class WallBreakerBall(
    private val listener: WallBreakerBallListener,
    private val cellSize: Float,
    private val boardW: Int,
    private val boardH: Int
) : Actor() {

    private val skin = ImageLoader.skin("ball", false)
    private var cellX = 0
    private var cellY = FLOOR_ROW
    private var directionX = 1
    private var directionY = 1

    /** True while the ball sits on the floor row, where it moves along with the handle. */
    val areYouInFloor: Boolean
        get() = cellY == FLOOR_ROW

    init {
        setSize(cellSize, cellSize)
        setRandomDirectionForLaunch()
    }

    fun getCellIndexX(): Int = cellX

    fun getCellIndexY(): Int = cellY

    fun setCellPosition(x: Int, y: Int) {
        cellX = x
        cellY = y
        setPosition(x * cellSize, y * cellSize)
    }

    fun move() {
        // For example, at column 0 heading -1 the next column would be -1, so directionX becomes 1
        // and the ball steps to column 1.
        if (cellX + directionX !in 0 until boardW) directionX = -directionX
        // The top only sends the ball down. With boardH 10, a ball rising from row 9 would reach
        // 10, so it turns and steps to row 8.
        if (cellY + directionY >= boardH) directionY = -1
        setCellPosition(cellX + directionX, cellY + directionY)
        // Reported after the step, with the column the ball landed in.
        if (directionY < 0 && areYouInFloor) listener.ballReachedFloor(cellX)
    }

    fun moveLeft() {
        // Stops at the side walls; it does not check whether the ball is on the floor.
        if (cellX > 0) setCellPosition(cellX - 1, cellY)
    }

    fun moveRight() {
        if (cellX < boardW - 1) setCellPosition(cellX + 1, cellY)
    }

    fun bounceLeft() {
        directionX = -1
    }

    fun bounceRight() {
        directionX = 1
    }

    /** A broken brick turns the ball back the way it came vertically. */
    fun hitTheWall() {
        directionY = -directionY
    }

    /** Caught by the handle: the ball goes up again. */
    fun bounceBack() {
        directionY = 1
    }

    /** Missed: the ball lies on the floor in its column until the next launch. */
    fun crashed() {
        // Puts the ball back on row 1 even if it went lower, and points it upward for the next
        // launch.
        setCellPosition(cellX, FLOOR_ROW)
        directionY = 1
    }

    fun setRandomDirectionForLaunch() {
        directionX = if (MathUtils.randomBoolean()) 1 else -1
        directionY = 1
    }

    override fun draw(batch: Batch?, parentAlpha: Float) {
        batch?.draw(skin, x, y, width, height)
    }

    private companion object {
        const val FLOOR_ROW = 1
    }
}
