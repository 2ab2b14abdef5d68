/*
 * Tracks the player craft's forms and its crash blink. crash steps type down through lowerLife.
 * act counts the blink frames and calls gameOver on the listener only when the crash came with no
 * lower form left.
 */
package com.sylanix.apps.classic.snakes.actors

import com.sylanix.apps.classic.snakes.CraftType
import com.sylanix.apps.classic.snakes.utils.SpaceCraftListener

/**
 * The player's craft: starts as Player1 and loses one form per crash, so its four forms are the
 * four units of energy the screen counts.
 */
class PlayerSpaceCraft(
    private val listener: SpaceCraftListener, cellSize: Float
) : SpaceCraft(CraftType.Player1, cellSize) {

    /**
     * True from a crash until the twelfth frame after it.
     */
    var isCrashed = false
    private var hasNoFormLeft = false
    private var lastCrashIndex = 0

    /**
     * Drops to the lower form at once, so every crash the screen counts costs one form, and blinks.
     * The game is over only when the blink of a crash without a lower form ends: the world reports
     * the crash itself after this call.
     */
    fun crash() {
        val lowerType = type.lowerLife
        // On the last crash the form is kept, and only hasNoFormLeft is marked.
        if (lowerType != null) changeCraftType(lowerType)
        else hasNoFormLeft = true
        isCrashed = true
        lastCrashIndex = 0
    }

    override fun act(delta: Float) {
        super.act(delta)
        if (isCrashed) {
            // Blinks like the villain, but only for 12 frames (0.4 s at 30 fps): it ends inside the
            // screen's 0.5 s crash pause, while no bullet moves, so a blinking craft is not hit
            // again and a last crash ends the game before play would resume
            lastCrashIndex++
            if (lastCrashIndex < 12) {
                // Eleven flips from visible leave the craft hidden, which is why it is made
                // visible again below.
                isVisible = !isVisible
            } else {
                isCrashed = false
                isVisible = true
                if (hasNoFormLeft) listener.gameOver()
            }
        }
    }
}
