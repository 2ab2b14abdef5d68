/*
 * The marker sprite swaps its picture whenever navIndex changes. moveUp and moveDown stop at the
 * first and last region instead of wrapping around.
 */
package com.sylanix.apps.classic.snakes.actors

import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureRegion

/** The menu's scroll marker: one picture per selected line, 0 (top) to 3 (bottom). */
class MenuSprite(vararg navRegions: TextureRegion) : Sprite(navRegions[0]) {
    private val regions = navRegions.toList()

    var navIndex = 0
        set(value) {
            // The value must lie within the regions given to the constructor.
            field = value
            setRegion(regions[value])
        }

    fun moveUp() {
        if (navIndex > 0) navIndex -= 1
    }

    fun moveDown() {
        if (navIndex < regions.size - 1) navIndex += 1
    }
}
