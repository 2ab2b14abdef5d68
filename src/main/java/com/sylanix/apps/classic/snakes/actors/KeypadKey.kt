/*
 * A keypad key drawn as a sprite. It has hit tests for the whole key and for its upper and lower
 * halves, and it glows while held.
 */
package com.sylanix.apps.classic.snakes.actors

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.Vector2

/**
 * A key of the keypad. While it is held its glow picture is drawn in its place; a hidden key
 * (drawn into the panel art) shows only the glow.
 */
class KeypadKey(region: TextureRegion, private val glowSprite: Sprite) : Sprite(region) {
    private var isHidden = false
    private var isGlowing = false

    fun touched(point: Vector2): Boolean = boundingRectangle.contains(point)

    /**
     * The dividing line belongs to the top: a point exactly at y + height/2 counts as top and
     * never as bottom.
     */
    fun isTopHalfTouched(point: Vector2): Boolean = touched(point) && point.y >= y + height * 0.5f

    fun isBottomHalfTouched(point: Vector2): Boolean = touched(point) && point.y < y + height * 0.5f

    fun touchedDown() {
        isGlowing = true
    }

    fun touchReleased() {
        isGlowing = false
    }

    fun hide() {
        isHidden = true
    }

    override fun draw(batch: Batch) {
        if (isGlowing) {
            // The glow copies the key's current bounds at every draw, so moving or resizing the
            // key moves its glow too.
            glowSprite.setBounds(x, y, width, height)
            glowSprite.draw(batch)
        } else if (!isHidden) {
            super.draw(batch)
        }
    }
}
