/*
 * Keeps the handle's column and length and derives its pixel position and width from them.
 * moveLeft and moveRight keep the columns from cellIndex to cellIndex+totalCells-1 on the board.
 * grow and shrink change the length by one, within 3 to 5, and draw repeats one skin cell for each
 * handle cell.
 */
package com.sylanix.apps.classic.snakes.actors

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.sylanix.apps.classic.snakes.utils.ImageLoader

/**
 * The handle on row 0 of the board: totalCells cells (3 to 5) starting at column cellIndex, kept
 * within the board's width.
 */
class WallBreakerHandle(private val cellSize: Float, private val boardWidthInCells: Int) : Actor() {

    private val skin = ImageLoader.skin("handle", false)
    private var cellIndex = 0
    private var totalCells = 5

    init {
        setSize(totalCells * cellSize, cellSize)
    }

    fun getCellIndex(): Int = cellIndex

    fun getTotalCells(): Int = totalCells

    fun setCellPosition(index: Int) {
        cellIndex = index
        setPosition(cellIndex * cellSize, 0f)
    }

    fun moveLeft() {
        if (cellIndex > 0) setCellPosition(cellIndex - 1)
    }

    fun moveRight() {
        // For example, on a 10-cell board a 5-cell handle stops at column 5, covering columns 5 to
        // 9.
        if (cellIndex + totalCells < boardWidthInCells) setCellPosition(cellIndex + 1)
    }

    fun grow() {
        if (totalCells < 5) {
            totalCells++
            width = totalCells * cellSize
            // A handle at the right wall grows to the left.
            if (cellIndex + totalCells > boardWidthInCells) setCellPosition(boardWidthInCells - totalCells)
        }
    }

    fun shrink() {
        // Shrinks from the right end; cellIndex stays the same, so the handle never leaves the
        // board.
        if (totalCells > 3) {
            totalCells--
            width = totalCells * cellSize
        }
    }

    /**
     * Blinks for the second the screen waits after a lost ball.
     */
    fun crashed() {
        // Five cycles of 0.2 s add up to the one second, and each cycle ends visible.
        addAction(Actions.repeat(5, Actions.sequence(
            Actions.visible(false), Actions.delay(0.1f), Actions.visible(true), Actions.delay(0.1f)
        )))
    }

    override fun draw(batch: Batch?, parentAlpha: Float) {
        // One skin cell per handle cell, so the art keeps its aspect at every size.
        if (batch != null) for (i in 0 until totalCells) batch.draw(skin, x + i * cellSize, y, cellSize, cellSize)
    }
}
