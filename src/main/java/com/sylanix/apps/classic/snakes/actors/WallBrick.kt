/*
 * A fixed brick actor: its bounds are set once from its cell and never move. The getters give that
 * cell to the code that tests it.
 */
package com.sylanix.apps.classic.snakes.actors

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Actor

/**
 * One brick of the wall, fixed in the cell (cellX, cellY) of the board.
 */
class WallBrick(cellSize: Float, private val region: TextureRegion, private val cellX: Int, private val cellY: Int) : Actor() {

    init {
        setBounds(cellX * cellSize, cellY * cellSize, cellSize, cellSize)
    }

    fun getCellIndexX(): Int = cellX

    fun getCellIndexY(): Int = cellY

    override fun draw(batch: Batch?, parentAlpha: Float) {
        batch?.draw(region, x, y, width, height)
    }
}
