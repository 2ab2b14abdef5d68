/*
 * Keeps a bullet's cell on the space in a SpaceVector that the bullet owns. Both setPosition calls
 * copy the coordinates in rather than keeping the caller's vector. move shifts the bullet one
 * column per call in its own direction, and draw turns cells into pixels using the world's offset.
 */
package com.sylanix.apps.classic.snakes.actors

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.sylanix.apps.classic.snakes.data.SpaceVector

/**
 * A one-cell bullet on the space grid. It is not an actor: the world draws it by hand after its
 * children, when the batch no longer carries the world's transform, so the world's offset is added
 * here. Player bullets fly right and enemy bullets left; a bullet is on the space only between the
 * parking columns -10 and 90, so one that flies out reaches them and is free again.
 */
class SpaceGameBullet(
    private val region: TextureRegion,
    private val cellSize: Float,
    private val isPlayers: Boolean,
    private val offsetX: Float,
    private val offsetY: Float
) {

    private val spacePosition = SpaceVector(0, 0)

    /**
     * Returns the live vector, so a caller that changes it moves the bullet.
     */
    fun getSpacePosition() = spacePosition

    fun setPosition(position: SpaceVector) {
        spacePosition.set(position.x, position.y)
    }

    fun setPosition(x: Int, y: Int) {
        spacePosition.set(x, y)
    }

    /**
     * Both bounds are strict, so a bullet parked at -10 or 90 is off the space. A player bullet at
     * 89 moves to 90 and stops counting.
     */
    fun areYouOnTheSpace() = spacePosition.x > -10 && spacePosition.x < 90

    fun move() {
        spacePosition.x += if (isPlayers) 1 else -1
    }

    fun draw(batch: Batch) {
        if (areYouOnTheSpace()) {
            batch.draw(
                region,
                offsetX + spacePosition.x * cellSize,
                offsetY + spacePosition.y * cellSize,
                cellSize,
                cellSize
            )
        }
    }
}
