/*
 * Runs one level of a space shooter screen, driven by a Status state machine that decides what
 * draw renders, what playLoop advances and what each key does. init must run first, since it fills
 * the lateinit fonts, sprites and gameWorld and resets every counter. SpaceGameWorld moves the
 * craft and reports events back through the SpaceWorldListener callbacks here, which change score,
 * energy and status. While Running, playLoop launches enemies and enemy shots at random intervals
 * until the level's goal of shot enemies is reached, then launches one villain craft.
 */
package com.sylanix.apps.classic.snakes.screen

import com.badlogic.gdx.Files
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.MathUtils
import com.sylanix.apps.classic.snakes.KeyType
import com.sylanix.apps.classic.snakes.data.GameData
import com.sylanix.apps.classic.snakes.game.MainGame
import com.sylanix.apps.classic.snakes.game.SpaceGameWorld
import com.sylanix.apps.classic.snakes.spaceEnergyText
import com.sylanix.apps.classic.snakes.spaceScoreText
import com.sylanix.apps.classic.snakes.utils.ImageLoader
import com.sylanix.apps.classic.snakes.utils.SpaceWorldListener

/**
 * The screen passes itself to SpaceGameWorld, so the world's collision events arrive as the
 * listener overrides below.
 */
class SpaceScreen(game: MainGame): MainScreen(game, "displayHead", false), SpaceWorldListener {

    /**
     * Start shows the title and START, Running plays, Pause is set while a popup is up,
     * PlayerCrashed is a 0.5 s hold before Running resumes, and Over and LevelFinished wait for
     * Select to leave to MenuScreen.
     */
    enum class Status {
        Start,
        Running,
        Pause,
        Over,
        LevelFinished,
        PlayerCrashed
    }

    private val startMenu = "START"
    private val backMenu = "BACK"
    private val gameOverTitle = "GAME OVER"

    private lateinit var gameWorld: SpaceGameWorld

    /**
     * Stays Over until init sets Start; prevStatus holds the status that popupCanceledByUser
     * restores.
     */
    private var status = Status.Over
    private var prevStatus = Status.Over

    /**
     * Seconds spent in PlayerCrashed; playerCrashed, levelOver and gameOver reset it to zero.
     */
    private var lastDt = 0f
    /**
     * Hold flags set by a move key press; keyPressLastDelta counts seconds since the last key
     * press in Running, and repeated moves start once it passes 0.05 s.
     */
    private var isUpKeyPressedHold = false
    private var isDownKeyPressedHold = false
    private var keyPressLastDelta = 0f

    // Display
    private var scoreText = ""
    private var energyText = ""
    private var levelText = ""
    private var menuX = 0f
    private var menuY = 0f
    private var gameOverTitleX = 0f
    private var gameOverTitleY = 0f

    /**
     * Shared baseline for the score, level and energy texts drawn by displayHUD.
     */
    private var displayTextY = 0f
    private var displayScoreX = 0f
    private var displayLevelX = 0f
    private var displayEnergyX = 0f

    private lateinit var titleFont: BitmapFont
    private lateinit var displayFont: BitmapFont

    private lateinit var titleSprite: Sprite
    private lateinit var levelSprite: Sprite
    private lateinit var congratsSprite: Sprite
    private lateinit var winsCupsSprite: Sprite

    private var score = 0
    private var energy = 0
    /**
     * Raised only in enemyCraftCrash; once it reaches totalEnemiesGoal, spawning stops and the
     * villain is launched.
     */
    private var totalEnemiesShot = 0
    private var totalEnemiesGoal = 0


    /**
     * Seconds since the last enemy launch and enemy shot, compared against the random durations
     * drawn in startPlaying and playLoop.
     */
    private var lastEnemyDt = 0f
    private var lastEnemyShootDt = 0f
    private var nextEnemyEntryDuration = 0f
    private var nextEnemyShootDuration = 0f
    private var isVillainOnSpace = false

    override fun init() {
        super.init()

        status = Status.Start
        prevStatus = Status.Start

        score = 0
        scoreText = ""

        // Starting energy, lowered by one in each playerCrashed call.
        energy = 4
        energyText = ""

        levelText = ""

        // Fonts must load before updateDisplayTexts and the glyph measurements below, which lay
        // text out with displayFont and titleFont.
        initBitmapFonts()

        isUpKeyPressedHold = false;
        isDownKeyPressedHold = false;
        keyPressLastDelta = 0f

        totalEnemiesShot = 0
        totalEnemiesGoal = 0

        lastEnemyDt = 0f;
        lastEnemyShootDt = 0f;

        nextEnemyEntryDuration = 0f;
        nextEnemyShootDuration = 0f;

        isVillainOnSpace = false

        // Positions are design-space offsets from the panel sprite, scaled by the panel ratios, so
        // the layout follows the panel's size.
        displayTextY = mobilePanelSprite.y + 1266f * panelHeightRatio
        updateDisplayTexts()

        titleSprite = Sprite(ImageLoader.skin("spaceTitle", false))
        titleSprite.setSize(498f * panelWidthRatio, 136f * panelHeightRatio)
        titleSprite.setPosition(
                mobilePanelSprite.x + 112f * panelWidthRatio,
                mobilePanelSprite.y + 1060f * panelHeightRatio
        )

        // The level is stored zero-based, so level 0 loads the "level1" image.
        levelSprite = Sprite(ImageLoader.skin("level${GameData.spaceGameLevel + 1}", false))
        levelSprite.setSize(128f * panelWidthRatio, 30f * panelHeightRatio)
        levelSprite.setPosition(
                mobilePanelSprite.x + 480f * panelWidthRatio,
                mobilePanelSprite.y + 1000f * panelHeightRatio
        )

        congratsSprite = Sprite(ImageLoader.skin("congrats", false))
        congratsSprite.setSize(500f * panelWidthRatio, 63f * panelHeightRatio)
        congratsSprite.setPosition(
                mobilePanelSprite.x + 110f * panelWidthRatio,
                mobilePanelSprite.y + 1132f * panelHeightRatio
        )

        winsCupsSprite = Sprite(ImageLoader.skin("cup", false))
        winsCupsSprite.setSize(307f * panelWidthRatio, 110f * panelHeightRatio)
        winsCupsSprite.setPosition(
                mobilePanelSprite.x + 205f * panelWidthRatio,
                mobilePanelSprite.y + 992f * panelHeightRatio
        )

        // Game over title's position calculation
        val glyph = GlyphLayout()
        glyph.setText(titleFont, gameOverTitle)
        // Centers the title on x = 334 design units by subtracting half its measured width; e.g. a
        // 200 px wide glyph at ratio 1 starts at panel x + 234.
        gameOverTitleX = mobilePanelSprite.x + 334f * panelWidthRatio - glyph.width * 0.5f
        gameOverTitleY = mobilePanelSprite.y + 1180f * panelHeightRatio

        // Calculating menu texts positions
        val menuGlyph = GlyphLayout()
        menuGlyph.setText(titleFont, startMenu)
        // Measured from START only, so BACK is drawn from the same x in the Over and LevelFinished
        // states.
        menuX = mobilePanelSprite.x + 400f * panelWidthRatio - menuGlyph.width * 0.5f
        menuY = mobilePanelSprite.y + 936f * panelHeightRatio

        // Adding player craft etc game world on the stage
        gameWorld = SpaceGameWorld(this)
        gameWorld.setSize(displayRect.width, 320f * panelHeightRatio)
        gameWorld.setPosition(displayRect.x, mobilePanelSprite.y + 910f * panelHeightRatio)
        stage.addActor(gameWorld)
        gameWorld.init()
    }

    /**
     * Picks a font index from the screen width in pixels, with each limit inclusive: a width of
     * 480 gives 15, and 1000 gives 33.
     */
    private fun initBitmapFonts() {
        val width = Gdx.graphics.width
        when {
            width <= 320 -> loadFonts(12)
            width <= 480 -> loadFonts(15)
            width <= 540 -> loadFonts(18)
            width <= 720 -> loadFonts(24)
            width <= 800 -> loadFonts(27)
            width <= 1080 -> loadFonts(33)
            width <= 1200 -> loadFonts(36)
            width <= 1440 -> loadFonts(39)
            else -> loadFonts(42)
        }
    }

    /**
     * The title font uses the index plus 18, so a display index of 24 pairs with font42; both come
     * as .fnt and .png internal assets.
     */
    private fun loadFonts(fontIndex: Int) {
        displayFont = BitmapFont(
                Gdx.files.getFileHandle("fonts/font$fontIndex.fnt", Files.FileType.Internal),
                Gdx.files.getFileHandle("fonts/font$fontIndex.png", Files.FileType.Internal),
                false
        )
        titleFont = BitmapFont(
                Gdx.files.getFileHandle("fonts/font${fontIndex + 18}.fnt", Files.FileType.Internal),
                Gdx.files.getFileHandle("fonts/font${fontIndex + 18}.png", Files.FileType.Internal),
                false
        )
    }

    /**
     * First delays are drawn here: an enemy after 0.33–0.99 s and an enemy shot after 0.99–1.66 s;
     * later delays use the ranges in playLoop.
     */
    private fun startPlaying() {

        nextEnemyEntryDuration = MathUtils.random(0.33f, 0.99f)
        nextEnemyShootDuration = MathUtils.random(0.99f, 1.66f)

        status = Status.Running
        gameWorld.startGame()
    }

    /// Player crashed
    override fun playerCrashed() {
        // While PlayerCrashed lasts, playLoop does not call gameWorld.move; it returns to Running
        // after 0.5 s.
        status = Status.PlayerCrashed
        lastDt = 0f

        if(GameData.isVibrationOn) game.listener?.vibrateMedium()

        energy--
        updateEnergyText()
    }

    /// Villain craft crashed
    override fun villainCraftCrash() {
        if(GameData.isVibrationOn) game.listener?.vibrateMedium()
        // Point values: the villain gives 10, a bullet hit 1 and a shot-down enemy 5, and only the
        // last counts toward the goal.
        addScore(10)
    }

    /// Bullet touched enemy
    override fun bulletHit() {
        if(GameData.isVibrationOn) game.listener?.vibrateMild()
        addScore(1)
    }

    /// Enemy crashed
    override fun enemyCraftCrash() {
        totalEnemiesShot++
        if(GameData.isVibrationOn) game.listener?.vibrateMild()
        addScore(5)
    }

    /// When a level is finished
    override fun levelOver() {
        // The score is saved and reported, then the world is cleared; draw then shows the HUD, the
        // congrats and cup sprites, and BACK.
        status = Status.LevelFinished
        lastDt = 0f
        if(GameData.isVibrationOn) game.listener?.vibrateStrong()
        updateScore()
        gameWorld.clearTheWorld()
    }

    /// When the game is over
    override fun gameOver() {
        // Same steps as levelOver, but Over draws GAME OVER in place of the congrats sprites.
        status = Status.Over
        lastDt = 0f
        if(GameData.isVibrationOn) game.listener?.vibrateStrong()
        updateScore()
        gameWorld.clearTheWorld()
    }

    private fun updateDisplayTexts() {
        // Display texts
        updateScoreText()
        updateLevelTextAndData()
        updateEnergyText()

    }
    private fun updateScoreText() {
        scoreText = spaceScoreText(score)
        val glyph = GlyphLayout()
        glyph.setText(displayFont, scoreText)
        displayScoreX = displayRect.x + (displayRect.width - glyph.width) * 0.5f
    }

    private fun updateLevelTextAndData() {
        levelText = "LEVEL: ${GameData.spaceGameLevel + 1}"
        displayLevelX = displayRect.x + 15f * panelWidthRatio

        // The zero-based level picks the goal: index 0, shown as "LEVEL: 1", falls into else and
        // needs 25, and indexes 1 to 4 need 35, 50, 75 and 100.
        totalEnemiesGoal = when(GameData.spaceGameLevel) {
            1 -> 35
            2 -> 50
            3 -> 75
            4 -> 100
            else -> 25
        }

    }

    private fun updateEnergyText() {
        energyText = spaceEnergyText(energy)
        val glyph = GlyphLayout()
        glyph.setText(displayFont, energyText)

        // Right-aligns the energy text 25 scaled units in from the display's right edge.
        displayEnergyX = displayRect.x + displayRect.width - glyph.width - 25f * panelWidthRatio

    }

    private fun updateScore() {
        GameData.updateSpaceScore(score)
        // The listener gets score / 10 in integer division; e.g. a score of 57 reports 5.
        game.listener?.gameOver(score / 10)
    }

    private fun addScore(score: Int) {
        // The parameter shadows the field, so this.score is the running total.
        this.score += score
        updateScoreText()
    }


    override fun popupShownToUser() {
        // Saves the current status so a cancel restores it; e.g. Running becomes Pause and then
        // Running again.
        prevStatus = status
        status = Status.Pause
        gameWorld.pauseTheWorld()
    }

    override fun popupCanceledByUser() {
        status = prevStatus
        gameWorld.resumeTheWorld()
    }

    override fun draw(dt: Float) {
        // The base screen draws first; this screen's text and sprites then go inside one begin/end
        // pair of the shared batch.
        super.draw(dt)

        game.spriteBatch.begin()

        when(status) {
            Status.Over -> {
                // Game in Over status
                titleFont.draw(game.spriteBatch, gameOverTitle, gameOverTitleX, gameOverTitleY)
                displayFont.draw(game.spriteBatch, backMenu, menuX, menuY)
                displayHUD()
            }
            Status.Running -> {
                displayHUD()
            }
            Status.Pause -> {
                displayHUD()
            }
            // Start draws no HUD, only the title, the level image and START.
            Status.Start -> {
                titleSprite.draw(game.spriteBatch)
                levelSprite.draw(game.spriteBatch)
                displayFont.draw(game.spriteBatch, startMenu, menuX, menuY)
            }
            Status.LevelFinished -> {
                displayHUD()
                congratsSprite.draw(game.spriteBatch)
                winsCupsSprite.draw(game.spriteBatch)
                displayFont.draw(game.spriteBatch, backMenu, menuX, menuY)
            }
            Status.PlayerCrashed -> {
                displayHUD()
            }
        }

        game.spriteBatch.end()
    }

    private fun displayHUD() {
        displayFont.draw(game.spriteBatch, scoreText, displayScoreX, displayTextY)
        displayFont.draw(game.spriteBatch, levelText, displayLevelX, displayTextY)
        displayFont.draw(game.spriteBatch, energyText, displayEnergyX, displayTextY)
    }

    override fun playLoop(dt: Float) {
        // Only Running and PlayerCrashed advance anything; Pause, Start, Over and LevelFinished
        // leave the screen static.
        super.playLoop(dt)
        when(status) {
            Status.Running -> {
                // Up is checked first, so if both hold flags are set, up wins. keyPressLastDelta
                // is not reset after a move, so once past 0.05 s the player moves every frame
                // while the key is held; at 60 fps the first repeat lands on the fourth frame.
                if(isUpKeyPressedHold) {
                    keyPressLastDelta += dt
                    if(keyPressLastDelta > 0.05f) {
                        gameWorld.playerMoveUp()
                    }
                }
                else if(isDownKeyPressedHold) {
                    keyPressLastDelta += dt
                    if(keyPressLastDelta > 0.05f) {
                        gameWorld.playerMoveDown()
                    }
                }
                // The world advances once per Running frame, after the held-key moves.
                gameWorld.move()

                // Enemy launches and enemy shots both stop once the goal is met.
                if(totalEnemiesShot < totalEnemiesGoal) {
                    lastEnemyDt += dt
                    if(lastEnemyDt >= nextEnemyEntryDuration) {
                        lastEnemyDt = 0f
                        // Later enemies arrive every 0.66–1.99 s, and enemy shots below come every
                        // 0.33–1.33 s.
                        nextEnemyEntryDuration = MathUtils.random(0.66f, 1.99f)
                        gameWorld.launchEnemyCraft()
                    }

                    lastEnemyShootDt += dt
                    if(lastEnemyShootDt >= nextEnemyShootDuration) {
                        lastEnemyShootDt = 0f
                        nextEnemyShootDuration = MathUtils.random(0.33f, 1.33f)
                        gameWorld.shootEnemyBullet()
                    }
                }
                else if(!isVillainOnSpace) {
                    gameWorld.launchVillainCraft()
                    isVillainOnSpace = true
                }
            }
            Status.PlayerCrashed -> {
                // Counts the crash pause; after more than 0.5 s play resumes with the same world.
                lastDt += dt
                if(lastDt > 0.5f) {
                    lastDt = 0f
                    status = Status.Running
                }
            }
            else -> { }
        }
    }

    override fun keyPressed(
            pointer: Int,
            keyType: KeyType
    ) {
        super.keyPressed(pointer, keyType)

        // Start and the two end states react only to Select; every key is ignored in Pause and
        // PlayerCrashed.
        when(status) {
            Status.Start -> {
                if(keyType == KeyType.Select) {
                    // Start playing
                    startPlaying()
                }
            }
            Status.Over -> {
                // Back
                if(keyType == KeyType.Select) {
                    // Return to Menu screen
                    game.setScreen("MenuScreen")
                }
            }
            Status.Running -> {
                // Any key press in Running restarts the repeat delay, including a shoot key
                // pressed while a move key is held.
                keyPressLastDelta = 0f
                // Handle direction keys and bullet keys
                when(keyType) {
                    // A move key moves the player once at once and sets its hold flag, so playLoop
                    // repeats the move after 0.05 s.
                    KeyType.NavUp, KeyType.Key1, KeyType.Key2, KeyType.DialRed -> {
                        isUpKeyPressedHold = true
                        gameWorld.playerMoveUp()
                    }
                    KeyType.Key3, KeyType.Key6, KeyType.Key9 -> {
                        gameWorld.shootPlayerBullet()
                    }
                    KeyType.Key4, KeyType.Key5, KeyType.Key7, KeyType.Key8, KeyType.NavDown, KeyType.DialGreen -> {
                        isDownKeyPressedHold = true
                        gameWorld.playerMoveDown()
                    }
                    else -> {
                        // Do nothing
                    }
                }
            }
            Status.LevelFinished -> {
                // Back to menu
                if(keyType == KeyType.Select) {
                    // Return to Menu screen
                    game.setScreen("MenuScreen")
                }
            }
            else -> { }
        }
    }

    /**
     * Releasing any key other than a shoot key clears both hold flags, even if another move key is
     * still down.
     */
    override fun keyReleased(keyType: KeyType) {
        super.keyReleased(keyType)
        // Releasing a shooting key keeps the long press of a move key
        when(keyType) {
            KeyType.Key3, KeyType.Key6, KeyType.Key9 -> { }
            else -> resetLongKeyPress()
        }
    }

    private fun resetLongKeyPress() {
        isUpKeyPressedHold = false
        isDownKeyPressedHold = false
        keyPressLastDelta = 0f
    }

    /**
     * The fonts made in loadFonts and the world are disposed here; the lateinit fields require
     * that init has run.
     */
    override fun destroy() {
        super.destroy()
        titleFont.dispose()
        displayFont.dispose()
        gameWorld.dispose()
    }


}
