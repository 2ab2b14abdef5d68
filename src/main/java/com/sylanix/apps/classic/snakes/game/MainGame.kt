/*
 * Runs the game as a libGDX application: create makes a camera sized to the display, one
 * SpriteBatch and one SpriteCache, then opens the menu, and every screen built here gets this
 * object to reach them. setScreen swaps the single active screen, render hands that screen each
 * frame's delta time, and the popup and welcome-message calls pass straight on to it. create must
 * run before setScreen, because the camera, batch and cache are lateinit and setScreen clears the
 * cache. ImageLoader is process-wide, so create and dispose both empty it around this game's
 * lifetime.
 */
package com.sylanix.apps.classic.snakes.game

import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.SpriteCache
import com.sylanix.apps.classic.snakes.screen.MenuScreen
import com.sylanix.apps.classic.snakes.screen.RacingScreen
import com.sylanix.apps.classic.snakes.screen.Screen
import com.sylanix.apps.classic.snakes.screen.SnakeScreen
import com.sylanix.apps.classic.snakes.screen.SpaceScreen
import com.sylanix.apps.classic.snakes.screen.WallBreakerScreen
import com.sylanix.apps.classic.snakes.screen.WallpaperScreen
import com.sylanix.apps.classic.snakes.utils.GameListener
import com.sylanix.apps.classic.snakes.utils.ImageLoader

/**
 * The phone game: holds the shared camera and batches and shows one screen at a time, starting
 * with the menu. listener is the phone around it (null on the desktop).
 */
class MainGame(
    val listener: GameListener?,
    val themeIndex: Int,
    welcomeMessage: String?,
    var wallpaperIndex: Int,
    var bootLoader: Boolean
) : ApplicationListener {

    /** The title on Home: the player's welcome message, or the game's name when none is set. */
    var welcomeString: String = welcomeMessage ?: DEFAULT_TITLE
        private set

    lateinit var camera: OrthographicCamera
    lateinit var spriteBatch: SpriteBatch
    lateinit var spriteCache: SpriteCache
    private var screen: Screen? = null

    override fun create() {
        // A new game draws in a new GL context, so it loads its own textures, in its own theme.
        ImageLoader.dispose()
        ImageLoader.themeIndex = themeIndex
        camera = OrthographicCamera()
        camera.setToOrtho(false, Gdx.graphics.width.toFloat(), Gdx.graphics.height.toFloat())
        spriteBatch = SpriteBatch()
        spriteCache = SpriteCache()
        setScreen("MenuScreen")
    }

    /**
     * Builds the named screen and hands it the input. The sprite cache only holds the current
     * screen's sprites, so it is cleared before the new screen caches its own.
     */
    fun setScreen(name: String) {
        // An unknown name throws here, before the cache is cleared or the input moved, so the
        // screen shown stays as it was.
        val next = when (name) {
            "MenuScreen" -> MenuScreen(this)
            "SnakeScreen" -> SnakeScreen(this)
            "SpaceScreen" -> SpaceScreen(this)
            "WallBreakerScreen" -> WallBreakerScreen(this)
            "RacingScreen" -> RacingScreen(this)
            "WallpaperScreen" -> WallpaperScreen(this)
            else -> throw IllegalArgumentException("Unknown screen $name")
        }
        // Cleared before init because init is where the new screen fills the cache with its own
        // sprites.
        spriteCache.clear()
        // The new screen is initialised and given the input before the old one is destroyed, so
        // the old screen's resources are still alive while the new one sets up.
        next.init()
        Gdx.input.inputProcessor = next
        val old = screen
        screen = next
        old?.destroy()
    }

    /**
     * Per theme: whether the green/red dial keys are shown, whether the yellow key is shown, and
     * the width of a number key (reference units of the 720-wide panel times panelWidthRatio).
     */
    fun getThemeData(panelWidthRatio: Float): Triple<Boolean, Boolean, Float> = when (themeIndex) {
        // Example: theme 4 with panelWidthRatio 0.5 gives (true, true, 90f); themes 0, 1, 5 and
        // any other index fall to the last branch, 220 units wide.
        2 -> Triple(false, false, 200 * panelWidthRatio)
        3 -> Triple(true, false, 200 * panelWidthRatio)
        4 -> Triple(true, true, 180 * panelWidthRatio)
        else -> Triple(false, false, 220 * panelWidthRatio)
    }

    fun popupShownToUser() {
        screen?.popupShownToUser()
    }

    fun popupCanceledByUser() {
        screen?.popupCanceledByUser()
    }

    fun welcomeMessageByPlayer(message: String) {
        // Stored as well as forwarded, so a screen built later reads the new title and not the one
        // given at construction.
        welcomeString = message
        screen?.welcomeMessageByPlayer(message)
    }

    override fun render() {
        screen?.update(Gdx.graphics.deltaTime)
    }

    /**
     * The camera keeps the size set in create; a resize leaves it unchanged.
     */
    override fun resize(width: Int, height: Int) {
    }

    override fun pause() {
    }

    override fun resume() {
    }

    /** The activity may drop a game that was never created, so only what was made is freed. */
    override fun dispose() {
        // Nulling the screen turns later render and popup calls into no-ops.
        screen?.destroy()
        screen = null
        if (::spriteBatch.isInitialized) spriteBatch.dispose()
        if (::spriteCache.isInitialized) spriteCache.dispose()
        ImageLoader.dispose()
    }

    companion object {
        const val DEFAULT_TITLE = "Classic Snakes"
    }
}
