/*
 * Runs a brick-breaking game screen. It owns a WallBreakerGameWorld actor, advances it from
 * playLoop on a timer, and receives its events (life lost, brick broken, level finished) as the
 * WallBreakerWorldListener. A private Status value decides what draw renders, what playLoop
 * advances and what each key press does; a popup parks the current status in prevStatus and later
 * restores it. Score sets speed, speed sets the move interval speedDt, and each HUD value text is
 * placed just below its title. init must run first, because it creates the fonts and the world
 * that the other methods use.
 */
package com.sylanix.apps.classic.snakes.screen

import com.badlogic.gdx.Files
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.sylanix.apps.classic.snakes.KeyType
import com.sylanix.apps.classic.snakes.data.GameData
import com.sylanix.apps.classic.snakes.game.MainGame
import com.sylanix.apps.classic.snakes.game.WallBreakerGameWorld
import com.sylanix.apps.classic.snakes.utils.WallBreakerWorldListener

class WallBreakerScreen(game: MainGame) : MainScreen(game, "displayWalls", false),
    WallBreakerWorldListener {

    private lateinit var gameWorld: WallBreakerGameWorld
    private lateinit var displayFont: BitmapFont
    private lateinit var titleFont: BitmapFont

    /**
     * prevStatus only holds the status that was current when a popup paused the game, so
     * popupCanceledByUser can restore it.
     */
    private var status = Status.Start
    private var prevStatus = Status.Start

    /**
     * HUD coordinates are set in init: the panel sprite's origin plus a design-unit offset scaled
     * by panelWidthRatio or panelHeightRatio.
     */
    private var hudX = 0f
    private var scoreTitleY = 0f
    private val scoreTitle = "SCORE"
    private var levelTitleY = 0f
    private val levelTitle = "LEVEL"
    private var speedTitleY = 0f
    private val speedTitle = "SPEED"
    private var lifesTitleY = 0f
    private val lifesTitle = "LIFES"

    private val gameOverTitle = "GAME OVER"
    private val backMenuTitle = "Back"

    private val levelOverTitle = "CONGRATS"
    private val nextLevelMenuTitle = "Next Level"

    /**
     * Recomputed by gameOver and levelOver so the overlay title and menu text are centred for
     * whichever message is shown.
     */
    private var titleX = 0f
    private var titleY = 0f
    private var menuX = 0f
    private var menuY = 0f

    /**
     * Ranges from 1 to 5. It is derived from score in updateScoreTextAndSpeed and turned into a
     * tick interval by setSpeedDt.
     */
    private var speed: Int = 1

    private var score: Int = 0
    private var lives: Int = 3

    private var scoreValueY = 0f
    private var scoreValueText: String = ""

    private var levelValueY = 0f
    private var levelValueText: String = ""

    private var speedValueY = 0f
    private var speedValueText: String = ""

    private var lifesValueY = 0f
    private var lifesValueText: String = ""

    /**
     * speedDt is the number of seconds between world moves. lastDt adds up frame time in Running
     * and BallCrashed and is zeroed each time it fires.
     */
    private var speedDt = 0f
    private var lastDt = 0f

    /**
     * While a speed-up key is held, playLoop moves the world on every frame and ignores speedDt.
     */
    private var hasSpeedingPressed = false

    /**
     * These fields give held direction keys an auto-repeat: once a key has been held for more than
     * 0.05 s, the paddle moves on every frame.
     */
    private var isRightKeyPressedHold = false
    private var isLeftKeyPressedHold = false
    private var keyPressLastDelta = 0f

    /**
     * Resets all play state so the screen starts fresh. Fonts must load before updateHUD, which
     * measures text with displayFont. The title y values must also be set before updateHUD,
     * because each value y is derived from its title y. setSpeedDt runs last, and with speed 1 it
     * gives 0.25 s.
     */
    override fun init() {
        super.init()
        initBitmapFonts()
        status = Status.Start
        prevStatus = Status.Start
        score = 0
        speed = 1
        lives = 3
        lastDt = 0f
        speedDt = 0f
        hasSpeedingPressed = false
        isRightKeyPressedHold = false
        isLeftKeyPressedHold = false
        keyPressLastDelta = 0f

        // The four titles sit 90 design units apart, from 1245 down to 975.
        hudX = mobilePanelSprite.x + panelWidthRatio * 500
        scoreTitleY = mobilePanelSprite.y + panelHeightRatio * 1245
        levelTitleY = mobilePanelSprite.y + panelHeightRatio * 1155
        speedTitleY = mobilePanelSprite.y + panelHeightRatio * 1065
        lifesTitleY = mobilePanelSprite.y + panelHeightRatio * 975
        updateHUD()

        gameWorld = WallBreakerGameWorld(this)
        gameWorld.setPosition(
            mobilePanelSprite.x + panelWidthRatio * 120,
            mobilePanelSprite.y + panelHeightRatio * 904
        )
        gameWorld.setSize(panelWidthRatio * 360, panelHeightRatio * 336)
        gameWorld.init(16, 16)

        stage.addActor(gameWorld)
        setSpeedDt()
    }

    /**
     * Status switches to Running before prepare, so the next playLoop frame starts timing moves.
     */
    private fun playGame() {
        status = Status.Running
        gameWorld.prepare()
    }

    /**
     * lives is decremented before the test. Starting from 3, the third crash reaches 0 and ends
     * the game. The earlier crashes enter BallCrashed, which playLoop holds for just over a second
     * before relaunching.
     */
    override fun lifeOver() {
        lives--
        if (lives > 0) {
            status = Status.BallCrashed
            updateTotalLivesText()
            if (GameData.isVibrationOn) game.listener?.vibrateMedium()
        } else {
            gameOver()
        }
    }

    /**
     * Takes the world off the stage and centres the overlay text. For example, with a title 200 px
     * wide, titleX is the panel x plus 296 scaled units minus 100.
     */
    private fun gameOver() {
        gameWorld.remove()
        status = Status.Over
        val glyphLayout = GlyphLayout()

        glyphLayout.setText(titleFont, gameOverTitle)
        titleX = mobilePanelSprite.x + panelWidthRatio * 296 - glyphLayout.width * 0.5f
        titleY = mobilePanelSprite.y + panelHeightRatio * 1180
        glyphLayout.setText(displayFont, backMenuTitle)
        menuX = mobilePanelSprite.x + panelWidthRatio * 350 - glyphLayout.width * 0.5f
        menuY = mobilePanelSprite.y + panelHeightRatio * 936

        updateTotalLivesText()

        // Slots are checked from 1 down; the scores below the one beaten move down a slot.
        if (GameData.wallBTopScore1 < score) {
            GameData.wallBTopScore3 = GameData.wallBTopScore2
            GameData.wallBTopScore2 = GameData.wallBTopScore1
            GameData.wallBTopScore1 = score
        } else if (GameData.wallBTopScore2 < score) {
            GameData.wallBTopScore3 = GameData.wallBTopScore2
            GameData.wallBTopScore2 = score
        } else if (GameData.wallBTopScore3 < score) {
            GameData.wallBTopScore3 = score
        }
        // Integer division, so a score of 47 reports 4.
        game.listener?.gameOver(score / 10)

        if (GameData.isVibrationOn) game.listener?.vibrateStrong()
    }

    /**
     * Each broken brick adds 1 point, which can push speed into the next band.
     */
    override fun brickIsBroken() {
        score++
        updateScoreTextAndSpeed()
        if (GameData.isVibrationOn) game.listener?.vibrateMild()
    }

    /**
     * The bonus uses the already incremented level: finishing level 1 sets level 2 and adds 50.
     * Going past level 4 wraps the level to 1 and ends the game. updateLevelText runs in both
     * branches, so after a wrap the HUD shows 1.
     */
    override fun levelOver() {
        GameData.wallBGameLevel++
        if (GameData.wallBGameLevel > 4) {
            GameData.wallBGameLevel = 1
            gameOver()
        } else {
            if (GameData.isVibrationOn) game.listener?.vibrateMedium()
            score += GameData.wallBGameLevel * 25
            updateScoreTextAndSpeed()
            status = Status.LevelOver
            gameWorld.handleLevelOver()
            val glyphLayout = GlyphLayout()
            glyphLayout.setText(titleFont, levelOverTitle)
            titleX = mobilePanelSprite.x + panelWidthRatio * 296 - glyphLayout.width * 0.5f
            titleY = mobilePanelSprite.y + panelHeightRatio * 1180
            glyphLayout.setText(displayFont, nextLevelMenuTitle)
            menuX = mobilePanelSprite.x + panelWidthRatio * 350 - glyphLayout.width * 0.5f
            menuY = mobilePanelSprite.y + panelHeightRatio * 936
        }
        updateLevelText()
    }

    override fun popupShownToUser() {
        prevStatus = status
        status = Status.Pause
    }

    override fun popupCanceledByUser() {
        status = prevStatus
    }

    /**
     * Every status except Pause draws the HUD. Only LevelOver and Over add the title and menu
     * overlay. In Pause, nothing is drawn between begin and end.
     */
    override fun draw(dt: Float) {
        super.draw(dt)
        game.spriteBatch.begin()
        when (status) {
            Status.BallCrashed -> drawHUD()
            Status.LevelOver -> {
                drawHUD()
                titleFont.draw(game.spriteBatch, levelOverTitle, titleX, titleY)
                displayFont.draw(game.spriteBatch, nextLevelMenuTitle, menuX, menuY)
            }
            Status.Over -> {
                drawHUD()
                titleFont.draw(game.spriteBatch, gameOverTitle, titleX, titleY)
                displayFont.draw(game.spriteBatch, backMenuTitle, menuX, menuY)
            }
            Status.Running -> drawHUD()
            Status.Start -> drawHUD()
            else -> {
                // Do nothing
            }
        }
        game.spriteBatch.end()
    }

    /**
     * BallCrashed waits until lastDt exceeds 1 s, then calls shrinkHandle and relaunches play. The
     * wait starts from whatever lastDt held when the crash happened. In Running, the world moves
     * once per elapsed speedDt, or on every frame while the speed-up key is held.
     */
    override fun playLoop(dt: Float) {
        super.playLoop(dt)
        when (status) {
            Status.BallCrashed -> {
                lastDt += dt
                if (lastDt > 1f) {
                    lastDt = 0f
                    gameWorld.shrinkHandle()
                    playGame()
                }
            }
            Status.Running -> {
                lastDt += dt
                if (hasSpeedingPressed || lastDt >= speedDt) {
                    gameWorld.move()
                    lastDt = 0f
                }
            }
            else -> {
                // Do nothing
            }
        }

        // The auto-repeat runs in every status, after the world tick. If both hold flags are set,
        // the right one wins.
        if (isRightKeyPressedHold) {
            keyPressLastDelta += dt
            if (keyPressLastDelta > 0.05f) {
                gameWorld.moveRight()
                return
            }
        } else if (isLeftKeyPressedHold) {
            keyPressLastDelta += dt
            if (keyPressLastDelta > 0.05f) {
                gameWorld.moveLeft()
                return
            }
        }
    }

    /**
     * In Start, the left and right keys launch the ball in their direction and begin moving the
     * paddle; any key, including the others, starts play. In LevelOver, any key loads the next
     * level and returns to Start, so a second press is needed to launch. In Over, only Select
     * leaves for the menu.
     */
    override fun keyPressed(pointer: Int, keyType: KeyType) {
        super.keyPressed(pointer, keyType)
        when (status) {
            Status.Start -> {
                when (keyType) {
                    KeyType.DialGreen,
                    KeyType.NavDown,
                    KeyType.Key1, KeyType.Key4, KeyType.Key7 -> {
                        gameWorld.bounceTheBallLeft()
                        isLeftKeyPressedHold = true
                        gameWorld.moveLeft()
                    }
                    KeyType.DialRed,
                    KeyType.NavUp,
                    KeyType.Key3, KeyType.Key6, KeyType.Key9 -> {
                        gameWorld.bounceTheBallRight()
                        isRightKeyPressedHold = true
                        gameWorld.moveRight()
                    }
                    else -> {
                        // Do nothing
                    }
                }
                playGame()
            }
            Status.LevelOver -> {
                gameWorld.nextLevel()
                status = Status.Start
            }
            Status.Over -> {
                if (keyType == KeyType.Select) game.setScreen("MenuScreen")
            }
            Status.Running -> {
                // Zeroed on every press, so auto-repeat waits 0.05 s from each new press.
                keyPressLastDelta = 0f
                when (keyType) {
                    KeyType.DialGreen,
                    KeyType.NavDown,
                    KeyType.Key1, KeyType.Key4, KeyType.Key7 -> {
                        isLeftKeyPressedHold = true
                        gameWorld.moveLeft()
                    }
                    KeyType.DialRed,
                    KeyType.NavUp,
                    KeyType.Key3, KeyType.Key6, KeyType.Key9 -> {
                        isRightKeyPressedHold = true
                        gameWorld.moveRight()
                    }
                    KeyType.Select,
                    KeyType.Key2, KeyType.Key5, KeyType.Key8 -> hasSpeedingPressed = true
                    else -> {
                        // Do nothing
                    }
                }
            }
            else -> {
                // Do nothing
            }
        }
    }

    /**
     * Releasing a speed-up key only clears the fast flag. Releasing any other key clears both
     * direction holds, so letting go of one key also stops a hold on the other.
     */
    override fun keyReleased(keyType: KeyType) {
        super.keyReleased(keyType)
        when (keyType) {
            KeyType.Key2,
            KeyType.Key5,
            KeyType.Key8,
            KeyType.Select -> hasSpeedingPressed = false
            else -> resetLongKeyPress()
        }
    }

    private fun resetLongKeyPress() {
        isRightKeyPressedHold = false
        isLeftKeyPressedHold = false
        keyPressLastDelta = 0f
    }

    private fun drawHUD() {
        displayFont.draw(game.spriteBatch, scoreTitle, hudX, scoreTitleY)
        displayFont.draw(game.spriteBatch, scoreValueText, hudX, scoreValueY)
        displayFont.draw(game.spriteBatch, levelTitle, hudX, levelTitleY)
        displayFont.draw(game.spriteBatch, levelValueText, hudX, levelValueY)
        displayFont.draw(game.spriteBatch, speedTitle, hudX, speedTitleY)
        displayFont.draw(game.spriteBatch, speedValueText, hudX, speedValueY)
        displayFont.draw(game.spriteBatch, lifesTitle, hudX, lifesTitleY)
        displayFont.draw(game.spriteBatch, lifesValueText, hudX, lifesValueY)
    }

    private fun updateHUD() {
        updateScoreTextAndSpeed()
        updateLevelText()
        updateSpeedText()
        updateTotalLivesText()
    }

    /**
     * Pads the score to three digits: 7 gives "007", 42 gives "042", and 123 stays "123". The
     * value is placed 1.33 title-glyph heights below its title.
     */
    private fun updateScoreTextAndSpeed() {
        scoreValueText = when {
            this.score < 10 -> "00$score"
            this.score < 100 -> "0$score"
            else -> score.toString()
        }
        val glyphLayout = GlyphLayout()
        glyphLayout.setText(displayFont, scoreTitle)
        scoreValueY = scoreTitleY - glyphLayout.height * 1.33f

        // The thresholds are strict: a score of 10 stays at speed 1, 11 gives 2, 26 gives 3, 51
        // gives 4, and 101 gives 5.
        speed = when {
            this.score > 100 -> 5
            this.score > 50 -> 4
            this.score > 25 -> 3
            this.score > 10 -> 2
            else -> 1
        }
        setSpeedDt()

        updateSpeedText()
    }

    private fun updateTotalLivesText() {
        // Any count outside 1 to 3, such as 0 after the last life, shows empty slots.
        lifesValueText = when (lives) {
            1 -> "[__X]"
            2 -> "[_XX]"
            3 -> "[XXX]"
            else -> "[___]"
        }
        val glyphLayout = GlyphLayout()
        glyphLayout.setText(displayFont, lifesValueText)
        lifesValueY = lifesTitleY - glyphLayout.height * 1.33f
    }

    private fun updateLevelText() {
        levelValueText = GameData.wallBGameLevel.toString()
        val glyphLayout = GlyphLayout()
        glyphLayout.setText(displayFont, levelTitle)
        levelValueY = levelTitleY - glyphLayout.height * 1.33f
    }

    private fun updateSpeedText() {
        speedValueText = speed.toString()
        val glyphLayout = GlyphLayout()
        glyphLayout.setText(displayFont, speedTitle)
        speedValueY = speedTitleY - glyphLayout.height * 1.33f
    }

    /**
     * Speed 1 moves the world 4 times a second; speed 5 moves it about 30 times.
     */
    private fun setSpeedDt() {
        speedDt = when (speed) {
            5 -> 0.033f
            4 -> 0.05f
            3 -> 0.1f
            2 -> 0.2f
            else -> 0.25f
        }
    }

    /**
     * Picks a font size band from the screen width in pixels. For example, a width of 720 loads 27
     * and a width of 1080 loads 36.
     */
    private fun initBitmapFonts() {
        val width = Gdx.graphics.width.toFloat()
        when {
            width <= 320 -> loadFonts(15)
            width <= 480 -> loadFonts(18)
            width <= 540 -> loadFonts(21)
            width <= 720 -> loadFonts(27)
            width <= 800 -> loadFonts(30)
            width <= 1080 -> loadFonts(36)
            width <= 1200 -> loadFonts(39)
            width <= 1440 -> loadFonts(42)
            else -> loadFonts(45)
        }
    }

    private fun loadFonts(fontIndex: Int) {
        displayFont = BitmapFont(
            Gdx.files.getFileHandle("fonts/font$fontIndex.fnt", Files.FileType.Internal),
            Gdx.files.getFileHandle("fonts/font$fontIndex.png", Files.FileType.Internal),
            false
        )
        // The title font is the display size plus 15, so 27 pairs with 42. Both are loaded as
        // internal .fnt/.png assets with flip set to false.
        val titleFontIndex = fontIndex + 15
        titleFont = BitmapFont(
            Gdx.files.getFileHandle("fonts/font$titleFontIndex.fnt", Files.FileType.Internal),
            Gdx.files.getFileHandle("fonts/font$titleFontIndex.png", Files.FileType.Internal),
            false
        )
    }

    /**
     * Relies on init having run: the lateinit fonts and world would otherwise throw when accessed
     * here.
     */
    override fun destroy() {
        super.destroy()
        displayFont.dispose()
        titleFont.dispose()
        gameWorld.dispose()
    }

    /**
     * Pause is only entered through popupShownToUser; no key handler sets it.
     */
    private enum class Status {
        Start, Running, Pause, Over, LevelOver, BallCrashed
    }
}
