// Stand-in for the phone on the desktop: opens MainGame in libGDX's LWJGL3 backend in a portrait
// window, without the Android shell (no GameListener). Run it from src/main/assets.
package com.sylanix.apps.classic.snakes.desktop

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration
import com.sylanix.apps.classic.snakes.game.MainGame

fun main() {
    val config = Lwjgl3ApplicationConfiguration()
    config.setTitle("Classic Snakes")
    config.setWindowedMode(405, 720)
    Lwjgl3Application(MainGame(null, 0, null, 0, true), config)
}
