/*
 * Holds a car's lane and row, and place turns them into a screen position on every move. The world
 * steps cars down with moveDown and recycles them through bringItOffTrack and bringItOnTrack. Two
 * cars hit when they share a lane and their rows are fewer than four apart: rows 3 and 0 hit, rows
 * 4 and 0 do not. A crash only sets a timer, which act counts down and draw reads to make the car
 * blink.
 */
package com.sylanix.apps.classic.snakes.actors

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Actor
import kotlin.math.abs

/**
 * A car on the 12-cell-wide race world, 3 cells wide and 4 rows tall. The track lies between the
 * sideways (cells 1.2 to 10.8) and holds three lanes of 3.2 cells, lane 0 on the left. A car built
 * below row 16, the top of the world, is on the track; one built at row 16 waits there, hidden,
 * until bringItOnTrack.
 */
class RaceCar(
    private val region: TextureRegion,
    private val cellSize: Float,
    private var lane: Int,
    var cellIndexY: Int
) : Actor() {

    /**
     * Set once from the starting row; after that only the bring methods change it.
     */
    var isOnTrack = cellIndexY < TOP_ROW
        private set

    // Seconds left of the crash blink.
    private var crashTime = 0f

    init {
        setSize(3 * cellSize, ROWS * cellSize)
        isVisible = isOnTrack
        place()
    }

    fun moveLeftLane() {
        if (lane > 0) lane--
        place()
    }

    fun moveRightLane() {
        if (lane < 2) lane++
        place()
    }

    fun moveDown() {
        // There is no lower bound here, so cellIndexY can go negative.
        cellIndexY--
        place()
    }

    /** Enters at the top of the given lane, just above the world, so the next move shows it. */
    fun bringItOnTrack(lane: Int) {
        this.lane = lane
        cellIndexY = TOP_ROW
        isOnTrack = true
        isVisible = true
        place()
    }

    fun bringItOffTrack() {
        cellIndexY = TOP_ROW
        isOnTrack = false
        isVisible = false
        // Clears any crash blink, so a recycled car is drawn normally.
        crashTime = 0f
        place()
    }

    /** Same lane and rows overlapping: the two cars are less than a car's length apart. */
    fun areYouHittingThePlayerCar(playerCar: RaceCar): Boolean =
        lane == playerCar.lane && abs(cellIndexY - playerCar.cellIndexY) < ROWS

    /** The car blinks for the one second the screen waits after a crash. */
    fun crash() {
        crashTime = 1f
    }

    override fun act(delta: Float) {
        super.act(delta)
        // The timer may step below zero. draw only checks for a value above zero, so the blink
        // simply ends.
        if (crashTime > 0f) crashTime -= delta
    }

    override fun draw(batch: Batch?, parentAlpha: Float) {
        // Hidden on every other eighth of a second while the crash blink lasts.
        val blinkOff = crashTime > 0f && (crashTime * 8).toInt() % 2 == 0
        if (isVisible && batch != null && !blinkOff) {
            batch.draw(region, x, y, width, height)
        }
    }

    private fun place() {
        // Lane 0 sits at x 1.3 cells, lane 1 at 4.5 and lane 2 at 7.7. A car is 3 cells wide, so
        // lane 2 ends at 10.7, inside the 10.8 edge.
        setPosition((1.3f + lane * 3.2f) * cellSize, cellIndexY * cellSize)
    }

    private companion object {
        const val ROWS = 4
        const val TOP_ROW = 16
    }
}
