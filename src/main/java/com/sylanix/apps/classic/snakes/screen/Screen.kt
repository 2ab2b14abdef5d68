/*
 * Each game mode and menu extends this; as an InputAdapter it ignores every input event it does
 * not override, and the three popup and welcome hooks do nothing by default.
 */
package com.sylanix.apps.classic.snakes.screen

import com.badlogic.gdx.InputAdapter

/**
 * One screen of the game. MainGame calls init once, update every frame and destroy when another
 * screen takes over; the screen shown is the input processor.
 */
abstract class Screen : InputAdapter() {
    abstract fun init()

    abstract fun update(dt: Float)

    abstract fun destroy()

    open fun popupShownToUser() {
    }

    open fun popupCanceledByUser() {
    }

    open fun welcomeMessageByPlayer(message: String?) {
    }
}
