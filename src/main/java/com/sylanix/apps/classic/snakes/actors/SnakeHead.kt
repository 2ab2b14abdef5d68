/*
 * Picks the head's skin from two inputs, its direction and whether it is biting, by building the
 * region name. Every change to either input goes through updateSkin, so the face always matches
 * both.
 */
package com.sylanix.apps.classic.snakes.actors

import com.sylanix.apps.classic.snakes.CellDirection
import com.sylanix.apps.classic.snakes.CellType
import com.sylanix.apps.classic.snakes.utils.ImageLoader

/**
 * The head starts heading right. Between makeItBite and makeItNormal it shows the biting face of
 * its direction.
 */
class SnakeHead(index: Int) :
    SnakeGameCell(ImageLoader.skin("snakeHeadR", false), CellType.Head, CellDirection.Right, index) {

    private var isBiting = false

    override fun change(direction: CellDirection) {
        super.change(direction)
        updateSkin()
    }

    fun makeItBite() {
        isBiting = true
        updateSkin()
    }

    fun makeItNormal() {
        isBiting = false
        updateSkin()
    }

    private fun updateSkin() {
        val suffix = when (direction) {
            CellDirection.Right -> "R"
            CellDirection.Left -> "L"
            CellDirection.Top -> "T"
            CellDirection.Down -> "D"
        }
        // The name is a prefix plus a direction letter. For example, heading Top while biting asks
        // ImageLoader for snakeHeadBiteT.
        skin = ImageLoader.skin((if (isBiting) "snakeHeadBite" else "snakeHead") + suffix, false)
    }
}
