/*
 * Moves one enemy across the space grid in timed steps driven by act. launchOnTheSpace adds it to
 * the world at the right edge. Each step moves it one column left and reports to the listener,
 * which may call crash. A crash makes it blink for about thirty frames, and then leave takes it
 * off the world. pause freezes both the walk and the blink.
 */
package com.sylanix.apps.classic.snakes.actors

import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.scenes.scene2d.Group
import com.sylanix.apps.classic.snakes.CraftType
import com.sylanix.apps.classic.snakes.utils.SpaceCraftListener

/**
 * An enemy that crosses the space from the right edge to the left one, a column at a time at its
 * own pace. It is a child of the world only while it is on the space or blinking after a crash.
 */
class EnemySpaceCraft(
    private val listener: SpaceCraftListener, type: CraftType, cellSize: Float
) : SpaceCraft(type, cellSize) {

    /**
     * False both before a launch and during the crash blink, so a blinking craft no longer counts
     * as being on the space.
     */
    var onTheSpace = false
    private var hasPaused = false
    private var isCrashed = false
    /**
     * Frames counted since the crash; this count drives the blink.
     */
    private var lastCrashIndex = 0
    private var secondsPerStep = 0f
    private var lastDtMovement = 0f

    fun launchOnTheSpace(world: Group, secondsPerStep: Float) {
        // A crashed craft finishes its blink and leaves before it can come back
        if (isCrashed) return
        this.secondsPerStep = secondsPerStep
        // Restarts the step timer, so the first step comes only after a full secondsPerStep.
        lastDtMovement = 0f
        // At the right edge (the last column of the world), on a row where the whole craft fits
        setPositionByCells((world.width / cellSize).toInt(), MathUtils.random(0, 40 - cellH))
        isVisible = true
        onTheSpace = true
        world.addActor(this)
    }

    /**
     * Leaves the space at once, so it is neither hit, shot from nor crashed into again while it
     * blinks; then it is taken off the world.
     */
    fun crash() {
        onTheSpace = false
        isCrashed = true
        lastCrashIndex = 0
    }

    fun pause() {
        hasPaused = true
    }

    fun resume() {
        hasPaused = false
    }

    private fun leave() {
        onTheSpace = false
        isVisible = false
        remove()
    }

    override fun act(delta: Float) {
        super.act(delta)
        // super.act has already run, so actions attached to the actor keep going while it is
        // paused.
        if (hasPaused) return
        if (isCrashed) {
            lastCrashIndex++
            if (lastCrashIndex < 30) {
                // Toggled on frames 1 to 29, which is 29 flips from visible, so the craft ends the
                // blink hidden.
                isVisible = !isVisible
            } else {
                isCrashed = false
                leave()
            }
        } else if (onTheSpace) {
            lastDtMovement += delta
            // The test is strict and any extra time is dropped at reset. So each step waits more
            // than secondsPerStep, and slow frames never make up lost steps.
            if (lastDtMovement > secondsPerStep) {
                lastDtMovement = 0f
                moveLeft()
                // The world may crash this craft into the player here
                listener.enemyCraftMoved(this)
                // Past the left edge once its right side has left column 0
                if (onTheSpace && spaceX + cellW <= 0) leave()
            }
        }
    }
}
