/*
 * Draws a phone-style panel with a display area and a touch keypad, and turns finger presses on
 * that keypad into KeyType presses and releases for subclasses. init lays everything out from the
 * panel image, treating the panel as a 720 by 1280 unit grid scaled to the screen. It bakes the
 * static background, display and side lines into one sprite cache, and builds the nine digit keys
 * plus a theme-dependent set of extra keys. Each update runs playLoop first, then draws the cache,
 * the stage, the panel and the keys, and last the subclass draw hook. touchDown and touchUp share
 * two pointer slots, so at most two keys are recorded as held, and each release goes back to the
 * key stored for that pointer. init must run before update or any touch, because the lateinit
 * sound, sprite and stage fields are set there.
 */
package com.sylanix.apps.classic.snakes.screen

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.utils.viewport.ScreenViewport
import com.sylanix.apps.classic.snakes.KeyType
import com.sylanix.apps.classic.snakes.MenuType
import com.sylanix.apps.classic.snakes.actors.KeypadKey
import com.sylanix.apps.classic.snakes.data.GameData
import com.sylanix.apps.classic.snakes.game.MainGame
import com.sylanix.apps.classic.snakes.utils.ImageLoader

/**
 * Base for screens built on the keypad panel. displayTextureName names the skin region drawn as
 * the display, and addSideLines decides whether two thin sticks are baked beside it. Subclasses
 * hook in through playLoop, draw, keyPressed and keyReleased. An override of playLoop that skips
 * the base call stops stage.act from running. Overrides of keyPressed or keyReleased that skip the
 * base call lose the pointer bookkeeping or the key's touchReleased call.
 */
open class MainScreen(
    val game: MainGame,
    private val displayTextureName: String,
    private val addSideLines: Boolean
) : Screen() {

    /**
     * Which of these keys exist depends on game.themeIndex in init. Every use in update, touchDown
     * and keyReleased checks for null, so a theme that never builds a key simply leaves it out of
     * drawing and hit testing.
     */
    private var keyPadSelect: KeypadKey? = null
    private var keyPadSettings: KeypadKey? = null
    private var keyPadNavUp: KeypadKey? = null
    private var keyPadNavDown: KeypadKey? = null
    private var keyPadGreen: KeypadKey? = null
    private var keyPadRed: KeypadKey? = null
    private var keyPadYellow: KeypadKey? = null

    /**
     * Holds Rectangle.tmp, a shared scratch rectangle, only until init assigns a rectangle of its
     * own, so subclasses should read it after init.
     */
    protected var displayRect: Rectangle = Rectangle.tmp
    /**
     * Set from the theme in init. These flags gate drawing of the green/red keys and the yellow
     * key, while touchDown tests those keys whenever they are non-null.
     */
    private var hasDialButtons = false
    private var hasYellowButtons = false
    private lateinit var soundButtonPress: Sound
    private lateinit var bootSound: Sound
    /**
     * Two pointer slots: a pointer id of -1 marks a slot as free. Each slot remembers which key
     * its finger pressed, so touchUp can release that same key wherever the finger is when it
     * lifts.
     */
    private var pressedKey1Type: KeyType = KeyType.None
    private var pressedKey2Type: KeyType = KeyType.None
    private var firstPointer = -1
    private var secondPointer = -1

    protected lateinit var mobilePanelSprite: Sprite

    /**
     * The nine digit keys in row-major order: indices 0, 1, 2 form the top row and 0, 3, 6 the
     * left column. Both the theme layouts and the KeyType.keys walk in touchDown rely on this
     * order.
     */
    private var keyPadKeys: MutableList<KeypadKey> = ArrayList()

    protected lateinit var stage: Stage
    /**
     * Screen pixels per panel unit. Every constant that init multiplies by these ratios is
     * measured on the 720 by 1280 panel grid.
     */
    protected var panelWidthRatio = 0f
    protected var panelHeightRatio = 0f
    /**
     * Handle returned by spriteCache.endCache for the baked background, display and side lines;
     * update draws it every frame.
     */
    private var cacheId = 0
    private var destroyed = false

    /**
     * Runs at construction, before init. A screen built while game.bootLoader is set starts in the
     * boot sequence menu. Clearing the flag leaves every later screen on whatever
     * GameData.menuType already holds.
     */
    init {
        GameData.menuType = if (game.bootLoader) MenuType.BootSequence else GameData.menuType
        game.bootLoader = false
    }

    override fun init() {
        val screenWidth = Gdx.graphics.width.toFloat()
        val screenHeight = Gdx.graphics.height.toFloat()
        soundButtonPress = Gdx.audio.newSound(Gdx.files.internal("media/texting.ogg"))
        bootSound = Gdx.audio.newSound(Gdx.files.internal("media/boot.ogg"))
        stage = Stage(ScreenViewport(game.camera))
        stage.viewport.setCamera(game.camera)
        mobilePanelSprite = Sprite(ImageLoader.skin("panel", true))
        // Scales the panel to the full screen width while keeping its aspect ratio. For example, a
        // 720 by 1280 region on a 1080-pixel-wide screen gets a ratio of 1.5 and is drawn 1080 by
        // 1920.
        val mobSpriteRatio = screenWidth / mobilePanelSprite.regionWidth
        mobilePanelSprite.setSize(
            screenWidth,
            mobilePanelSprite.regionHeight * mobSpriteRatio
        )
        // Pins the panel's top edge to the top of the screen. When the scaled panel is taller than
        // the screen its y goes negative and the bottom is cut off: a 1920-tall panel on a
        // 1600-tall screen sits at y -320.
        mobilePanelSprite.setPosition(
            0f,
            screenHeight - mobilePanelSprite.height
        )
        // Because the panel is exactly screen-wide, panelWidthRatio is screenWidth / 720 whatever
        // the region size, which gives 1.5 on a 1080 screen. panelHeightRatio follows the scaled
        // panel height, so the two ratios match only when the region itself is 720 by 1280.
        panelWidthRatio = mobilePanelSprite.width / 720f
        panelHeightRatio = mobilePanelSprite.height / 1280f
        val displayTex = ImageLoader.skin(displayTextureName, true)
        // The display is 567 panel units wide and scaled by its own aspect ratio. It is centred
        // horizontally, with its bottom edge 68.28% of the way up the panel. On a 1080 screen it
        // is 850.5 pixels wide, starting at x 114.75.
        val newDisplayWidth = panelWidthRatio * 567
        val displayMobSpriteRatio = newDisplayWidth / displayTex.regionWidth
        val newDisplayHeight = displayMobSpriteRatio * displayTex.regionHeight
        val displayX = (screenWidth - newDisplayWidth) * 0.5f
        val displayY =
            mobilePanelSprite.y + (mobilePanelSprite.height * 0.6828f)
        // Only the background, display and sticks go into the cache. The panel and all keys are
        // drawn through the sprite batch each frame instead.
        game.spriteCache.beginCache()
        // The background overhangs the screen by 100 pixels on every side, so no edge of it shows.
        game.spriteCache.add(
            ImageLoader.skin("bg", true),
            -100f, -100f, screenWidth + 200f, screenHeight + 200f
        )
        game.spriteCache.add(
            displayTex,
            displayX,
            displayY,
            newDisplayWidth,
            newDisplayHeight
        )
        // The two sticks sit 172 and 500 panel units from the left, 900 units up the panel. Their
        // width steps with screen width: 3 pixels up to 480, 4 up to 720, otherwise 6, so a 1080
        // screen gets 6-pixel sticks. Their height follows the stick texture's aspect ratio.
        if (addSideLines) {
            val stickTex = ImageLoader.skin("stick", false)
            val stickY = mobilePanelSprite.y + (panelHeightRatio * 900)
            val stickWidth =
                (if (screenWidth <= 480) 3 else if (screenWidth <= 720) 4 else 6).toFloat()
            val stickHeight = (stickWidth / stickTex.regionWidth) * stickTex.regionHeight
            game.spriteCache.add(
                stickTex,
                mobilePanelSprite.x + (panelWidthRatio * 172),
                stickY,
                stickWidth,
                stickHeight
            )
            game.spriteCache.add(
                stickTex,
                mobilePanelSprite.x + (panelWidthRatio * 500),
                stickY,
                stickWidth,
                stickHeight
            )
        }
        cacheId = game.spriteCache.endCache()
        // Screen-pixel area exposed to subclasses: 510 by 350 panel units, starting 110 units from
        // the left and 910 up. On a 1080-wide screen with a 720 by 1280 panel region, that is 765
        // by 525 pixels at x 165 and y panel y plus 1365.
        displayRect = Rectangle().apply {
            x = mobilePanelSprite.x + (panelWidthRatio * 110)
            y = mobilePanelSprite.y + (panelHeightRatio * 910)
            width = panelWidthRatio * 510
            height = panelHeightRatio * 350
        }
        // Height over width, compared in adjustKeys with the panel grid's 1280 / 720.
        val screenAspectRatio = screenHeight / screenWidth
        // The theme, given panelWidthRatio, returns a triple: whether the green and red keys are
        // drawn, whether the yellow key is drawn, and the digit key width in pixels.
        val themeData = game.getThemeData(panelWidthRatio)
        hasDialButtons = themeData.first
        hasYellowButtons = themeData.second
        val buttonSize = themeData.third
        // Clearing first keeps a repeated init from stacking a second set of nine keys.
        keyPadKeys.clear()
        // Loads button1 to button9 with their glow sprites. Each key is buttonSize wide and keeps
        // its texture's aspect ratio.
        for (i in 0..8) {
            val key = KeypadKey(
                ImageLoader.skin("button" + (i + 1), true),
                Sprite(ImageLoader.skin("button" + (i + 1) + "Glow", true))
            )
            key.setSize(
                buttonSize,
                (buttonSize / key.regionWidth) * key.regionHeight
            )
            keyPadKeys.add(key)
        }

        // Moves every keypad key down by the given share of the screen height
        fun shiftKeys(share: Float) {
            // onEach moves the keys in place and hands back the same list, so the reassignment
            // leaves keyPadKeys holding the same nine keys.
            keyPadKeys = keyPadKeys.onEach { it.setPosition(it.x, it.y - share * screenHeight) }
        }

        // Screens taller than the 1280 x 720 panel layout get the keypad moved down
        fun adjustKeys(aspectRatio: Float) {
            val panelAspectRatio = 1280f / 720f
            // Only screens relatively taller than 1280 / 720, about 1.778, are affected. A 1080 by
            // 2340 screen has a ratio of 2.1667, so share = 1 - 1.778 / 2.1667 ≈ 0.18 and the keys
            // drop about 420 pixels. The select, settings, nav and dial keys are placed after this
            // call and stay tied to the panel.
            if (aspectRatio > panelAspectRatio) shiftKeys(1f - panelAspectRatio / aspectRatio)
        }

        // Every theme places the grid the same way. The left column starts at or near the panel's
        // left edge, the right column sits flush right, and the middle column is centred. Each
        // lower row is a fixed spacing below the one above, and the side columns step 5 panel
        // units inward per row. Themes differ in start heights, spacing and the extra keys they
        // build.
        when (game.themeIndex) {
            // Theme 2: the middle column starts lower than the side columns (0.34 against 0.4 of
            // screen height). Only select, settings and the two nav keys are built here.
            2 -> {
                val spacing = screenHeight * 0.12f
                keyPadKeys[0].setPosition(mobilePanelSprite.x, mobilePanelSprite.y + (0.4f * screenHeight))
                keyPadKeys[3].setPosition(keyPadKeys[0].x + panelWidthRatio * 5, keyPadKeys[0].y - spacing)
                keyPadKeys[6].setPosition(keyPadKeys[0].x + panelWidthRatio * 10, keyPadKeys[3].y - spacing)
                keyPadKeys[1].setPosition((Gdx.graphics.width - buttonSize) * 0.5f, mobilePanelSprite.y + (screenHeight * 0.34f))
                keyPadKeys[4].setPosition(keyPadKeys[1].x, keyPadKeys[1].y - spacing)
                keyPadKeys[7].setPosition(keyPadKeys[1].x, keyPadKeys[4].y - spacing)
                keyPadKeys[2].setPosition(mobilePanelSprite.x + mobilePanelSprite.width - buttonSize, keyPadKeys[0].y)
                keyPadKeys[5].setPosition(keyPadKeys[2].x - panelWidthRatio * 5, keyPadKeys[3].y)
                keyPadKeys[8].setPosition(keyPadKeys[2].x - panelWidthRatio * 10, keyPadKeys[6].y)
                adjustKeys(screenAspectRatio)

                // Select and settings share one size and one x position, 266 units in, stacked at
                // 61% and 48% of the panel height. Nav down sits on the left at 70 units and nav
                // up on the right at 435, both at 55%.
                val selectKeySize = 180 * panelWidthRatio
                keyPadSelect = KeypadKey(
                    ImageLoader.skin("selectButton", true),
                    Sprite(ImageLoader.skin("selectButtonGlow", true))
                ).apply {
                    setSize(selectKeySize, (selectKeySize / regionWidth) * regionHeight)
                    setPosition(mobilePanelSprite.x + (266 * panelWidthRatio), mobilePanelSprite.y + (0.61f * mobilePanelSprite.height))
                }
                keyPadSettings = KeypadKey(
                    ImageLoader.skin("settingsButton", true),
                    Sprite(ImageLoader.skin("settingsButtonGlow", true))
                ).apply {
                    setSize(selectKeySize, (selectKeySize / regionWidth) * regionHeight)
                    setPosition(mobilePanelSprite.x + (266 * panelWidthRatio), mobilePanelSprite.y + (0.48f * mobilePanelSprite.height))
                }
                val navKeySize = 210 * panelWidthRatio
                keyPadNavDown = KeypadKey(
                    ImageLoader.skin("navButtonDown", true),
                    Sprite(ImageLoader.skin("navButtonDownGlow", true))
                ).apply {
                    setSize(navKeySize, (navKeySize / regionWidth) * regionHeight)
                    setPosition(mobilePanelSprite.x + (70 * panelWidthRatio), mobilePanelSprite.y + (0.55f * mobilePanelSprite.height))
                }
                keyPadNavUp = KeypadKey(
                    ImageLoader.skin("navButtonUp", true),
                    Sprite(ImageLoader.skin("navButtonUpGlow", true))
                ).apply {
                    setSize(navKeySize, (navKeySize / regionWidth) * regionHeight)
                    setPosition(mobilePanelSprite.x + (435 * panelWidthRatio), mobilePanelSprite.y + (0.55f * mobilePanelSprite.height))
                }
            }
            // Theme 3: the grid starts lower (0.34 and 0.3 of screen height), and green and red
            // keys are added below the nav keys, with no yellow key.
            3 -> {
                val spacing = screenHeight * 0.12f
                keyPadKeys[0].setPosition(mobilePanelSprite.x, mobilePanelSprite.y + (0.34f * screenHeight))
                keyPadKeys[3].setPosition(keyPadKeys[0].x + panelWidthRatio * 5, keyPadKeys[0].y - spacing)
                keyPadKeys[6].setPosition(keyPadKeys[0].x + panelWidthRatio * 10, keyPadKeys[3].y - spacing)
                keyPadKeys[1].setPosition((Gdx.graphics.width - buttonSize) * 0.5f, mobilePanelSprite.y + (screenHeight * 0.3f))
                keyPadKeys[4].setPosition(keyPadKeys[1].x, keyPadKeys[1].y - spacing)
                keyPadKeys[7].setPosition(keyPadKeys[1].x, keyPadKeys[4].y - spacing)
                keyPadKeys[2].setPosition(mobilePanelSprite.x + mobilePanelSprite.width - buttonSize, keyPadKeys[0].y)
                keyPadKeys[5].setPosition(keyPadKeys[2].x - panelWidthRatio * 5, keyPadKeys[3].y)
                keyPadKeys[8].setPosition(keyPadKeys[2].x - panelWidthRatio * 10, keyPadKeys[6].y)
                adjustKeys(screenAspectRatio)

                val selectKeySize = 200 * panelWidthRatio
                keyPadSelect = KeypadKey(
                    ImageLoader.skin("selectButton", true),
                    Sprite(ImageLoader.skin("selectButtonGlow", true))
                ).apply {
                    setSize(selectKeySize, (selectKeySize / regionWidth) * regionHeight)
                    setPosition(mobilePanelSprite.x + (250 * panelWidthRatio), mobilePanelSprite.y + (0.59f * mobilePanelSprite.height))
                }
                // Settings is wider than select here and centred horizontally on the panel.
                val settingsKeySize = 240 * panelWidthRatio
                keyPadSettings = KeypadKey(
                    ImageLoader.skin("settingsButton", true),
                    Sprite(ImageLoader.skin("settingsButtonGlow", true))
                ).apply {
                    setSize(settingsKeySize, (settingsKeySize / regionWidth) * regionHeight)
                    setPosition(mobilePanelSprite.x +
                        ((mobilePanelSprite.width - settingsKeySize) * 0.5f), mobilePanelSprite.y + (0.47f * mobilePanelSprite.height))
                }
                val navKeySize = 210 * panelWidthRatio
                keyPadNavDown = KeypadKey(
                    ImageLoader.skin("navButtonDown", true),
                    Sprite(ImageLoader.skin("navButtonDownGlow", true))
                ).apply {
                    setSize(navKeySize, (navKeySize / regionWidth) * regionHeight)
                    setPosition(mobilePanelSprite.x + (28 * panelWidthRatio), mobilePanelSprite.y + (0.53f * mobilePanelSprite.height))
                }
                keyPadNavUp = KeypadKey(
                    ImageLoader.skin("navButtonUp", true),
                    Sprite(ImageLoader.skin("navButtonUpGlow", true))
                ).apply {
                    setSize(navKeySize, (navKeySize / regionWidth) * regionHeight)
                    setPosition(mobilePanelSprite.x + (488 * panelWidthRatio), mobilePanelSprite.y + (0.53f * mobilePanelSprite.height))
                }
                // Green and red reuse the nav key size and sit at 45% of the panel height, near
                // the left and right edges.
                keyPadGreen = KeypadKey(
                    ImageLoader.skin("greenButton", true),
                    Sprite(ImageLoader.skin("greenButtonGlow", true))
                ).apply {
                    setSize(navKeySize, (navKeySize / regionWidth) * regionHeight)
                    setPosition(mobilePanelSprite.x + (40 * panelWidthRatio), mobilePanelSprite.y + (0.45f * mobilePanelSprite.height))
                }
                keyPadRed = KeypadKey(
                    ImageLoader.skin("redButton", true),
                    Sprite(ImageLoader.skin("redButtonGlow", true))
                ).apply {
                    setSize(navKeySize, (navKeySize / regionWidth) * regionHeight)
                    setPosition(mobilePanelSprite.x + (476 * panelWidthRatio), mobilePanelSprite.y + (0.45f * mobilePanelSprite.height))
                }
            }
            // Theme 4 has the tightest grid, with spacing of 10% of screen height and side columns
            // inset 20 units. It is the only branch that builds all seven extra keys, including
            // yellow.
            4 -> {
                val spacing = screenHeight * 0.1f
                keyPadKeys[0].setPosition(mobilePanelSprite.x + panelWidthRatio * 20, mobilePanelSprite.y + (0.3f * screenHeight))
                keyPadKeys[3].setPosition(keyPadKeys[0].x + panelWidthRatio * 5, keyPadKeys[0].y - spacing)
                keyPadKeys[6].setPosition(keyPadKeys[0].x + panelWidthRatio * 10, keyPadKeys[3].y - spacing)
                keyPadKeys[1].setPosition((screenWidth - buttonSize) * 0.5f, mobilePanelSprite.y + (screenHeight * 0.28f))
                keyPadKeys[4].setPosition(keyPadKeys[1].x, keyPadKeys[1].y - spacing)
                keyPadKeys[7].setPosition(keyPadKeys[1].x, keyPadKeys[4].y - spacing)
                keyPadKeys[2].setPosition(mobilePanelSprite.x + mobilePanelSprite.width - buttonSize - (20 * panelWidthRatio), keyPadKeys[0].y)
                keyPadKeys[5].setPosition(keyPadKeys[2].x - panelWidthRatio * 5, keyPadKeys[3].y)
                keyPadKeys[8].setPosition(keyPadKeys[2].x - panelWidthRatio * 10, keyPadKeys[6].y)
                adjustKeys(screenAspectRatio)

                val selectKeyWidth = 200 * panelWidthRatio
                keyPadSelect = KeypadKey(
                    ImageLoader.skin("selectButton", true),
                    Sprite(ImageLoader.skin("selectButtonGlow", true))
                ).apply {
                    setSize(selectKeyWidth, (selectKeyWidth / regionWidth) * regionHeight)
                    setPosition(mobilePanelSprite.x + (mobilePanelSprite.width - selectKeyWidth) * 0.5f, mobilePanelSprite.y + (0.585f * mobilePanelSprite.height))
                }
                // The nav keys are centred, with nav down placed 0.655 of nav up's height below
                // it. Nav up must therefore be built first, or the !! reads of keyPadNavUp would
                // throw.
                val navKeySize = 180 * panelWidthRatio
                keyPadNavUp = KeypadKey(
                    ImageLoader.skin("navButtonUp", true),
                    Sprite(ImageLoader.skin("navButtonUpGlow", true))
                ).apply {
                    setSize(navKeySize, (navKeySize / regionWidth) * regionHeight)
                    setPosition(mobilePanelSprite.x + (mobilePanelSprite.width - navKeySize) * 0.5f, mobilePanelSprite.y + (0.475f * mobilePanelSprite.height))
                }
                keyPadNavDown = KeypadKey(
                    ImageLoader.skin("navButtonDown", true),
                    Sprite(ImageLoader.skin("navButtonDownGlow", true))
                ).apply {
                    setSize(navKeySize, (navKeySize / regionWidth) * regionHeight)
                    setPosition(keyPadNavUp!!.x, keyPadNavUp!!.y - (keyPadNavUp!!.height * 0.655f))
                }
                val settingsKeySize = 220 * panelWidthRatio
                keyPadSettings = KeypadKey(
                    ImageLoader.skin("settingsButton", true),
                    Sprite(ImageLoader.skin("settingsButtonGlow", true))
                ).apply {
                    setSize(settingsKeySize, (settingsKeySize / regionWidth) * regionHeight)
                    setPosition(mobilePanelSprite.x + mobilePanelSprite.width * 0.05f, mobilePanelSprite.y + (0.475f * mobilePanelSprite.height))
                }
                val dialKeySize = 220 * panelWidthRatio
                keyPadGreen = KeypadKey(
                    ImageLoader.skin("greenButton", true),
                    Sprite(ImageLoader.skin("greenButtonGlow", true))
                ).apply {
                    setSize(dialKeySize, (dialKeySize / regionWidth) * regionHeight)
                    setPosition(mobilePanelSprite.x + (60 * panelWidthRatio), mobilePanelSprite.y + (0.4f * mobilePanelSprite.height))
                }
                // Red takes green's y and yellow takes settings' y, so green and settings must be
                // assigned before these blocks run.
                keyPadRed = KeypadKey(
                    ImageLoader.skin("redButton", true),
                    Sprite(ImageLoader.skin("redButtonGlow", true))
                ).apply {
                    setSize(dialKeySize, (dialKeySize / regionWidth) * regionHeight)
                    setPosition(mobilePanelSprite.x + (446 * panelWidthRatio), keyPadGreen!!.y)
                }
                keyPadYellow = KeypadKey(
                    ImageLoader.skin("yellowButton", true),
                    Sprite(ImageLoader.skin("yellowButtonGlow", true))
                ).apply {
                    setSize(dialKeySize, (dialKeySize / regionWidth) * regionHeight)
                    setPosition(mobilePanelSprite.x + (476 * panelWidthRatio), keyPadSettings!!.y)
                }
            }
            // Theme 5: all three columns start on the same row, 0.32 of screen height. Select is
            // centred with settings at its left at the same height, and the nav pair sits at the
            // right edge, with nav down 0.7 of nav up's height below it.
            5 -> {
                val spacing = screenHeight * 0.12f
                keyPadKeys[0].setPosition(mobilePanelSprite.x, mobilePanelSprite.y + (0.32f * screenHeight))
                keyPadKeys[3].setPosition(keyPadKeys[0].x + panelWidthRatio * 5, keyPadKeys[0].y - spacing)
                keyPadKeys[6].setPosition(keyPadKeys[0].x + panelWidthRatio * 10, keyPadKeys[3].y - spacing)
                keyPadKeys[1].setPosition((Gdx.graphics.width - buttonSize) * 0.5f, keyPadKeys[0].y)
                keyPadKeys[4].setPosition(keyPadKeys[1].x, keyPadKeys[1].y - spacing)
                keyPadKeys[7].setPosition(keyPadKeys[1].x, keyPadKeys[4].y - spacing)
                keyPadKeys[2].setPosition(mobilePanelSprite.x + mobilePanelSprite.width - buttonSize, keyPadKeys[0].y)
                keyPadKeys[5].setPosition(keyPadKeys[2].x - panelWidthRatio * 5, keyPadKeys[3].y)
                keyPadKeys[8].setPosition(keyPadKeys[2].x - panelWidthRatio * 10, keyPadKeys[6].y)
                adjustKeys(screenAspectRatio)

                val selectKeySize = 240 * panelWidthRatio
                keyPadSelect = KeypadKey(
                    ImageLoader.skin("selectButton", true),
                    Sprite(ImageLoader.skin("selectButtonGlow", true))
                ).apply {
                    setSize(selectKeySize, (selectKeySize / regionWidth) * regionHeight)
                    setPosition(mobilePanelSprite.x +
                        ((mobilePanelSprite.width - selectKeySize) * 0.5f), mobilePanelSprite.y + (0.51f * mobilePanelSprite.height))
                }
                val settingsButtonSize = 240 * panelWidthRatio
                keyPadSettings = KeypadKey(
                    ImageLoader.skin("settingsButton", true),
                    Sprite(ImageLoader.skin("settingsButtonGlow", true))
                ).apply {
                    setSize(settingsButtonSize, (settingsButtonSize / regionWidth) * regionHeight)
                    setPosition(mobilePanelSprite.x + (15 * panelWidthRatio), mobilePanelSprite.y + (0.51f * mobilePanelSprite.height))
                }
                val navButtonSize = 180 * panelWidthRatio
                keyPadNavUp = KeypadKey(
                    ImageLoader.skin("navButtonUp", true),
                    Sprite(ImageLoader.skin("navButtonUpGlow", true))
                ).apply {
                    setSize(navButtonSize, (navButtonSize / regionWidth) * regionHeight)
                    setPosition(mobilePanelSprite.x + mobilePanelSprite.width - navButtonSize - (20 * panelWidthRatio), mobilePanelSprite.y + (0.54f * mobilePanelSprite.height))
                }
                keyPadNavDown = KeypadKey(
                    ImageLoader.skin("navButtonDown", true),
                    Sprite(ImageLoader.skin("navButtonDownGlow", true))
                ).apply {
                    setSize(navButtonSize, (navButtonSize / regionWidth) * regionHeight)
                    setPosition(keyPadNavUp!!.x, keyPadNavUp!!.y - (keyPadNavUp!!.height * 0.7f))
                }
            }
            else -> {
                // Every other theme index, including 0 and 1: spacing is 0.12734 of screen height,
                // with the side columns starting at 0.4469 and the middle at 0.42.
                val spacing = screenHeight * 0.12734f
                keyPadKeys[0].setPosition(
                    mobilePanelSprite.x, mobilePanelSprite.y + (0.4469f * screenHeight)
                )
                keyPadKeys[3]
                    .setPosition(keyPadKeys[0].x + panelWidthRatio * 5, keyPadKeys[0].y - spacing)
                keyPadKeys[6]
                    .setPosition(keyPadKeys[0].x + panelWidthRatio * 10, keyPadKeys[3].y - spacing)
                keyPadKeys[1].setPosition((screenWidth - buttonSize) * 0.5f, mobilePanelSprite.y + (screenHeight * 0.42f))
                keyPadKeys[4].setPosition(keyPadKeys[1].x, keyPadKeys[1].y - spacing)
                keyPadKeys[7]
                    .setPosition(keyPadKeys[1].x, keyPadKeys[4].y - spacing)
                keyPadKeys[2].setPosition(
                    mobilePanelSprite.x + mobilePanelSprite.width - buttonSize, keyPadKeys[0].y
                )
                keyPadKeys[5]
                    .setPosition(keyPadKeys[2].x - panelWidthRatio * 5, keyPadKeys[3].y)
                keyPadKeys[8]
                    .setPosition(keyPadKeys[2].x - panelWidthRatio * 10, keyPadKeys[6].y)
                adjustKeys(screenAspectRatio)

                // The classic panels have these keys drawn in, so only their glow is shown
                val selectKeySize = 300 * panelWidthRatio
                keyPadSelect = KeypadKey(
                    ImageLoader.skin("selectButtonGlow", true),
                    Sprite(ImageLoader.skin("selectButtonGlow", true))
                ).apply {
                    hide()
                    setSize(selectKeySize, (selectKeySize / regionWidth) * regionHeight)
                    setPosition(mobilePanelSprite.x + (210 * panelWidthRatio), mobilePanelSprite.y + (0.638f * mobilePanelSprite.height))
                }
                val settingsKeySize = 155 * panelWidthRatio
                keyPadSettings = KeypadKey(
                    ImageLoader.skin("settingsButtonGlow", true),
                    Sprite(ImageLoader.skin("settingsButtonGlow", true))
                ).apply {
                    hide()
                    setSize(settingsKeySize, (settingsKeySize / regionWidth) * regionHeight)
                    setPosition(mobilePanelSprite.x + (85 * panelWidthRatio), mobilePanelSprite.y + (0.583f * mobilePanelSprite.height))
                }
                // Nav down and nav up get the same rectangle, 236 units wide at 400 units in.
                // touchDown tells them apart by which half of nav up was hit.
                val navButtonSize = 236 * panelWidthRatio
                keyPadNavDown = KeypadKey(
                    ImageLoader.skin("navButtonDownGlow", true),
                    Sprite(ImageLoader.skin("navButtonDownGlow", true))
                ).apply {
                    hide()
                    setSize(navButtonSize, (navButtonSize / regionWidth) * regionHeight)
                    setPosition(
                        mobilePanelSprite.x + (panelWidthRatio * 400),
                        mobilePanelSprite.y + (0.55f * mobilePanelSprite.height)
                    )
                }
                keyPadNavUp = KeypadKey(
                    ImageLoader.skin("navButtonUpGlow", true),
                    Sprite(ImageLoader.skin("navButtonUpGlow", true))
                ).apply {
                    hide()
                    setSize(navButtonSize, (navButtonSize / regionWidth) * regionHeight)
                    setPosition(
                        mobilePanelSprite.x + (panelWidthRatio * 400),
                        mobilePanelSprite.y + (0.55f * mobilePanelSprite.height)
                    )
                }
            }
        }
    }

    override fun update(dt: Float) {
        // playLoop runs before any drawing, so state it changes shows up in the same frame.
        playLoop(dt)
        // A playLoop that switched screens has destroyed this one: there is nothing left to draw.
        if (destroyed) return
        Gdx.gl.glClearColor(255f, 255f, 255f, 0f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        // The camera's combined matrix goes to both the batch and the cache each frame, so they
        // draw in the same coordinates as the stage, whose viewport uses this camera.
        game.camera.update()
        game.spriteBatch.projectionMatrix = game.camera.combined
        game.spriteCache.projectionMatrix = game.camera.combined
        game.spriteCache.begin()
        game.spriteCache.draw(cacheId)
        game.spriteCache.end()
        // An exception from stage.draw is printed and swallowed, so the panel and keys still draw
        // this frame.
        try {
            stage.draw()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The panel is drawn after the cache and the stage, so it lies over them. The nine digit
        // keys come next, then the optional keys, each skipped when null.
        game.spriteBatch.begin()
        mobilePanelSprite.draw(game.spriteBatch)
        for (keypadKey in keyPadKeys) {
            keypadKey.draw(game.spriteBatch)
        }
        if (keyPadSelect != null) keyPadSelect!!.draw(game.spriteBatch)
        if (keyPadSettings != null) keyPadSettings!!.draw(game.spriteBatch)
        if (keyPadNavUp != null) keyPadNavUp!!.draw(game.spriteBatch)
        if (keyPadNavDown != null) keyPadNavDown!!.draw(game.spriteBatch)
        // A dial key is drawn only when both its theme flag is set and the key was built.
        if (hasDialButtons) {
            if (keyPadGreen != null) keyPadGreen!!.draw(game.spriteBatch)
            if (keyPadRed != null) keyPadRed!!.draw(game.spriteBatch)
        }
        if (hasYellowButtons) {
            if (keyPadYellow != null) keyPadYellow!!.draw(game.spriteBatch)
        }
        game.spriteBatch.end()
        draw(dt) // Override and use this method for adding custom drawables/other operations
    }

    /**
     * Frees the stage and the boot sound, which has long ended by the time a screen is left. The
     * key sound is kept: freeing it would cut off the click of the press that switched screens.
     */
    override fun destroy() {
        // Set before disposing, so update, which checks it right after playLoop, never draws with
        // the disposed stage.
        destroyed = true
        stage.dispose()
        bootSound.dispose()
    }

    /**
     * Empty hook run last in update, after the sprite batch has ended, so what an override draws
     * lands over the panel and keys.
     */
    open fun draw(dt: Float) {

    }

    /**
     * Runs at the start of every update; the base version only advances the stage's actors.
     */
    open fun playLoop(dt: Float) {
        stage.act()
    }

    /**
     * Records the press in the first slot when that slot is free, otherwise in the second.
     * touchDown only calls this while a slot is free. For example, finger 0 on Key5 fills slot one
     * and finger 1 on Select fills slot two; a third finger is ignored until one of them lifts.
     */
    open fun keyPressed(pointer: Int, keyType: KeyType) {
        if (firstPointer == -1) {
            firstPointer = pointer
            pressedKey1Type = keyType
        } else {
            secondPointer = pointer
            pressedKey2Type = keyType
        }
    }

    /**
     * Calls touchReleased on the key matching the type. Digit types use their index into
     * keyPadKeys, absent optional keys are skipped, and None or any other type does nothing.
     */
    open fun keyReleased(keyType: KeyType) {
        when (keyType) {
            KeyType.Key1, KeyType.Key2, KeyType.Key3,
            KeyType.Key4, KeyType.Key5, KeyType.Key6,
            KeyType.Key7, KeyType.Key8, KeyType.Key9 -> keyPadKeys[keyType.index].touchReleased()
            KeyType.Select -> if (keyPadSelect != null) keyPadSelect!!.touchReleased()
            KeyType.Settings -> if (keyPadSettings != null) keyPadSettings!!.touchReleased()
            KeyType.NavDown -> if (keyPadNavDown != null) keyPadNavDown!!.touchReleased()
            KeyType.NavUp -> if (keyPadNavUp != null) keyPadNavUp!!.touchReleased()
            KeyType.DialGreen -> if (keyPadGreen != null) keyPadGreen!!.touchReleased()
            KeyType.DialYellow -> if (keyPadYellow != null) keyPadYellow!!.touchReleased()
            KeyType.DialRed -> if (keyPadRed != null) keyPadRed!!.touchReleased()
            else -> {
            }
        }
    }

    /** -1, as for a sound that could not play, while the sound is off. */
    private fun playButtonPressSound(): Long {
        return if (GameData.isSoundOn) soundButtonPress.play() else -1
    }

    /**
     * Plays at half volume only when sound is on, but asks the listener for a strong vibration
     * whenever a listener is set, whatever the sound setting.
     */
    fun playBootSound() {
        if (GameData.isSoundOn) {
            bootSound.play(0.5f)
        }
        game.listener?.vibrateStrong()
    }

    /**
     * Matches the lifted pointer against the two slots, releases that slot's key and frees the
     * slot. A pointer held in neither slot, such as one whose touch hit no key, changes nothing.
     * Returns false in every case.
     */
    override fun touchUp(x: Int, y: Int, pointer: Int, button: Int): Boolean {
        if (pointer == firstPointer) {
            keyReleased(pressedKey1Type)
            firstPointer = -1
            pressedKey1Type = KeyType.None
        } else if (pointer == secondPointer) {
            keyReleased(pressedKey2Type)
            secondPointer = -1
            pressedKey2Type = KeyType.None
        }
        return false
    }

    /**
     * Dragging is ignored: a press stays on its key until the finger lifts, wherever the finger
     * moves.
     */
    override fun touchDragged(x: Int, y: Int, pointer: Int): Boolean {
        return false
    }

    override fun touchDown(x: Int, y: Int, pointer: Int, button: Int): Boolean {
        // Hit testing happens only while at least one pointer slot is free.
        if (firstPointer == -1 || secondPointer == -1) {
            // Touch y counts down from the top while drawing y counts up from the bottom, so y is
            // flipped before hit testing.
            val touchPoint = Vector2(x.toFloat(), (Gdx.graphics.height - y).toFloat())
            var index = 0
            // Walks KeyType.keys in step with keyPadKeys, so the n-th digit type must match the
            // n-th key. The first key hit wins and ends the method.
            for (keyType in KeyType.keys) {
                if (keyPadKeys[index].touched(touchPoint)) {
                    keyPadKeys[index].touchedDown()
                    playButtonPressSound()
                    keyPressed(pointer, keyType)
                    return false
                }
                index++
            }
            // The optional keys are tested in a fixed order: select, settings, red, green, yellow,
            // then the nav keys. Where two overlap, the earlier one takes the touch. Settings also
            // notifies the listener.
            if (keyPadSelect != null && keyPadSelect!!.touched(touchPoint)) {
                if (keyPadSelect != null) keyPadSelect!!.touchedDown()
                playButtonPressSound()
                keyPressed(pointer, KeyType.Select)
            } else if (keyPadSettings != null && keyPadSettings!!.touched(touchPoint)) {
                if (keyPadSettings != null) keyPadSettings!!.touchedDown()
                playButtonPressSound()
                keyPressed(pointer, KeyType.Settings)
                game.listener?.settingsButtonPressed()
            } else if (keyPadRed != null && keyPadRed!!.touched(touchPoint)) {
                if (keyPadRed != null) keyPadRed!!.touchedDown()
                playButtonPressSound()
                keyPressed(pointer, KeyType.DialRed)
            } else if (keyPadGreen != null && keyPadGreen!!.touched(touchPoint)) {
                if (keyPadGreen != null) keyPadGreen!!.touchedDown()
                playButtonPressSound()
                keyPressed(pointer, KeyType.DialGreen)
            } else if (keyPadYellow != null && keyPadYellow!!.touched(touchPoint)) {
                if (keyPadYellow != null) keyPadYellow!!.touchedDown()
                playButtonPressSound()
                keyPressed(pointer, KeyType.DialYellow)
            } else if (game.themeIndex == 0 || game.themeIndex == 1) {
                // Classic themes share one nav key: its halves act as up and down
                if (keyPadNavUp != null && keyPadNavUp!!.isBottomHalfTouched(touchPoint)) {
                    if (keyPadNavDown != null) keyPadNavDown!!.touchedDown()
                    playButtonPressSound()
                    keyPressed(pointer, KeyType.NavDown)
                } else if (keyPadNavUp != null && keyPadNavUp!!.isTopHalfTouched(touchPoint)) {
                    if (keyPadNavUp != null) keyPadNavUp!!.touchedDown()
                    playButtonPressSound()
                    keyPressed(pointer, KeyType.NavUp)
                }
            } else if (keyPadNavUp != null && keyPadNavUp!!.touched(touchPoint)) {
                if (keyPadNavUp != null) keyPadNavUp!!.touchedDown()
                playButtonPressSound()
                keyPressed(pointer, KeyType.NavUp)
            } else if (keyPadNavDown != null && keyPadNavDown!!.touched(touchPoint)) {
                if (keyPadNavDown != null) keyPadNavDown!!.touchedDown()
                playButtonPressSound()
                keyPressed(pointer, KeyType.NavDown)
            }
        }
        // Returns false whether or not a key was hit.
        return false
    }
}
