/*
 * Runs one session of the racing game on the phone panel. It counts down 3‑2‑1‑Go, then steps the
 * track on a timer, or every frame while a speed key is held. It tracks distance, score, level and
 * lives, and ends with a game‑over text that updates the top scores. `init` loads the fonts and
 * sounds, lays out the HUD and places the world. `draw` renders the HUD and advances the
 * countdown, `playLoop` steps the track or recovers from a crash, and the world calls `carCrashed`
 * back. `status` picks the branch each of these takes, and `lastDelta` is the one timer shared by
 * the countdown, the track step and the crash wait.
 */
package com.sylanix.apps.classic.snakes.screen

import com.badlogic.gdx.Files
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.Sprite
import com.sylanix.apps.classic.snakes.KeyType
import com.sylanix.apps.classic.snakes.data.GameData
import com.sylanix.apps.classic.snakes.game.MainGame
import com.sylanix.apps.classic.snakes.game.RacingGameWorld
import com.sylanix.apps.classic.snakes.utils.ImageLoader
import com.sylanix.apps.classic.snakes.utils.RacingWorldListener

class RacingScreen(game: MainGame) : MainScreen(game, "displayPlain", true), RacingWorldListener {

    /**
     * `status` picks what `draw`, `playLoop` and `keyPressed` do; `prevStatus` keeps the status
     * that was active when a popup paused play, so it can be restored.
     */
    private var status = Status.Start
    private var prevStatus = Status.Start
    private var counterStatus = CounterStatus.Three

    private var gameWorld = RacingGameWorld(this)

    /**
     * While true, `playLoop` steps the track on every call and ignores `speed`; the release of any
     * key clears it.
     */
    private var isKeyPressedHold = false
    /**
     * Seconds accumulated since the last event: the countdown tick in Start, the last track step
     * in Playing, or the crash in Crashed. Each user resets it to 0 when it fires.
     */
    private var lastDelta = 0f
    /**
     * Seconds between track steps when no key is held; `updateSpeedLevel` sets it from the level,
     * and a smaller value means a faster game.
     */
    private var speed = .075f
    private var score = 0
    private var dist = 0
    /**
     * Game over comes only when lives drop below 0, so 2 here gives three crashes before the game
     * ends.
     */
    private var lives = 2

    // HUD texts
    private val levelTitle = "LEVEL"
    /**
     * Shows the stored level plus one; it is set in the constructor and afterwards changed only by
     * `increaseScore`.
     */
    private var levelDataTitle = ""

    private val scoreTitle = "SCORE"
    private var scoreDataTitle = "0"

    private val distTitle = "DIST"
    private var distDataTitle = "0"

    private val livesTitle = "LIVES"
    private var livesDataTitle = "2"

    private val gameOverTitle = "GAME OVER"
    private val backMenuTitle = "Back"

    /**
     * X centre of the HUD column; each HUD text is drawn at this minus half its measured width, so
     * the text stays centred.
     */
    private var hudTextCenterX: Float = 0f

    private var levelTitleX: Float = 0f
    private var levelTitleY: Float = 0f
    private var levelDataX: Float = 0f
    private var levelDataY: Float = 0f

    private var scoreTitleX: Float = 0f
    private var scoreTitleY: Float = 0f
    private var scoreDataX: Float = 0f
    private var scoreDataY: Float = 0f

    private var distTitleX: Float = 0f
    private var distTitleY: Float = 0f
    private var distDataX: Float = 0f
    private var distDataY: Float = 0f

    private var livesTitleX: Float = 0f
    private var livesTitleY: Float = 0f
    private var livesDataX: Float = 0f
    private var livesDataY: Float = 0f

    private var gameOverTitleX: Float = 0f
    private var gameOverTitleY: Float = 0f

    private var backMenuTitleX: Float = 0f
    private var backMenuTitleY: Float = 0f

    private lateinit var titleFont: BitmapFont
    private lateinit var displayFont: BitmapFont

    private lateinit var soundMovement: Sound
    private lateinit var soundGameOver: Sound
    private lateinit var soundCounter: Sound

    private lateinit var startCounterSprite: Sprite

    init {
        levelDataTitle = (GameData.racingGameLevel + 1).toString()
    }

    /**
     * Resets every game value and rebuilds the world for a new session. The fonts must exist
     * before any `GlyphLayout` measures text, and the world is sized, placed and added to the
     * stage before its own `init` runs.
     */
    override fun init() {
        super.init()

        status = Status.Start
        prevStatus = Status.Start
        counterStatus = CounterStatus.Three

        gameWorld = RacingGameWorld(this)

        isKeyPressedHold = false
        lastDelta = 0f
        speed = .075f
        score = 0
        scoreDataTitle = "0"
        dist = 0
        distDataTitle = "0"
        lives = 2
        livesDataTitle = "2"

        soundMovement = Gdx.audio.newSound(Gdx.files.internal("media/menuMove.ogg"))
        soundGameOver = Gdx.audio.newSound(Gdx.files.internal("media/crash.ogg"))
        soundCounter = Gdx.audio.newSound(Gdx.files.internal("media/foodEaten.ogg"))

        // Has to run before the layouts below, because they measure text with `displayFont`.
        initBitmapFonts()

        hudTextCenterX = panelWidthRatio * 565f

        val tmpLayout = GlyphLayout()
        tmpLayout.setText(displayFont, levelTitle)
        levelTitleX = hudTextCenterX - tmpLayout.width * 0.5f
        // Each title sits at a fixed panel offset scaled by `panelHeightRatio`; the value line
        // under it is placed 1.25 of the measured text height lower.
        levelTitleY = mobilePanelSprite.y + panelHeightRatio * 1240f
        tmpLayout.setText(displayFont, levelDataTitle)
        levelDataX = hudTextCenterX - tmpLayout.width * 0.5f
        levelDataY = levelTitleY - tmpLayout.height * 1.25f

        tmpLayout.setText(displayFont, scoreTitle)
        scoreTitleX = hudTextCenterX - tmpLayout.width * 0.5f
        scoreTitleY = mobilePanelSprite.y + panelHeightRatio * 1155f
        tmpLayout.setText(displayFont, scoreDataTitle)
        scoreDataX = hudTextCenterX - tmpLayout.width * 0.5f
        scoreDataY = scoreTitleY - tmpLayout.height * 1.25f

        tmpLayout.setText(displayFont, distTitle)
        distTitleX = hudTextCenterX - tmpLayout.width * 0.5f
        distTitleY = mobilePanelSprite.y + panelHeightRatio * 1070f

        tmpLayout.setText(displayFont, distDataTitle)
        distDataX = hudTextCenterX - tmpLayout.width * 0.5f
        distDataY = distTitleY - tmpLayout.height * 1.25f

        tmpLayout.setText(displayFont, livesTitle)
        livesTitleX = hudTextCenterX - tmpLayout.width * 0.5f
        livesTitleY = mobilePanelSprite.y + panelHeightRatio * 985f

        tmpLayout.setText(displayFont, livesDataTitle)
        livesDataX = hudTextCenterX - tmpLayout.width * 0.5f
        livesDataY = livesTitleY - tmpLayout.height * 1.25f

        gameWorld.setSize(panelWidthRatio * 324f, panelHeightRatio * 432f)
        gameWorld
                .setPosition(mobilePanelSprite.x + panelWidthRatio * 176f, mobilePanelSprite.y + panelHeightRatio * 910f)
        stage.addActor(gameWorld)
        gameWorld.init()

        // The countdown starts on the "3" image at half alpha; from the first frame on, `draw`
        // sets the alpha from the elapsed time instead.
        startCounterSprite = Sprite(ImageLoader.skin("timer3", false))
        startCounterSprite.setSize(panelWidthRatio * 128f, panelHeightRatio * 128f)
        startCounterSprite
                .setPosition(mobilePanelSprite.x + panelWidthRatio * 280f, mobilePanelSprite.y + panelHeightRatio * 1080f)
        startCounterSprite.setAlpha(.5f)

        tmpLayout.setText(titleFont, gameOverTitle)
        // The game‑over and Back texts are centred on panel x 334 rather than on the HUD column.
        gameOverTitleX = mobilePanelSprite.x + panelWidthRatio * 334f - tmpLayout.width * 0.5f
        gameOverTitleY = mobilePanelSprite.y + panelHeightRatio * 1180f

        tmpLayout.setText(displayFont, backMenuTitle)
        backMenuTitleX = mobilePanelSprite.x + panelWidthRatio * 334f - tmpLayout.width * 0.5f
        backMenuTitleY = mobilePanelSprite.y + panelHeightRatio * 936f

        // Pads the reset values ("000" for the score, "00000" for the distance) and re‑centres
        // them with the fonts just loaded.
        updateScoreTitle()

        updateDistTitle()

        // Sets `speed` from the stored level and zeroes the timer, so the first countdown step
        // lasts a full second; the sound marks the "3".
        updateSpeedLevel()
        lastDelta = 0f
        playCounterSound()
    }

    /**
     * Frees the fonts and sounds that `init` created.
     */
    override fun destroy() {
        super.destroy()
        titleFont.dispose()
        displayFont.dispose()
        soundMovement.dispose()
        soundGameOver.dispose()
        soundCounter.dispose()
    }

    /**
     * Pauses play by saving the current status; `popupCanceledByUser` puts it back.
     */
    override fun popupShownToUser() {
        super.popupShownToUser()

        prevStatus = status
        status = Status.Pause
    }

    override fun popupCanceledByUser() {
        super.popupCanceledByUser()

        status = prevStatus
    }

    /**
     * Draws inside one batch begin/end pair: the HUD on every frame, then the countdown in Start
     * or the game‑over texts in Over.
     */
    override fun draw(dt: Float) {
        super.draw(dt)

        game.spriteBatch.begin()
        displayHUD()

        when (status) {
            Status.Start -> {
                // The image fades from alpha 1 to 0 over one second; for example, after 0.25 s the
                // alpha is 0.75. At 1 s the next step begins, so Three, Two, One and Go each last
                // about one second before play starts.
                lastDelta += dt
                startCounterSprite.setAlpha(1f - lastDelta)
                if (lastDelta >= 1f) {
                    playCounterSound()
                    game.listener?.vibrateMild()
                    when (counterStatus) {
                        CounterStatus.Three -> {
                            counterStatus = CounterStatus.Two
                            startCounterSprite.setRegion(ImageLoader.skin("timer2", false))
                            startCounterSprite.setAlpha(1f)
                        }
                        CounterStatus.Two -> {
                            counterStatus = CounterStatus.One
                            startCounterSprite.setRegion(ImageLoader.skin("timer1", false))
                            startCounterSprite.setAlpha(1f)
                        }
                        CounterStatus.One -> {
                            counterStatus = CounterStatus.Go
                            startCounterSprite.setRegion(ImageLoader.skin("timerGo", false))
                            startCounterSprite.setAlpha(1f)
                        }
                        CounterStatus.Go -> {
                            // After Go the status becomes Playing and the sprite is hidden, so
                            // this branch is not reached again.
                            startPlaying()
                            startCounterSprite.setAlpha(0f)
                        }
                    }
                    lastDelta = 0f
                }
                startCounterSprite.draw(game.spriteBatch)
            }
            Status.Over -> {
                titleFont.draw(game.spriteBatch, gameOverTitle, gameOverTitleX, gameOverTitleY)
                displayFont.draw(game.spriteBatch, backMenuTitle, backMenuTitleX, backMenuTitleY)
            }
            else -> {
            }
        }
        game.spriteBatch.end()
    }

    /**
     * Advances the game each frame. In Playing, the track steps once `lastDelta` passes `speed`;
     * at level 0 (speed 0.33) that is about three steps a second. `moveTheRaceTrack` resets the
     * timer.
     */
    override fun playLoop(dt: Float) {
        super.playLoop(dt)
        when (status) {
            Status.Playing -> if (isKeyPressedHold) {
                moveTheRaceTrack()
            } else {
                lastDelta += dt
                if (lastDelta > speed) {
                    moveTheRaceTrack()
                }
            }
            // After a crash, waits just over one second, then takes a life and clears the track.
            // With lives at 2, the third crash takes lives to -1 and ends the game.
            Status.Crashed -> {
                lastDelta += dt
                if (lastDelta > 1) {
                    lastDelta = 0f
                    lives--
                    gameWorld.clearTrack()
                    if (lives < 0) {
                        gameOver()
                    } else {
                        livesDataTitle = lives.toString()
                        status = Status.Playing
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Only Playing and Over react to keys. Keys 1, 4, 7, NavDown and DialGreen steer left; 3, 6,
     * 9, NavUp and DialRed steer right; 2, 5 and 8 hold the fast movement. In Over, Select goes
     * back to the menu.
     */
    override fun keyPressed(pointer: Int, keyType: KeyType) {
        super.keyPressed(pointer, keyType)
        when (status) {
            Status.Playing -> {
                when (keyType) {
                    KeyType.Key1 -> {
                        gameWorld.moveLeft()
                    }
                    KeyType.Key3 -> {
                        gameWorld.moveRight()
                    }
                    KeyType.Key4 -> {
                        gameWorld.moveLeft()
                    }
                    KeyType.Key6 -> {
                        gameWorld.moveRight()
                    }
                    KeyType.Key7 -> {
                        gameWorld.moveLeft()
                    }
                    KeyType.Key9 -> {
                        gameWorld.moveRight()
                    }
                    KeyType.Key2 -> {
                        isKeyPressedHold = true
                    }
                    KeyType.Key5 -> {
                        isKeyPressedHold = true
                    }
                    KeyType.Key8 -> {
                        isKeyPressedHold = true
                    }
                    KeyType.NavDown -> {
                        gameWorld.moveLeft()
                    }
                    KeyType.DialGreen -> {
                        gameWorld.moveLeft()
                    }
                    KeyType.DialRed -> {
                        gameWorld.moveRight()
                    }
                    KeyType.NavUp -> {
                        gameWorld.moveRight()
                    }
                    else -> {
                    }
                }
            }
            Status.Over -> if (keyType == KeyType.Select) {
                game.setScreen("MenuScreen")
            }
            else -> {
            }
        }
    }

    /**
     * Clears the hold flag on any key release, including keys that never set it.
     */
    override fun keyReleased(keyType: KeyType) {
        super.keyReleased(keyType)
        isKeyPressedHold = false
    }

    private fun displayHUD() {
        displayFont.draw(game.spriteBatch, levelTitle, levelTitleX, levelTitleY)
        displayFont.draw(game.spriteBatch, levelDataTitle, levelDataX, levelDataY)

        displayFont.draw(game.spriteBatch, scoreTitle, scoreTitleX, scoreTitleY)
        displayFont.draw(game.spriteBatch, scoreDataTitle, scoreDataX, scoreDataY)

        displayFont.draw(game.spriteBatch, distTitle, distTitleX, distTitleY)
        displayFont.draw(game.spriteBatch, distDataTitle, distDataX, distDataY)

        displayFont.draw(game.spriteBatch, livesTitle, livesTitleX, livesTitleY)
        displayFont.draw(game.spriteBatch, livesDataTitle, livesDataX, livesDataY)
    }

    /**
     * Called back by the world on a crash; `playLoop` then runs the one‑second crash wait, because
     * the timer is reset here.
     */
    override fun carCrashed() {
        playCrashSound()
        status = Status.Crashed
        lastDelta = 0f
        game.listener?.vibrateMild()
    }

    private fun startPlaying() {
        status = Status.Playing
    }

    /**
     * Ends the game, updates the three top‑score slots and reports the result to the listener.
     */
    private fun gameOver() {
        status = Status.Over
        gameWorld.gameOver()
        // The score takes the highest top-score slot that it beats, and the scores below move down
        // a slot.
        if (GameData.racingGameTopScore1 < score) {
            GameData.racingGameTopScore3 = GameData.racingGameTopScore2
            GameData.racingGameTopScore2 = GameData.racingGameTopScore1
            GameData.racingGameTopScore1 = score
        } else if (GameData.racingGameTopScore2 < score) {
            GameData.racingGameTopScore3 = GameData.racingGameTopScore2
            GameData.racingGameTopScore2 = score
        } else if (GameData.racingGameTopScore3 < score) {
            GameData.racingGameTopScore3 = score
        }

        // Integer division, so a score of 57 gives a milestone of 5.
        val milestone = score / 10
        game.listener?.gameOver(milestone)
        game.listener?.vibrateMedium()
    }

    private fun moveTheRaceTrack() {
        playMovementSound()
        gameWorld.move()
        increaseDist()
        lastDelta = 0f
    }

    /**
     * Each track step adds 1 to the distance, and every tenth step adds a point; for example,
     * distance 30 gives the third point.
     */
    private fun increaseDist() {
        dist++
        updateDistTitle()
        if (dist % 10 == 0)
            increaseScore()
    }

    /**
     * Adds a point and raises the stored level at scores of 10, 25, 50 and 100 (levels 1 to 4).
     * Each branch only raises the level, so the game never slows down. For example, reaching score
     * 25 at level 1 sets level 2, shows "3" and sets speed to 0.1.
     */
    private fun increaseScore() {
        score++
        updateScoreTitle()
        if (score >= 100) {
            // At 100 points or more, the level is set to 4 whenever it is not already 4.
            if (GameData.racingGameLevel != 4) {
                GameData.racingGameLevel = 4
                levelDataTitle = "5"
                updateSpeedLevel()
            }
        } else if (score >= 50) {
            if (GameData.racingGameLevel < 3) {
                GameData.racingGameLevel = 3
                levelDataTitle = "4"
                updateSpeedLevel()
            }
        } else if (score >= 25) {
            if (GameData.racingGameLevel < 2) {
                GameData.racingGameLevel = 2
                levelDataTitle = "3"
                updateSpeedLevel()
            }
        } else if (score >= 10) {
            if (GameData.racingGameLevel == 0) {
                GameData.racingGameLevel = 1
                levelDataTitle = "2"
                updateSpeedLevel()
            }
        }
    }

    /**
     * Picks a font size from the screen width in pixels; for example, a width of 720 falls in the
     * `<= 720` bucket and loads size 30.
     */
    private fun initBitmapFonts() {
        val width = Gdx.graphics.width.toFloat()
        when {
            width <= 320 -> loadFonts(18)
            width <= 480 -> loadFonts(21)
            width <= 540 -> loadFonts(24)
            width <= 720 -> loadFonts(30)
            width <= 800 -> loadFonts(33)
            width <= 1080 -> loadFonts(42)
            width <= 1200 -> loadFonts(48)
            width <= 1440 -> loadFonts(57)
            else -> loadFonts(60)
        }
    }

    /**
     * The title font uses the file numbered 3 above `fontIndex` and the display font the one 3
     * below; for example, 30 loads font33 and font27.
     */
    private fun loadFonts(fontIndex: Int) {
        titleFont = BitmapFont(Gdx.files.getFileHandle("fonts/font" + (fontIndex + 3)
                + ".fnt", Files.FileType.Internal), Gdx.files.getFileHandle("fonts/font" + (fontIndex + 3)
                + ".png", Files.FileType.Internal), false)
        displayFont = BitmapFont(Gdx.files.getFileHandle("fonts/font" + (fontIndex - 3)
                + ".fnt", Files.FileType.Internal), Gdx.files.getFileHandle("fonts/font" + (fontIndex - 3)
                + ".png", Files.FileType.Internal), false)
    }

    /**
     * Each sound plays only when sound is enabled in `GameData`; the movement sound plays at half
     * volume.
     */
    private fun playMovementSound() {
        if (GameData.isSoundOn) {
            soundMovement.play(.5f)
        }
    }

    private fun playCounterSound() {
        if (GameData.isSoundOn) {
            soundCounter.play()
        }
    }

    private fun playCrashSound() {
        if (GameData.isSoundOn) {
            soundGameOver.play()
        }
    }

    /**
     * Zero‑pads the score to three digits (7 becomes "007", 42 becomes "042") and re‑centres it,
     * since the text width changes with the digits.
     */
    private fun updateScoreTitle() {
        if (score < 10)
            scoreDataTitle = "00" + score
        else if (score < 100)
            scoreDataTitle = "0" + score
        else
            scoreDataTitle = score.toString()
        val tmpLayout = GlyphLayout()
        tmpLayout.setText(displayFont, scoreDataTitle)
        scoreDataX = hudTextCenterX - tmpLayout.width * 0.5f
    }

    /**
     * Seconds per track step for each stored level; any other value leaves `speed` as it is.
     */
    private fun updateSpeedLevel() {
        when (GameData.racingGameLevel) {
            0 -> speed = .33f
            1 -> speed = .15f
            2 -> speed = .1f
            3 -> speed = .075f
            4 -> speed = .05f
        }
    }

    /**
     * Zero‑pads the distance to five digits (123 becomes "00123") and re‑centres it like the
     * score.
     */
    private fun updateDistTitle() {
        if (dist < 10)
            distDataTitle = "0000" + dist
        else if (dist < 100)
            distDataTitle = "000" + dist
        else if (dist < 1000)
            distDataTitle = "00" + dist
        else if (dist < 10000)
            distDataTitle = "0" + dist
        else
            distDataTitle = dist.toString()

        val tmpLayout = GlyphLayout()
        tmpLayout.setText(displayFont, distDataTitle)
        distDataX = hudTextCenterX - tmpLayout.width * 0.5f
    }

    /**
     * Pause is entered only through the popup callbacks; in Pause, draw shows only the HUD, and
     * playLoop and keyPressed do nothing.
     */
    internal enum class Status {
        Start, Playing, Crashed, Over, Pause
    }

    /**
     * The countdown does not follow the declared order; `draw` moves from Three to Two, One and Go
     * explicitly.
     */
    internal enum class CounterStatus {
        One, Two, Three, Go
    }
}
