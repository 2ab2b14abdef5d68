/*
 * Runs the phone-style front end: a timed boot sequence, a home screen with a clock and an
 * optional wallpaper, and a tree of four-row menus that start games or change GameData settings.
 * init derives every sprite and text position from mobilePanelSprite and the panel ratios, loads
 * fonts sized for the screen width, and rebuilds the menu for the current GameData.menuType.
 * playLoop advances the timers, while draw both renders and moves the boot phases along, so
 * BootSequence turns into BootAnimation and then Home only as frames are drawn. keyPressed moves
 * the selector, pages menus longer than four entries through firstMenuIndex, and on Select either
 * switches menus with setMenus then setMenuStrings, flips a setting, or hands over to another
 * screen. GameData.menuType is the shared state that decides both what draw shows and how keys are
 * read.
 */
package com.sylanix.apps.classic.snakes.screen

import com.badlogic.gdx.Files
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Animation
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.Rectangle
import com.sylanix.apps.classic.snakes.KeyType
import com.sylanix.apps.classic.snakes.MenuType
import com.sylanix.apps.classic.snakes.actors.MenuSprite
import com.sylanix.apps.classic.snakes.data.GameData
import com.sylanix.apps.classic.snakes.game.MainGame
import com.sylanix.apps.classic.snakes.utils.ImageLoader
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Uses MainScreen for mobilePanelSprite, panelWidthRatio, panelHeightRatio and the lifecycle hooks
 * below; every override here except welcomeMessageByPlayer calls super before doing its own work.
 */
class MenuScreen(game: MainGame) : MainScreen(game, "displayPlain", false) {

    /**
     * Ten frames, hand1 to hand10, built in init and shown only during the BootAnimation phase.
     */
    private lateinit var bootAnimation: Animation<TextureRegion>
    /**
     * All four fonts are assigned together by loadFonts and released in destroy; since they are
     * lateinit, touching any of them before init throws UninitializedPropertyAccessException.
     */
    private lateinit var largeFont: BitmapFont
    private lateinit var mediumFont: BitmapFont
    private lateinit var smallFont: BitmapFont
    private lateinit var menuFont: BitmapFont
    /**
     * Set to the 12-hour "h:mm a" pattern in init; used both for the first clock text and for each
     * refresh in playLoop.
     */
    private lateinit var dateFormat: SimpleDateFormat
    private lateinit var wallpaper: Sprite
    private lateinit var mobileTower: Sprite
    private lateinit var mobileBattery: Sprite
    /**
     * This code treats navIndex as the highlighted row, from 0 at the top to 3 at the bottom; row
     * positions are relative to the current page, not indexes into menus.
     */
    private lateinit var menuSelector: MenuSprite

    /**
     * When false, wallpaper is never assigned, so every use of wallpaper has to stay behind this
     * flag.
     */
    private var showWallpaper = false
    /**
     * Index in menus of the entry shown on the top row; this code only ever sets it to 0 (first
     * page) or 4 (second page).
     */
    private var firstMenuIndex = 0

    /**
     * Seconds spent in the current boot phase; draw resets it to 0 at each phase change, so each
     * phase is timed from its own start.
     */
    private var stateTime = 0f
    /**
     * Time accumulated since the clock text was last formatted; playLoop clears it on each
     * refresh.
     */
    private var lastDelta = 0f
    /**
     * The text coordinates below are computed once in init from the screen and panel sizes and are
     * not updated on resize.
     */
    private var titleStringX = 0f
    private var titleStringY = 0f
    private var playStringX = 0f
    private var playStringY = 0f
    private var dateStringX = 0f
    private var dateStringY = 0f
    private var bootStringX = 0f
    private var bootStringY = 0f
    private var menuStringX = 0f
    private var menu1StringY = 0f
    private var menu2StringY = 0f
    private var menu3StringY = 0f
    private var menu4StringY = 0f

    /**
     * Starts as the game's welcome text and is replaced by welcomeMessageByPlayer when a non-null
     * message arrives.
     */
    private var titleString = game.welcomeString
    private var playString = "Play"
    private var dateString = ""
    private var bootString = ""
    /**
     * Text of the four visible rows; setMenuStrings fills them from menus, and the options
     * branches of keyPressed overwrite single rows in place.
     */
    private var menu1String = ""
    private var menu2String = ""
    private var menu3String = ""
    private var menu4String = ""
    /**
     * Full entry list for the current menu, rebuilt by setMenus; the four row strings are a window
     * into it starting at firstMenuIndex.
     */
    private val menus = mutableListOf<String>()
    /**
     * Holds the shared Rectangle.tmp only until init assigns a dedicated Rectangle.
     */
    private var bootAnimBounds = Rectangle.tmp

    /**
     * Must run before any draw or key handling, as it assigns every lateinit field and the first
     * menu state.
     */
    override fun init() {
        super.init()
        dateFormat = SimpleDateFormat("h:mm a")

        mobileBattery = Sprite(ImageLoader.skin("batterySignal", false))
        // Size and offset are scaled by the panel ratios, so the icon keeps its place on the panel
        // at any resolution; the tower icon below uses the same scheme.
        mobileBattery.setSize(panelWidthRatio * 23.5f, panelHeightRatio * 305f)
        mobileBattery.setPosition(
            mobilePanelSprite.x + (panelWidthRatio * 595f),
            mobilePanelSprite.y + (panelHeightRatio * 920f)
        )

        mobileTower = Sprite(ImageLoader.skin("towerSignal", false))
        mobileTower.setSize(panelWidthRatio * 30.5f, panelHeightRatio * 305f)
        mobileTower.setPosition(
            mobilePanelSprite.x + (panelWidthRatio * 115f),
            mobilePanelSprite.y + (panelHeightRatio * 920f)
        )

        // The selector is built from four skin regions, nav1 to nav4, and is placed at the top of
        // the menu area.
        menuSelector = MenuSprite(
            ImageLoader.skin("nav1", false),
            ImageLoader.skin("nav2", false),
            ImageLoader.skin("nav3", false),
            ImageLoader.skin("nav4", false)
        )

        menuSelector.setSize(panelWidthRatio * 40f, panelHeightRatio * 320f)
        menuSelector.setPosition(
            mobilePanelSprite.x + (panelWidthRatio * 570f),
            mobilePanelSprite.y + (panelHeightRatio * 925f)
        )

        // Starts the cursor on the top row; setMenuStrings below resets it again anyway.
        menuSelector.navIndex = 0

        // A wallpaperIndex of 0 or less means no wallpaper; any positive value n loads the skin
        // region "wall" followed by n.
        if (game.wallpaperIndex > 0) {
            showWallpaper = true
            wallpaper = Sprite(
                ImageLoader.skin(
                    "wall${game.wallpaperIndex}",
                    false
                )
            )
            // Square of a quarter of the panel width, centred across the panel: with a panel 800
            // wide the side is 200 and x is panel x plus (800 - 200) * 0.5 = 300.
            val width = mobilePanelSprite.width * 0.25f
            wallpaper.setSize(width, width)
            wallpaper.setPosition(
                mobilePanelSprite.x + ((mobilePanelSprite.width - width) * 0.5f),
                mobilePanelSprite.y + (panelHeightRatio * 980f)
            )
        } else {
            showWallpaper = false
        }

        // Fonts must exist before the GlyphLayout measurements below, which depend on them.
        initBitmapFonts()

        // One layout is reused for every measurement; each setText replaces the previous width.
        val glLayout = GlyphLayout()

        glLayout.setText(largeFont, titleString)
        // Centred across the full screen width: on a 1080-pixel screen with text 400 wide, x =
        // (1080 - 400) * 0.5 = 340.
        titleStringX = (Gdx.graphics.width - glLayout.width) * 0.5f
        // The title sits higher when a wallpaper is shown, which keeps it apart from the wallpaper
        // image placed lower on the panel.
        titleStringY = mobilePanelSprite.y + if (showWallpaper) {
            panelHeightRatio * 1200f
        } else {
            panelHeightRatio * 1150f
        }

        glLayout.setText(mediumFont, playString)
        playStringX = (Gdx.graphics.width - glLayout.width) * 0.5f
        playStringY = mobilePanelSprite.y + (panelHeightRatio * 940f)

        // The clock text is not measured; it sits at a fixed panel offset, so its width changing
        // between times like "9:05 AM" and "12:59 PM" does not move its start.
        dateStringX = mobilePanelSprite.x + (panelWidthRatio * 480f)
        dateStringY = mobilePanelSprite.y + (panelHeightRatio * 1250f)

        // All four rows share one x, and each row sits 80 panel-height units below the one above:
        // 1225, 1145, 1065, 985.
        menuStringX = mobilePanelSprite.x + (panelWidthRatio * 128f)
        menu1StringY = mobilePanelSprite.y + (panelHeightRatio * 1225f)
        menu2StringY = mobilePanelSprite.y + (panelHeightRatio * 1145f)
        menu3StringY = mobilePanelSprite.y + (panelHeightRatio * 1065f)
        menu4StringY = mobilePanelSprite.y + (panelHeightRatio * 985f)

        // The first clock text is set here; playLoop keeps it current afterwards.
        dateString = dateFormat.format(Date())

        bootString = "LOADING..."
        glLayout.setText(menuFont, bootString)
        bootStringX = (mobilePanelSprite.width - glLayout.width) * 0.5f
        bootStringY = mobilePanelSprite.y + (panelHeightRatio * 1120f)

        // Rebuilds the menu stored in GameData.menuType, so coming back from a game screen lands
        // on the menu that launched it; setMenus resets firstMenuIndex and setMenuStrings resets
        // the cursor.
        setMenus(GameData.menuType)
        setMenuStrings()

        // Loads frames hand1 through hand10 in order; the loop range fixes the frame count at ten.
        val bootAnimationList = mutableListOf<TextureRegion>()
        for (i in 1..10) {
            bootAnimationList.add(ImageLoader.skin("hand$i", false))
        }

        // Ten frames at 0.175 s each give 1.75 s of animation; with the default NORMAL play mode,
        // getKeyFrame returns the last frame for any later time, so it holds that frame until the
        // 2 s phase ends.
        bootAnimation = Animation(0.175f, *bootAnimationList.toTypedArray())

        stateTime = 0f
        // Drawing area for the animation frames; each frame is stretched to this size.
        bootAnimBounds = Rectangle(
            mobilePanelSprite.x + (panelWidthRatio * 90f),
            mobilePanelSprite.y + (panelHeightRatio * 930f),
            panelWidthRatio * 550f,
            panelHeightRatio * 320f
        )
    }

    /**
     * Advances the clock and the boot timer; phase changes themselves happen in draw.
     */
    override fun playLoop(dt: Float) {
        super.playLoop(dt)
        lastDelta += dt
        // Refreshes the clock text once 60 seconds of dt have built up, for example after 3600
        // frames at a dt of 1/60; the timer restarts from 0, so refreshes are spaced by elapsed
        // time, not aligned to minute boundaries.
        if (lastDelta >= 60f) {
            lastDelta = 0f
            dateString = dateFormat.format(Date())
        }
        // Keeps counting in every menu state, but only the two boot phases read it.
        stateTime += dt
    }

    /**
     * Renders the current GameData.menuType inside a single begin/end pair on the shared sprite
     * batch.
     */
    override fun draw(dt: Float) {
        super.draw(dt)
        game.spriteBatch.begin()
        // The boot branches also change GameData.menuType; on the frame where a switch happens,
        // that branch draws nothing.
        when (GameData.menuType) {
            MenuType.BootSequence -> {
                // After more than 2 s of the loading text, moves on to the animation, restarts the
                // timer and starts the boot sound together with it.
                if (stateTime > 2f) {
                    GameData.menuType = MenuType.BootAnimation
                    stateTime = 0f
                    playBootSound()
                } else {
                    menuFont.draw(game.spriteBatch, bootString, bootStringX, bootStringY)
                }
            }

            MenuType.BootAnimation -> {
                // After more than 2 s of animation, moves to Home without calling setMenus; Home
                // uses no menu rows.
                if (stateTime > 2f) {
                    GameData.menuType = MenuType.Home
                    stateTime = 0f
                } else {
                    // The frame is chosen by the time spent in this phase, so the animation always
                    // starts from its first frame.
                    game.spriteBatch.draw(
                        bootAnimation.getKeyFrame(stateTime),
                        bootAnimBounds.x,
                        bootAnimBounds.y,
                        bootAnimBounds.width,
                        bootAnimBounds.height
                    )
                }
            }

            // Draw order sets layering: the status icons and wallpaper go first, so the texts are
            // painted over them.
            MenuType.Home -> {
                mobileTower.draw(game.spriteBatch)
                mobileBattery.draw(game.spriteBatch)
                if (showWallpaper) {
                    wallpaper.draw(game.spriteBatch)
                }
                largeFont.draw(game.spriteBatch, titleString, titleStringX, titleStringY)
                mediumFont.draw(game.spriteBatch, playString, playStringX, playStringY)
                smallFont.draw(game.spriteBatch, dateString, dateStringX, dateStringY)
            }

            else -> {
                // Every menu type other than the two boot phases and Home draws the selector and
                // four rows; rows left empty by setMenuStrings draw nothing visible.
                menuSelector.draw(game.spriteBatch)
                menuFont.draw(game.spriteBatch, menu1String, menuStringX, menu1StringY)
                menuFont.draw(game.spriteBatch, menu2String, menuStringX, menu2StringY)
                menuFont.draw(game.spriteBatch, menu3String, menuStringX, menu3StringY)
                menuFont.draw(game.spriteBatch, menu4String, menuStringX, menu4StringY)
            }
        }
        // Pairs with the begin above; any branch that returned early from inside the when would
        // leave the batch open.
        game.spriteBatch.end()
    }

    /**
     * Handles a press according to GameData.menuType; the same key can page, move the cursor or do
     * nothing depending on the menu and the current row.
     */
    override fun keyPressed(pointer: Int, keyType: KeyType) {
        super.keyPressed(pointer, keyType)
        when (keyType) {
            // DialGreen behaves exactly like NavDown; Home, the boot phases and any other unlisted
            // types ignore it.
            KeyType.NavDown, KeyType.DialGreen -> {
                when (GameData.menuType) {
                    MenuType.Games -> {
                        // Games has seven entries: four on the first page and three on the second.
                        // Pressing down on row 3 of the first page switches to the second page,
                        // and setMenuStrings puts the cursor back on row 0.
                        if (firstMenuIndex == 0) {
                            if (menuSelector.navIndex == 3) {
                                firstMenuIndex = 4
                                setMenuStrings()
                            } else {
                                menuSelector.moveDown()
                            }
                        } else {
                            // The second Games page holds three entries, so down moves only from
                            // rows 0 and 1, stopping on "Back" at row 2.
                            if (menuSelector.navIndex == 0 || menuSelector.navIndex == 1) {
                                menuSelector.moveDown()
                            }
                        }
                    }
                    MenuType.SnakeOptions -> {
                        // SnakeOptions has six entries; its second page holds only "Speed Level"
                        // and "Back", so down moves only from row 0.
                        if (firstMenuIndex == 0) {
                            if (menuSelector.navIndex == 3) {
                                firstMenuIndex = 4
                                setMenuStrings()
                            } else {
                                menuSelector.moveDown()
                            }
                        } else {
                            if (menuSelector.navIndex == 0) {
                                menuSelector.moveDown()
                            }
                        }
                    }
                    // These menus have four entries or fewer and never page, so firstMenuIndex is
                    // forced to 0 and the cursor moves without a check here.
                    MenuType.SnakeHome,
                    MenuType.SnakeHighScore,
                    MenuType.WallBHome,
                    MenuType.WallBOptions,
                    MenuType.WallBHighScore,
                    MenuType.SpaceHome,
                    MenuType.SpaceOptions,
                    MenuType.SpaceHighScore,
                    MenuType.RacingHome,
                    MenuType.RacingOptions,
                    MenuType.RacingHighScore -> {
                        firstMenuIndex = 0
                        menuSelector.moveDown()
                    }

                    else -> {

                    }
                }
            }

            // DialRed behaves exactly like NavUp, with the same set of ignored menu types as down.
            KeyType.NavUp, KeyType.DialRed -> {
                when (GameData.menuType) {
                    MenuType.Games -> {
                        // On the second Games page, up from row 0 returns to the first page, which
                        // resets the cursor to row 0, and then moves the selector up once more.
                        if (firstMenuIndex != 0) {
                            if (menuSelector.navIndex == 0) {
                                firstMenuIndex = 0
                                setMenuStrings()
                            }
                            menuSelector.moveUp()
                        } else {
                            // On the first page, up from the top row does nothing.
                            if (menuSelector.navIndex > 0) {
                                menuSelector.moveUp()
                            }
                        }
                    }
                    MenuType.SnakeOptions -> {
                        // Acts unless already at the top of the first page; on the second page any
                        // up press goes back to the first page, which resets the cursor, and then
                        // moves the selector up.
                        if (firstMenuIndex != 0 || menuSelector.navIndex != 0) {
                            if (firstMenuIndex != 0) {
                                firstMenuIndex = 0
                                setMenuStrings()
                            }
                            menuSelector.moveUp()
                        }
                    }
                    // Same single-page menus as in the down handler; firstMenuIndex stays at 0.
                    MenuType.SnakeHome,
                    MenuType.SnakeHighScore,
                    MenuType.WallBHome,
                    MenuType.WallBOptions,
                    MenuType.WallBHighScore,
                    MenuType.SpaceHome,
                    MenuType.SpaceOptions,
                    MenuType.SpaceHighScore,
                    MenuType.RacingHome,
                    MenuType.RacingOptions,
                    MenuType.RacingHighScore -> {
                        firstMenuIndex = 0
                        menuSelector.moveUp()
                    }

                    else -> {

                    }
                }
            }

            // Row meaning depends on firstMenuIndex: row 0 on the second page is entry 4 of menus,
            // not entry 0.
            KeyType.Select -> {
                when (GameData.menuType) {
                    // From the home screen, Select opens the Games menu at its first page.
                    MenuType.Home -> {
                        setMenus(MenuType.Games)
                        setMenuStrings()
                    }

                    MenuType.Games -> {
                        // First-page rows follow the Games list order: Wall Destroyer, Classic
                        // Snake, Space Defence, Car Racing.
                        if (firstMenuIndex == 0) {
                            when (menuSelector.navIndex) {
                                0 -> {
                                    setMenus(MenuType.WallBHome)
                                    setMenuStrings()
                                }

                                1 -> {
                                    setMenus(MenuType.SnakeHome)
                                    setMenuStrings()
                                }

                                2 -> {
                                    setMenus(MenuType.SpaceHome)
                                    setMenuStrings()
                                }

                                3 -> {
                                    setMenus(MenuType.RacingHome)
                                    setMenuStrings()
                                }
                            }
                        } else {
                            when (menuSelector.navIndex) {
                                0 -> {
                                    // Changes screen by name; GameData.menuType stays Games, so
                                    // init rebuilds the Games menu when this screen is shown
                                    // again.
                                    game.setScreen("WallpaperScreen")
                                }

                                1 -> {
                                    // The listener is nullable; with no listener this row does
                                    // nothing, and the title changes only when
                                    // welcomeMessageByPlayer is later called with a message.
                                    game.listener?.welcomeString()
                                }

                                2 -> {
                                    // Goes home by setting the type directly; menus and
                                    // firstMenuIndex keep their Games values until the next Select
                                    // on Home rebuilds them through setMenus.
                                    GameData.menuType = MenuType.Home
                                }
                            }
                        }
                    }

                    // Rows match the four entries built for the Home menu type of each game: New
                    // Game, Options, High Score, Back; the WallB, Space and Racing handlers below
                    // follow the same layout.
                    MenuType.SnakeHome -> {
                        when (menuSelector.navIndex) {
                            0 -> {
                                // settingsUpdated is called before the screen change, so it runs
                                // while this screen is still the active one.
                                game.listener?.settingsUpdated()
                                game.setScreen("SnakeScreen")
                            }

                            1 -> {
                                setMenus(MenuType.SnakeOptions)
                                setMenuStrings()
                            }

                            2 -> {
                                setMenus(MenuType.SnakeHighScore)
                                setMenuStrings()
                            }

                            3 -> {
                                setMenus(MenuType.Games)
                                setMenuStrings()
                            }
                        }
                    }

                    MenuType.SnakeOptions -> {
                        // Toggles rewrite their entry, for paging to refill, and their own line, but
                        // skip setMenuStrings, which keeps the cursor on the changed entry.
                        if (firstMenuIndex == 0) {
                            // First page: rows 0 to 3 map straight to menus entries 0 to 3.
                            when (menuSelector.navIndex) {
                                0 -> {
                                    GameData.isSoundOn = !GameData.isSoundOn
                                    menus[0] = "Sound ${if (GameData.isSoundOn) "On" else "Off"}"
                                    menu1String = menus[0]
                                }

                                1 -> {
                                    GameData.isVibrationOn = !GameData.isVibrationOn
                                    menus[1] = "Vibration ${if (GameData.isVibrationOn) "On" else "Off"}"
                                    menu2String = menus[1]
                                }

                                2 -> {
                                    GameData.isLabyrinthOn = !GameData.isLabyrinthOn
                                    menus[2] = "Labyrinth ${if (GameData.isLabyrinthOn) "On" else "Off"}"
                                    menu3String = menus[2]
                                }

                                3 -> {
                                    // The level cycles through 0 to 4 and is shown plus one, so 1
                                    // to 5: at 4, adding one gives 5, which wraps to 0 and shows
                                    // "Game Level 1".
                                    GameData.snakeGameLevel += 1
                                    if (GameData.snakeGameLevel > 4) {
                                        GameData.snakeGameLevel = 0
                                    }
                                    menus[3] = "Game Level ${(GameData.snakeGameLevel + 1)}"
                                    menu4String = menus[3]
                                }
                            }
                        } else {
                            // Second page: row 0 is menus entry 4 (Speed Level) and row 1 is
                            // "Back".
                            when (menuSelector.navIndex) {
                                0 -> {
                                    GameData.snakeGameSpeed += 1
                                    if (GameData.snakeGameSpeed > 4) {
                                        GameData.snakeGameSpeed = 0
                                    }
                                    // The speed wraps from 4 back to 0 in the same way, shown as
                                    // levels 1 to 5; the text lands on the top row because that
                                    // entry is first on this page.
                                    menus[4] = "Speed Level ${(GameData.snakeGameSpeed + 1)}"
                                    menu1String = menus[4]
                                }

                                1 -> {
                                    setMenus(MenuType.SnakeHome)
                                    setMenuStrings()
                                }
                            }
                        }
                    }

                    // The first three rows only show scores; only "Back" on row 3 reacts.
                    MenuType.SnakeHighScore -> {
                        when (menuSelector.navIndex) {
                            3 -> {
                                setMenus(MenuType.SnakeHome)
                                setMenuStrings()
                            }
                        }
                    }

                    MenuType.WallBHome -> {
                        when (menuSelector.navIndex) {
                            0 -> {
                                game.listener?.settingsUpdated()
                                game.setScreen("WallBreakerScreen")
                            }

                            1 -> {
                                setMenus(MenuType.WallBOptions)
                                setMenuStrings()
                            }

                            2 -> {
                                setMenus(MenuType.WallBHighScore)
                                setMenuStrings()
                            }

                            3 -> {
                                setMenus(MenuType.Games)
                                setMenuStrings()
                            }
                        }
                    }

                    // Only the row text changes here and menus is left as built; this menu fits on
                    // one page, so nothing re-reads menus before setMenus rebuilds it from
                    // GameData.
                    MenuType.WallBOptions -> {
                        when (menuSelector.navIndex) {
                            0 -> {
                                GameData.isSoundOn = !GameData.isSoundOn
                                menu1String = "Sound ${if (GameData.isSoundOn) "On" else "Off"}"
                            }

                            1 -> {
                                GameData.isVibrationOn = !GameData.isVibrationOn
                                menu2String = "Vibration ${if (GameData.isVibrationOn) "On" else "Off"}"
                            }

                            2 -> {
                                // Cycles 0 to 4, shown as 1 to 5, with the same wrap as the snake
                                // level.
                                GameData.wallBGameLevel += 1
                                if (GameData.wallBGameLevel > 4) {
                                    GameData.wallBGameLevel = 0
                                }
                                menu3String = "Game Level ${(GameData.wallBGameLevel + 1)}"
                            }

                            3 -> {
                                setMenus(MenuType.WallBHome)
                                setMenuStrings()
                            }
                        }
                    }

                    MenuType.WallBHighScore -> {
                        when (menuSelector.navIndex) {
                            3 -> {
                                setMenus(MenuType.WallBHome)
                                setMenuStrings()
                            }
                        }
                    }

                    MenuType.SpaceHome -> {
                        when (menuSelector.navIndex) {
                            0 -> {
                                game.listener?.settingsUpdated()
                                game.setScreen("SpaceScreen")
                            }

                            1 -> {
                                setMenus(MenuType.SpaceOptions)
                                setMenuStrings()
                            }

                            2 -> {
                                setMenus(MenuType.SpaceHighScore)
                                setMenuStrings()
                            }

                            3 -> {
                                setMenus(MenuType.Games)
                                setMenuStrings()
                            }
                        }
                    }

                    // Same behaviour as WallBOptions, but it cycles the space game level.
                    MenuType.SpaceOptions -> {
                        when (menuSelector.navIndex) {
                            0 -> {
                                GameData.isSoundOn = !GameData.isSoundOn
                                menu1String = "Sound ${if (GameData.isSoundOn) "On" else "Off"}"
                            }

                            1 -> {
                                GameData.isVibrationOn = !GameData.isVibrationOn
                                menu2String = "Vibration ${if (GameData.isVibrationOn) "On" else "Off"}"
                            }

                            2 -> {
                                GameData.spaceGameLevel += 1
                                if (GameData.spaceGameLevel > 4) {
                                    GameData.spaceGameLevel = 0
                                }
                                menu3String = "Game Level ${(GameData.spaceGameLevel + 1)}"
                            }

                            3 -> {
                                setMenus(MenuType.SpaceHome)
                                setMenuStrings()
                            }
                        }
                    }

                    MenuType.SpaceHighScore -> {
                        when (menuSelector.navIndex) {
                            3 -> {
                                setMenus(MenuType.SpaceHome)
                                setMenuStrings()
                            }
                        }
                    }

                    MenuType.RacingHome -> {
                        when (menuSelector.navIndex) {
                            0 -> {
                                game.listener?.settingsUpdated()
                                game.setScreen("RacingScreen")
                            }

                            1 -> {
                                setMenus(MenuType.RacingOptions)
                                setMenuStrings()
                            }

                            2 -> {
                                setMenus(MenuType.RacingHighScore)
                                setMenuStrings()
                            }

                            3 -> {
                                setMenus(MenuType.Games)
                                setMenuStrings()
                            }
                        }
                    }

                    // Same behaviour as WallBOptions, but it cycles the racing game level.
                    MenuType.RacingOptions -> {
                        when (menuSelector.navIndex) {
                            0 -> {
                                GameData.isSoundOn = !GameData.isSoundOn
                                menu1String = "Sound ${if (GameData.isSoundOn) "On" else "Off"}"
                            }

                            1 -> {
                                GameData.isVibrationOn = !GameData.isVibrationOn
                                menu2String = "Vibration ${if (GameData.isVibrationOn) "On" else "Off"}"
                            }

                            2 -> {
                                GameData.racingGameLevel += 1
                                if (GameData.racingGameLevel > 4) {
                                    GameData.racingGameLevel = 0
                                }
                                menu3String = "Game Level ${(GameData.racingGameLevel + 1)}"
                            }

                            3 -> {
                                setMenus(MenuType.RacingHome)
                                setMenuStrings()
                            }
                        }
                    }

                    MenuType.RacingHighScore -> {
                        when (menuSelector.navIndex) {
                            3 -> {
                                setMenus(MenuType.RacingHome)
                                setMenuStrings()
                            }
                        }
                    }
                    else -> {

                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Adds nothing to the base handling; releases do not affect the menus.
     */
    override fun keyReleased(keyType: KeyType) {
        super.keyReleased(keyType)
    }

    /**
     * Releases the four fonts after the base cleanup; this needs init to have run, since the fonts
     * are lateinit.
     */
    override fun destroy() {
        super.destroy()
        smallFont.dispose()
        mediumFont.dispose()
        largeFont.dispose()
        menuFont.dispose()
    }

    /**
     * Makes menuType current, clears the list and returns to the first page; it does not touch the
     * row strings or the cursor, so callers follow it with setMenuStrings.
     */
    private fun setMenus(menuType: MenuType) {
        GameData.menuType = menuType
        menus.clear()
        firstMenuIndex = 0
        // Types not listed, such as Home and the boot phases, leave menus empty.
        when (GameData.menuType) {
            MenuType.Games -> {
                val items = arrayOf(
                    "Wall Destroyer",
                    "Classic Snake",
                    "Space Defence",
                    "Car Racing",
                    "Wallpaper",
                    "Welcome Message",
                    "Back",
                )
                // Copies the fixed entries in order; their positions are the indexes that the
                // Select handling reads through navIndex and firstMenuIndex.
                repeat(items.size) {
                    menus.add(items[it])
                }
            }

            MenuType.SnakeHome,
            MenuType.SpaceHome,
            MenuType.WallBHome,
            MenuType.RacingHome -> {
                val items = arrayOf(
                    "New Game",
                    "Options",
                    "High Score",
                    "Back",
                )
                repeat(items.size) {
                    menus.add(items[it])
                }
            }

            // Entry text is built from the current GameData values, so reopening the menu shows
            // the saved settings; levels and speeds are stored 0-based and shown 1-based.
            MenuType.SnakeOptions -> {
                menus.add("Sound ${if (GameData.isSoundOn) "On" else "Off"}")
                menus.add("Vibration ${if (GameData.isVibrationOn) "On" else "Off"}")
                menus.add("Labyrinth ${if (GameData.isLabyrinthOn) "On" else "Off"}")
                menus.add("Game Level ${(GameData.snakeGameLevel + 1)}")
                menus.add("Speed Level ${(GameData.snakeGameSpeed + 1)}")
                menus.add("Back")
            }

            MenuType.SpaceOptions -> {
                menus.add("Sound ${if (GameData.isSoundOn) "On" else "Off"}")
                menus.add("Vibration ${if (GameData.isVibrationOn) "On" else "Off"}")
                menus.add("Game Level ${(GameData.spaceGameLevel + 1)}")
                menus.add("Back")
            }

            MenuType.WallBOptions -> {
                menus.add("Sound ${if (GameData.isSoundOn) "On" else "Off"}")
                menus.add("Vibration ${if (GameData.isVibrationOn) "On" else "Off"}")
                menus.add("Game Level ${(GameData.wallBGameLevel + 1)}")
                menus.add("Back")
            }

            MenuType.RacingOptions -> {
                menus.add("Sound ${if (GameData.isSoundOn) "On" else "Off"}")
                menus.add("Vibration ${if (GameData.isVibrationOn) "On" else "Off"}")
                menus.add("Game Level ${(GameData.racingGameLevel + 1)}")
                menus.add("Back")
            }

            // Three top scores as bare numbers, followed by "Back" at index 3, the only row that
            // Select acts on.
            MenuType.SnakeHighScore -> {
                menus.add(GameData.snakeGameTopScore1.toString())
                menus.add(GameData.snakeGameTopScore2.toString())
                menus.add(GameData.snakeGameTopScore3.toString())
                menus.add("Back")
            }

            MenuType.SpaceHighScore -> {
                menus.add(GameData.spaceGameTopScore1.toString())
                menus.add(GameData.spaceGameTopScore2.toString())
                menus.add(GameData.spaceGameTopScore3.toString())
                menus.add("Back")
            }

            MenuType.WallBHighScore -> {
                menus.add(GameData.wallBTopScore1.toString())
                menus.add(GameData.wallBTopScore2.toString())
                menus.add(GameData.wallBTopScore3.toString())
                menus.add("Back")
            }

            MenuType.RacingHighScore -> {
                menus.add(GameData.racingGameTopScore1.toString())
                menus.add(GameData.racingGameTopScore2.toString())
                menus.add(GameData.racingGameTopScore3.toString())
                menus.add("Back")
            }

            else -> {

            }
        }
    }

    // Shows up to four menu entries, starting at firstMenuIndex
    private fun setMenuStrings() {
        // Each call puts the cursor back on the top row, which is why the option toggles update
        // single rows directly. With the seven Games entries and firstMenuIndex 4, rows show
        // "Wallpaper", "Welcome Message" and "Back", and row 4 stays empty because 7 is not
        // greater than 7.
        menuSelector.navIndex = 0
        menu1String = ""
        menu2String = ""
        menu3String = ""
        menu4String = ""
        if (menus.size > firstMenuIndex) {
            menu1String = menus[firstMenuIndex]
        }
        if (menus.size > firstMenuIndex + 1) {
            menu2String = menus[firstMenuIndex + 1]
        }
        if (menus.size > firstMenuIndex + 2) {
            menu3String = menus[firstMenuIndex + 2]
        }
        if (menus.size > firstMenuIndex + 3) {
            menu4String = menus[firstMenuIndex + 3]
        }
    }

    /**
     * A null message is ignored. Otherwise the title is replaced, its x is re-centred by measuring
     * with the large font, and the screen returns to Home; titleStringY keeps the value set in
     * init.
     */
    override fun welcomeMessageByPlayer(message: String?) {
        if (message != null) {
            titleString = message
            val layout = GlyphLayout()
            layout.setText(largeFont, titleString)
            titleStringX = (mobilePanelSprite.width - layout.width) * 0.5f
            GameData.menuType = MenuType.Home
        }
    }

    /**
     * Picks a base font number from the screen width in pixels, stepping through fixed width
     * limits; each limit is inclusive.
     */
    private fun initBitmapFonts() {
        val scrWidth = Gdx.graphics.width.toFloat()
        // For example, a 1000-pixel-wide screen skips every branch up to 800 and matches the 1080
        // limit, so it loads base 36.
        if (scrWidth <= 320) {
            loadFonts(12)
        } else if (scrWidth <= 480) {
            loadFonts(15)
        } else if (scrWidth <= 540) {
            loadFonts(18)
        } else if (scrWidth <= 720) {
            loadFonts(24)
        } else if (scrWidth <= 800) {
            loadFonts(27)
        } else if (scrWidth <= 1080) {
            loadFonts(36)
        } else if (scrWidth <= 1200) {
            loadFonts(39)
        } else if (scrWidth <= 1440) {
            loadFonts(48)
        } else {
            loadFonts(54)
        }
    }

    /**
     * Loads four fonts whose numbers step by 3 from the base: small, medium, large and menu. Base
     * 24 loads font24, font27, font30 and font33, each from a .fnt and .png pair under fonts/ in
     * the internal files, with flip set to false.
     */
    private fun loadFonts(fontIndex: Int) {
        smallFont = BitmapFont(
            Gdx.files.getFileHandle("fonts/font${fontIndex}.fnt", Files.FileType.Internal),
            Gdx.files.getFileHandle("fonts/font${fontIndex}.png", Files.FileType.Internal),
            false
        )
        mediumFont = BitmapFont(
            Gdx.files.getFileHandle("fonts/font${(fontIndex + 3)}.fnt", Files.FileType.Internal),
            Gdx.files.getFileHandle("fonts/font${(fontIndex + 3)}.png", Files.FileType.Internal),
            false
        )
        largeFont = BitmapFont(
            Gdx.files.getFileHandle("fonts/font${(fontIndex + 6)}.fnt", Files.FileType.Internal),
            Gdx.files.getFileHandle("fonts/font${(fontIndex + 6)}.png", Files.FileType.Internal),
            false
        )
        menuFont = BitmapFont(
            Gdx.files.getFileHandle("fonts/font${(fontIndex + 9)}.fnt", Files.FileType.Internal),
            Gdx.files.getFileHandle("fonts/font${(fontIndex + 9)}.png", Files.FileType.Internal),
            false
        )
    }
}
