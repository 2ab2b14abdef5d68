/*
 * Chooses a body unit's skin from the four regions it was given. change records the direction
 * through the base class first and then swaps the skin, so direction and skin always match.
 */
package com.sylanix.apps.classic.snakes.actors

import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.sylanix.apps.classic.snakes.CellDirection
import com.sylanix.apps.classic.snakes.CellType

/**
 * A body unit; its skin follows its direction among the four given.
 */
class SnakeBody(
    private val skinR: TextureRegion,
    private val skinL: TextureRegion,
    private val skinT: TextureRegion,
    private val skinD: TextureRegion,
    direction: CellDirection,
    index: Int
) : SnakeGameCell(skinR, CellType.Body, direction, index) {

    init {
        // Needed because the superclass was built with skinR, whatever the starting direction.
        change(direction)
    }

    override fun change(direction: CellDirection) {
        super.change(direction)
        skin = when (direction) {
            CellDirection.Right -> skinR
            CellDirection.Left -> skinL
            CellDirection.Top -> skinT
            CellDirection.Down -> skinD
        }
    }
}
