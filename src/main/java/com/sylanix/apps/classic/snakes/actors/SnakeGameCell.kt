/*
 * The base actor for every snake board cell. It holds the cell's skin, type, direction and index,
 * and draws the skin over its bounds. Subclasses override change to pick a skin; here it only
 * stores the direction.
 */
package com.sylanix.apps.classic.snakes.actors

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Actor
import com.sylanix.apps.classic.snakes.CellDirection
import com.sylanix.apps.classic.snakes.CellType

/**
 * One cell of the snake board. index is row * 21 + column; the world sets the actor's place and
 * size from it, and the skin is stretched over that box.
 */
open class SnakeGameCell(
    var skin: TextureRegion,
    val type: CellType,
    var direction: CellDirection,
    var index: Int
) : Actor() {

    open fun change(direction: CellDirection) {
        this.direction = direction
    }

    override fun draw(batch: Batch?, parentAlpha: Float) {
        if (isVisible && batch != null) {
            batch.draw(skin, x, y, width, height)
        }
    }
}
