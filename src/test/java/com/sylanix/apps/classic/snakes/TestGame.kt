/*
 * Robolectric harness for the game: TestGame starts LaunchActivity, then gives its MainGame a
 * no-op GL, a fixed 720 x 1280 surface and a 1/30 s frame time so it can be created and rendered
 * on the JVM. Game time moves only through run, which renders whole frames and drains the main
 * looper after each, so work posted to the UI thread keeps step with the game. Touches go straight
 * to the current MainScreen at the centre of a key's sprite. SoundLog separately replaces
 * Gdx.audio with proxies that record which sound files are loaded, freed and played.
 */
package com.sylanix.apps.classic.snakes

import android.os.Looper
import com.badlogic.gdx.Audio
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.backends.android.AndroidGraphics
import com.badlogic.gdx.files.FileHandle
import com.sylanix.apps.classic.snakes.actors.KeypadKey
import com.sylanix.apps.classic.snakes.data.GameData
import com.sylanix.apps.classic.snakes.game.MainGame
import com.sylanix.apps.classic.snakes.screen.MainScreen
import com.sylanix.apps.classic.snakes.stubs.GLStandIn
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.lang.reflect.Proxy

/**
 * Starts LaunchActivity in Robolectric with the GPU stand-ins and drives its MainGame the way the
 * phone's GL thread and a finger would.
 */
class TestGame {
    /**
     * setup() takes the activity through create, start, postCreate, resume and visible before any
     * field below is read.
     */
    val controller: ActivityController<LaunchActivity> = Robolectric.buildActivity(LaunchActivity::class.java).setup()
    val activity: LaunchActivity = controller.get()
    /**
     * A getter rather than a stored value, so it always gives activity.mainGame as it is at the
     * moment of use; the !! throws when that is null.
     */
    val game: MainGame get() = activity.mainGame!!
    /**
     * Whatever input processor is current must be a MainScreen, or the cast throws.
     */
    val screen: MainScreen get() = Gdx.input.inputProcessor as MainScreen
    /**
     * Pointer index held by each pressed key; press takes the lowest of 0 and 1 not in use, so at
     * most two keys can be down at once and a third press throws NoSuchElementException.
     */
    private val fingers = mutableMapOf<KeyType, Int>()

    init {
        restart()
    }

    /** Gives the activity's current MainGame a GL and a 720 x 1280 surface, then creates it. */
    fun restart() {
        // Set before game.create, so whatever create compiles or uploads goes to the proxy; gl20
        // shares the same instance.
        Gdx.gl = GLStandIn.create()
        Gdx.gl20 = Gdx.gl
        // width and height are private fields of AndroidGraphics, written by reflection;
        // Gdx.graphics must be an AndroidGraphics or setInt fails.
        for (name in listOf("width", "height")) {
            AndroidGraphics::class.java.getDeclaredField(name).apply { isAccessible = true }
                .setInt(Gdx.graphics, if (name == "width") 720 else 1280)
        }
        // A fixed delta of 1/30 s matches run, which counts 30 frames per second of game time.
        AndroidGraphics::class.java.getDeclaredField("deltaTime").apply { isAccessible = true }
            .setFloat(Gdx.graphics, 1f / 30)
        game.create()
        game.resize(720, 1280)
    }

    /**
     * Advances the game by seconds * 30 frames, rounded: 12f gives 360 frames, 1f / 30 exactly
     * one, and 0.01f rounds to 0 and renders nothing; after each frame the looper is idled so
     * Runnables posted during render run before the next one.
     */
    fun run(seconds: Float) {
        repeat(Math.round(seconds * 30)) {
            game.render()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Waits out the boot sequence until Home shows. */
    fun home() {
        var frames = 0
        // Stops after 300 frames, 10 s of game time, without failing if Home never shows.
        while (GameData.menuType != MenuType.Home && frames++ < 300) run(1f / 30)
    }

    fun press(key: KeyType) {
        val finger = (0..1).first { it !in fingers.values }
        fingers[key] = finger
        val (x, y) = placeOf(key)
        // touchDown counts y from the top, so the bottom-up y is flipped against the 1280 height:
        // a key centre at y 200 is touched at 1080.
        screen.touchDown(x, 1280 - y, finger, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun release(key: KeyType) {
        val (x, y) = placeOf(key)
        // Releases with the same pointer index press chose; the !! throws if the key is not down.
        screen.touchUp(x, 1280 - y, fingers.remove(key)!!, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each press and each release is followed by one frame, so times = 3 costs 6 frames.
     */
    fun tap(key: KeyType, times: Int = 1) {
        repeat(times) {
            press(key)
            run(1f / 30)
            release(key)
            run(1f / 30)
        }
    }

    /**
     * Reads a private field of the current MainScreen by name; a name that does not exist throws
     * NoSuchFieldException.
     */
    private fun key(name: String) =
        MainScreen::class.java.getDeclaredField(name).apply { isAccessible = true }.get(screen)

    /** The centre of the key's place on the screen, y from the bottom; the classic themes' nav key halves. */
    private fun placeOf(key: KeyType): Pair<Int, Int> {
        // Themes 0 and 1 draw NavUp and NavDown as the single keyPadNavUp sprite, so both keys
        // touch that one sprite at different heights.
        val classicNav = game.themeIndex <= 1 && (key == KeyType.NavUp || key == KeyType.NavDown)
        @Suppress("UNCHECKED_CAST")
        val sprite = when {
            // Number keys are found by their index in keyPadKeys.
            key in KeyType.keys -> (key("keyPadKeys") as List<KeypadKey>)[key.index]
            classicNav -> key("keyPadNavUp")
            else -> key("keyPad" + mapOf(KeyType.Select to "Select", KeyType.Settings to "Settings",
                KeyType.NavUp to "NavUp", KeyType.NavDown to "NavDown", KeyType.DialGreen to "Green",
                KeyType.DialRed to "Red", KeyType.DialYellow to "Yellow")[key])
        } as KeypadKey
        val rect = sprite.boundingRectangle
        // Worked: a rect at y 100 with height 80 gives y 160 for NavUp and 120 for NavDown on
        // themes 0 and 1, and 140 for any other key.
        val share = if (!classicNav) 0.5f else if (key == KeyType.NavUp) 0.75f else 0.25f
        return Pair((rect.x + rect.width / 2).toInt(), (rect.y + rect.height * share).toInt())
    }
}

/** Becomes Gdx.audio: its sounds play nothing and are listed by file name while not freed, and as played. */
class SoundLog {
    /**
     * Names of sound files loaded and not yet disposed; a file loaded twice appears twice, and
     * each dispose removes one entry.
     */
    val live = mutableListOf<String>()
    /**
     * Every play call adds its file name, repeats included, in call order.
     */
    val played = mutableListOf<String>()

    init {
        val loader = Audio::class.java.classLoader
        // Every call on this Audio is answered as a newSound: the first argument's file name is
        // recorded and a Sound proxy is returned.
        Gdx.audio = Proxy.newProxyInstance(loader, arrayOf(Audio::class.java)) { _, _, args ->
            val name = (args[0] as FileHandle).name()
            live += name
            // play answers with sound id 1; dispose takes the name off live.
            Proxy.newProxyInstance(loader, arrayOf(Sound::class.java)) { _, call, _ ->
                when (call.name) {
                    "play" -> { played += name; 1L }
                    "dispose" -> { live -= name; null }
                    else -> null
                }
            }
        } as Audio
    }
}
