/*
 * Keeps a bush's row and its y in step: every change to cellIndexY recomputes y from cellSize. x,
 * width and height stay whatever the world set them to. Drawing is skipped only when the bush is
 * hidden or there is no batch.
 */
package com.sylanix.apps.classic.snakes.actors

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Actor

/**
 * A bush beside the track. It moves down one row with each track move; the world sets its x and
 * size, and sends it back above the top (row 16) once it has left below.
 */
class RaceTrackBush(
    private val region: TextureRegion,
    private val cellSize: Float,
    var cellIndexY: Int
) : Actor() {

    init {
        y = cellIndexY * cellSize
    }

    fun moveDown() {
        cellIndexY--
        y = cellIndexY * cellSize
    }

    fun bringItOffTracks() {
        cellIndexY = 16
        y = cellIndexY * cellSize
    }

    override fun draw(batch: Batch?, parentAlpha: Float) {
        if (isVisible && batch != null) {
            batch.draw(region, x, y, width, height)
        }
    }
}
