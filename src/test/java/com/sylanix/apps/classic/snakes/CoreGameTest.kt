/*
 * Robolectric tests that drive the whole game through TestGame: they tap or hold keypad keys,
 * advance time and read screens' private fields by reflection to check booting, menus, the
 * wallpaper grid, every theme's keypad, key glow, popups and the textures and shaders kept after
 * screen switches. GameData is a singleton that the game and the tests both change. JUnit makes a
 * new instance for each test, so its fields are snapshotted before every test and written back
 * after it, and scores, levels and menu state never carry from one test to the next.
 */
package com.sylanix.apps.classic.snakes

import android.content.Context
import android.os.Vibrator
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.PixmapIO
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Animation
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.glutils.ShaderProgram
import com.sylanix.apps.classic.snakes.KeyType.Key1
import com.sylanix.apps.classic.snakes.KeyType.Key2
import com.sylanix.apps.classic.snakes.KeyType.Key3
import com.sylanix.apps.classic.snakes.KeyType.Key4
import com.sylanix.apps.classic.snakes.KeyType.Key5
import com.sylanix.apps.classic.snakes.KeyType.Key6
import com.sylanix.apps.classic.snakes.KeyType.Key7
import com.sylanix.apps.classic.snakes.KeyType.Key8
import com.sylanix.apps.classic.snakes.KeyType.Key9
import com.sylanix.apps.classic.snakes.KeyType.NavDown
import com.sylanix.apps.classic.snakes.KeyType.NavUp
import com.sylanix.apps.classic.snakes.KeyType.Select
import com.sylanix.apps.classic.snakes.KeyType.Settings
import com.sylanix.apps.classic.snakes.actors.KeypadKey
import com.sylanix.apps.classic.snakes.actors.MenuSprite
import com.sylanix.apps.classic.snakes.data.GameData
import com.sylanix.apps.classic.snakes.game.MainGame
import com.sylanix.apps.classic.snakes.screen.MainScreen
import com.sylanix.apps.classic.snakes.screen.MenuScreen
import com.sylanix.apps.classic.snakes.screen.SnakeScreen
import com.sylanix.apps.classic.snakes.screen.WallpaperScreen
import com.sylanix.apps.classic.snakes.utils.ImageLoader
import com.sylanix.apps.classic.snakes.view.SettingsDialog
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CoreGameTest {
    /**
     * INSTANCE, the object itself, is skipped; every other declared field of GameData is captured
     * with its current value.
     */
    private val saved = GameData::class.java.declaredFields.filter { it.name != "INSTANCE" }
        .onEach { it.isAccessible = true }.associateWith { it.get(GameData) }

    @After
    fun restoreGameData() = saved.forEach { (field, value) -> field.set(GameData, value) }

    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String): T {
        // Walks up the superclasses until one declares the name, so private fields inherited from
        // a base screen are found too.
        var type: Class<*> = javaClass
        while (type.declaredFields.none { it.name == name }) type = type.superclass
        return type.getDeclaredField(name).apply { isAccessible = true }.get(this) as T
    }

    /**
     * The four visible menu lines, menu1String to menu4String.
     */
    private fun TestGame.lines() = (1..4).map { screen.field<String>("menu${it}String") }
    /**
     * The selector's row on the page being shown.
     */
    private fun TestGame.nav() = screen.field<MenuSprite>("menuSelector").navIndex

    /** Moves the menu selector down so many lines, then presses Select. */
    private fun TestGame.choose(downs: Int) {
        // choose(0) just presses Select on the current row.
        tap(NavDown, downs)
        tap(Select)
    }

    private fun KeypadKey.glows() = field<Boolean>("isGlowing")

    /** The key sprite a press of this key lights (the classic themes light NavDown on NavUp's lower half). */
    private fun MainScreen.keyOf(key: KeyType): KeypadKey = if (key in KeyType.keys) {
        // Number keys come from the keyPadKeys list by index; the others are named fields, for
        // example DialGreen reads keyPadGreen.
        field<List<KeypadKey>>("keyPadKeys")[key.index]
    } else {
        field("keyPad" + mapOf(Select to "Select", Settings to "Settings", NavUp to "NavUp",
            NavDown to "NavDown", KeyType.DialGreen to "Green", KeyType.DialRed to "Red",
            KeyType.DialYellow to "Yellow")[key])
    }

    @Test
    fun bootShowsLoadingThenTheHandsThenHome() {
        // Read before and after the menu is built, so the assertion accepts either minute if the
        // clock turns over in between.
        val clock = { SimpleDateFormat("h:mm a").format(Date()) }
        val before = clock()
        val t = TestGame()
        val menu = t.screen
        // Timeline: 1.5 s in, the boot sequence shows LOADING; at 2.5 s the hand animation runs;
        // at 4.5 s Home is shown.
        t.run(1.5f)
        assertEquals(MenuType.BootSequence, GameData.menuType)
        assertEquals("LOADING...", menu.field<String>("bootString"))
        t.run(1f)
        assertEquals(MenuType.BootAnimation, GameData.menuType)
        val vibrator = t.activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // An Android vibration pattern alternates wait and buzz times: no wait, then three 200 ms
        // buzzes with 100 ms gaps.
        assertArrayEquals(longArrayOf(0, 200, 100, 200, 100, 200), shadowOf(vibrator).pattern)
        val hands = menu.field<Animation<TextureRegion>>("bootAnimation")
        // The lists compare equal because ImageLoader hands back the very region objects the
        // animation holds.
        assertEquals((1..10).map { ImageLoader.skin("hand$it", false) }, hands.keyFrames.toList())
        t.run(2f)
        assertEquals(MenuType.Home, GameData.menuType)
        assertEquals(MainGame.DEFAULT_TITLE, menu.field<String>("titleString"))
        assertEquals("Play", menu.field<String>("playString"))
        // read between the two clock readings, so a minute may turn in between
        assertTrue(menu.field<String>("dateString") in setOf(before, clock()))
        assertFalse(menu.field<Boolean>("showWallpaper"))
    }

    @Test
    fun menusLeadToEveryGameAndKeepItsOptions() {
        // Set before the game starts, so Snake's high-score page shows 42 while the other games
        // show 0.
        GameData.snakeGameTopScore1 = 42
        val t = TestGame()
        t.home()
        t.tap(Select)
        assertEquals(MenuType.Games, GameData.menuType)
        // In the Games menu's order, rows 0 to 3.
        val homes = listOf(MenuType.WallBHome, MenuType.SnakeHome, MenuType.SpaceHome, MenuType.RacingHome)
        for ((i, home) in homes.withIndex()) {
            t.choose(i)
            assertEquals(home, GameData.menuType)
            assertEquals(listOf("New Game", "Options", "High Score", "Back"), t.lines())
            // Opens Options, then Select toggles the sound on row 0, so the expected line follows
            // the toggled GameData value.
            t.choose(1)
            t.tap(Select)
            val sound = "Sound " + if (GameData.isSoundOn) "On" else "Off"
            assertEquals(sound, t.lines()[0])
            // Back sits at row 5 in Snake's options and row 3 in the others, as Snake has two
            // extra rows.
            t.choose(if (home == MenuType.SnakeHome) 5 else 3)
            assertEquals(home, GameData.menuType)
            t.choose(1)
            assertEquals(sound, t.lines()[0])
            t.choose(if (home == MenuType.SnakeHome) 5 else 3)
            // High Score lists three scores and Back.
            t.choose(2)
            val top = if (home == MenuType.SnakeHome) "42" else "0"
            assertEquals(listOf(top, "0", "0", "Back"), t.lines())
            // Back from High Score, then Back from the game's home to Games.
            t.choose(3)
            t.choose(3)
            assertEquals(MenuType.Games, GameData.menuType)
        }
        // Snake's home, its Options, a toggle of row 2 (Labyrinth), Back, then New Game; the
        // toggle must also reach the preferences.
        t.choose(1)
        t.choose(1)
        t.choose(2)
        assertEquals("Labyrinth On", t.lines()[2])
        t.choose(3)
        t.choose(0)
        assertTrue(t.screen is SnakeScreen)
        val prefs = t.activity.getSharedPreferences("classic_nokia", Context.MODE_PRIVATE)
        assertTrue(prefs.getBoolean("isLabyrinthOn", false))
    }

    @Test
    fun wallpaperChosenOnTheGridShowsOnHome() {
        val t = TestGame()
        t.home()
        // Select on Home opens Games, whose row 4 is Wallpaper.
        t.choose(0)
        t.choose(4)
        assertTrue(t.screen is WallpaperScreen)
        // The grid is three wide: Key6 moves right from 0 to 1 and NavDown moves to 4, the index
        // Select saves on both the game and the app.
        t.tap(Key6)
        t.tap(NavDown)
        t.tap(Select)
        assertEquals(4, t.game.wallpaperIndex)
        assertEquals(4, t.activity.app.wallpaperIndex)
        assertEquals(MenuType.Home, GameData.menuType)
        val menu = t.screen as MenuScreen
        assertTrue(menu.field<Boolean>("showWallpaper"))
        // Same texture object as the common wall4 picture, because ImageLoader caches it.
        assertSame(ImageLoader.skin("wall4", false).texture, menu.field<Sprite>("wallpaper").texture)
    }

    @Test
    fun everyThemeLaysOutItsKeypadAndEveryKeyPresses() {
        val t = TestGame()
        for (theme in 0..5) {
            if (theme > 0) {
                // Each pack is a copy of the built-in art with a 180-wide blank panel, so a
                // 180-wide panel sprite proves the theme's own pack was read.
                File("src/main/assets/skin0").copyRecursively(File(t.activity.filesDir, "data/skin$theme"), true)
                PixmapIO.writePNG(Gdx.files.local("data/skin$theme/panel.png"), Pixmap(180, 320, Pixmap.Format.RGBA8888))
            }
            // Disposing the old game empties ImageLoader, so the new game's themed pictures load
            // from the new pack.
            t.game.dispose()
            t.activity.mainGame = MainGame(t.activity, theme, null, 0, false)
            t.restart()
            val s = t.screen
            assertEquals(if (theme == 0) 360 else 180, s.field<Sprite>("mobilePanelSprite").regionWidth)
            // The dial keys expected follow getThemeData: green and red in themes 3 and 4, yellow
            // in theme 4 only.
            val keys = KeyType.keys + listOf(Select, Settings, NavUp, NavDown) +
                (if (theme == 3 || theme == 4) listOf(KeyType.DialGreen, KeyType.DialRed) else listOf()) +
                (if (theme == 4) listOf(KeyType.DialYellow) else listOf())
            for (key in keys) {
                t.press(key)
                assertTrue("theme $theme $key", s.keyOf(key).glows())
                t.release(key)
                assertFalse(s.keyOf(key).glows())
            }
            val numbers = KeyType.keys.map { s.keyOf(it).boundingRectangle }
            for ((i, r) in numbers.withIndex()) {
                // Number keys stay inside the 720-unit reference width with y not negative, and
                // none overlaps another number key or the four navigation keys.
                assertTrue(r.x >= 0 && r.x + r.width <= 720 && r.y >= 0)
                val others = numbers - r + listOf(Select, Settings, NavUp, NavDown).map { s.keyOf(it).boundingRectangle }
                assertTrue("theme $theme key ${i + 1}", others.none { it.overlaps(r) })
            }
        }
    }

    @Test
    fun keysGlowWhileHeldAndSettingsOpensTheSettings() {
        val t = TestGame()
        t.home()
        val sounds = SoundLog()
        t.game.setScreen("MenuScreen")
        val s = t.screen
        // a key sounds only while the sound is on
        GameData.isSoundOn = false
        // Sound off, then on: only the second tap of Key2 shows up in played.
        t.tap(Key2)
        assertEquals(listOf<String>(), sounds.played)
        GameData.isSoundOn = true
        t.tap(Key2)
        assertEquals(listOf("texting.ogg"), sounds.played)
        t.press(Key1)
        t.press(Key3)
        // Two keys held at once both glow, and releasing one leaves the other lit.
        assertTrue(s.keyOf(Key1).glows() && s.keyOf(Key3).glows())
        t.release(Key1)
        assertFalse(s.keyOf(Key1).glows())
        assertTrue(s.keyOf(Key3).glows())
        t.release(Key3)
        t.tap(Settings)
        assertTrue(ShadowDialog.getLatestDialog() is SettingsDialog)
    }

    @Test
    fun popupsPauseTheGameAndScreensSwitchOverAndOver() {
        val t = TestGame()
        t.home()
        // Home to Games, Snake's home, New Game.
        t.choose(0)
        t.choose(1)
        t.choose(0)
        val snake = t.screen as SnakeScreen
        t.tap(Key5)
        assertEquals("Running", snake.field<Any>("status").toString())
        t.tap(Settings)
        // One second after Settings opens, the snake is paused; settingsClosed on the activity
        // sets it running again.
        t.run(1f)
        assertEquals("Pause", snake.field<Any>("status").toString())
        t.activity.settingsClosed()
        assertEquals("Running", snake.field<Any>("status").toString())
        // Each switch replaces and destroys the last racing screen; a pile-up of anything per
        // screen would show up across these.
        repeat(260) { t.game.setScreen("RacingScreen") }
        // a screen left frees its fonts, its stage, its boot sound and its game's sounds; the key sound stays
        val sounds = SoundLog()
        val names = listOf("MenuScreen", "SnakeScreen", "SpaceScreen", "WallBreakerScreen", "RacingScreen", "WallpaperScreen")
        names.forEach(t.game::setScreen)
        // The baseline is taken after one full round, so textures ImageLoader loads on first use
        // are already counted; three more rounds must leave both counts unchanged.
        val made = Texture.getNumManagedTextures() to ShaderProgram.getNumManagedShaderPrograms()
        repeat(3) { names.forEach(t.game::setScreen) }
        assertEquals(made, Texture.getNumManagedTextures() to ShaderProgram.getNumManagedShaderPrograms())
        assertEquals(listOf("boot.ogg"), sounds.live.filter { it != "texting.ogg" })
        t.game.setScreen("MenuScreen")
        t.run(0.2f)
        // The title changes on the live menu, and after Select leaves the wallpaper screen the
        // rebuilt menu shows it too, from MainGame's stored welcomeString.
        t.activity.setWelcomeMessage("Hello")
        assertEquals("Hello", t.screen.field<String>("titleString"))
        t.game.setScreen("WallpaperScreen")
        t.tap(Select)
        assertEquals("Hello", t.screen.field<String>("titleString"))
    }

    @Test
    fun menusPageAtTheirEdgesAndBackGoesUp() {
        val t = TestGame()
        t.home()
        t.tap(Select)
        // NavUp on the top row of the first page stays put, so no wrapping.
        t.tap(NavUp)
        assertEquals(0, t.nav())
        // Four downs from row 0 page to the second page: three items and a blank line.
        t.tap(NavDown, 4)
        assertEquals(listOf("Wallpaper", "Welcome Message", "Back", ""), t.lines())
        // Further downs stop on Back, row 2.
        t.tap(NavDown, 5)
        assertEquals(2, t.nav())
        // Three NavUps from row 2 of the second page end on the first page at row 0.
        t.tap(NavUp, 3)
        assertEquals("Wall Destroyer", t.lines()[0])
        assertEquals(0, t.nav())
        t.choose(1)
        t.choose(1)
        t.tap(Select)
        t.tap(NavDown, 4)
        // Six rows in Snake's options; the second page holds Speed Level 3 and Back.
        assertEquals(listOf("Speed Level 3", "Back", "", ""), t.lines())
        t.tap(NavDown, 3)
        assertEquals(1, t.nav())
        // From row 1 of the second page a single NavUp already shows the first page, selector at
        // row 0.
        t.tap(NavUp)
        // the page comes back with the option as it was toggled
        assertEquals(listOf(0, "Sound Off"), listOf(t.nav(), t.lines()[0]))
        t.choose(5)
        t.choose(2)
        t.tap(Select)
        assertEquals(MenuType.SnakeHighScore, GameData.menuType)
        // Downs stop at Back on the high-score page, and Select returns to Snake's home.
        t.tap(NavDown, 5)
        t.tap(Select)
        assertEquals(MenuType.SnakeHome, GameData.menuType)
        t.choose(3)
        // Back from Snake's home to Games, then Back at row 6 of Games returns to Home.
        t.choose(6)
        assertEquals(MenuType.Home, GameData.menuType)
    }

    @Test
    fun levelsWrapFromFiveToOne() {
        val t = TestGame()
        t.home()
        t.tap(Select)
        // The level option is row 3 for Snake, behind Labyrinth, and row 2 for the others.
        for (game in 0..3) {
            t.choose(game)
            t.choose(1)
            val slot = if (game == 1) 3 else 2
            t.tap(NavDown, slot)
            val shown = (1..5).map { t.tap(Select); t.lines()[slot] }
            // Shown levels are stored values plus one: five presses from stored 0 show 2, 3, 4, 5,
            // 1 and leave 0 stored.
            assertEquals(listOf(2, 3, 4, 5, 1).map { "Game Level $it" }, shown)
            if (game == 1) {
                t.tap(NavDown)
                // Speed follows the same rule: from stored 2, shown as 3, five presses show 4, 5,
                // 1, 2, 3 and leave 2.
                assertEquals(listOf(4, 5, 1, 2, 3).map { "Speed Level $it" }, (1..5).map { t.tap(Select); t.lines()[0] })
            }
            // One row below the last option visited is Back for every game; then Back from the
            // game's home to Games.
            t.choose(1)
            t.choose(3)
        }
        assertEquals(listOf(0, 0, 0, 0, 2), listOf(GameData.snakeGameLevel, GameData.spaceGameLevel,
            GameData.wallBGameLevel, GameData.racingGameLevel, GameData.snakeGameSpeed))
    }

    @Test
    fun wallpaperSelectionStopsAtTheGridEdges() {
        val t = TestGame()
        t.home()
        t.choose(0)
        t.choose(4)
        // Keys 1, 4 and 7 move left, 3, 6 and 9 right, 2 and NavUp up, 8 and NavDown down, and 5
        // does nothing; no move wraps, for example Key6 at 2 stays at 2 while Key8 goes to 5.
        val steps = listOf(NavUp to 0, Key1 to 0, Key3 to 1, Key9 to 2, Key6 to 2, Key8 to 5,
            NavDown to 8, Key5 to 8, Key7 to 7, Key4 to 6, Key2 to 3, NavUp to 0)
        for ((key, index) in steps) {
            t.tap(key)
            assertEquals("$key", index, t.screen.field<Int>("selectedWallIndex"))
        }
    }
}
