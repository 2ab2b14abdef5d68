/*
 * Swaps the tail skin by region name whenever its direction changes. Unlike SnakeBody, it looks
 * the region up in ImageLoader each time instead of holding four regions.
 */
package com.sylanix.apps.classic.snakes.actors

import com.sylanix.apps.classic.snakes.CellDirection
import com.sylanix.apps.classic.snakes.CellType
import com.sylanix.apps.classic.snakes.utils.ImageLoader

/**
 * The tail starts heading right; its skin follows its direction.
 */
class SnakeTail(index: Int) :
    SnakeGameCell(ImageLoader.skin("snakeTailR", false), CellType.Tail, CellDirection.Right, index) {

    override fun change(direction: CellDirection) {
        super.change(direction)
        // The base change runs first, so direction is already updated here.
        skin = ImageLoader.skin(
            when (direction) {
                CellDirection.Right -> "snakeTailR"
                CellDirection.Left -> "snakeTailL"
                CellDirection.Top -> "snakeTailT"
                CellDirection.Down -> "snakeTailD"
            }, false
        )
    }
}
