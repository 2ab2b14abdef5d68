/*
 * Runs one round of snake on a game world placed inside the mobile panel. init picks a move
 * interval from GameData.snakeGameSpeed, creates and sizes a SnakeGameWorld, and loads fonts sized
 * by screen width. playLoop drives a Start, Running, Pause, Over state machine. While Running it
 * moves the snake on a timer and on held keys, and ticks a prop countdown. The world reports food,
 * prop and crash events back through the SnakeWorldListener callbacks, which update the score and
 * the top scores. After a crash, playLoop waits 1.5 s, reports credits and switches to MenuScreen.
 */
package com.sylanix.apps.classic.snakes.screen

import com.badlogic.gdx.Files
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.math.MathUtils
import com.sylanix.apps.classic.snakes.CellDirection
import com.sylanix.apps.classic.snakes.KeyType
import com.sylanix.apps.classic.snakes.MenuType
import com.sylanix.apps.classic.snakes.data.GameData
import com.sylanix.apps.classic.snakes.game.MainGame
import com.sylanix.apps.classic.snakes.game.SnakeGameWorld
import com.sylanix.apps.classic.snakes.utils.SnakeWorldListener

/**
 * Passes itself to the SnakeGameWorld it builds in init, so that world's events come back to
 * foodIsEaten, propIsEaten and gameOver here.
 */
class SnakeScreen(game: MainGame) : MainScreen(game, "display", false), SnakeWorldListener {
    /**
     * Pause is entered only from Running and left only back to Running; Start waits for the first
     * key.
     */
    private enum class Status {
        Start, Running, Over, Pause
    }

    private var status = Status.Start
    /**
     * Seconds gathered since the last timed move while Running; in Over it is reused as the wait
     * before leaving the screen.
     */
    private var lastDelta = 0f
    /**
     * Seconds since the last prop countdown tick.
     */
    private var counterLastDelta = 0f
    /**
     * How long the current key has been held; each steering press and each release set it to zero.
     */
    private var keyPressLastDelta = 0f
    private var score = 0
    private var scoreTextX = 0f
    private var scoreTextY = 0f
    private var counterTextX = 0f
    private var counterTextY = 0f
    private lateinit var scoreFont: BitmapFont
    private lateinit var counterFont: BitmapFont
    private lateinit var gameWorld: SnakeGameWorld
    /**
     * Seconds between timed moves, so a smaller value means a faster snake.
     */
    private var speed = 0.33f
    private var scoreText = ""
    private var counterText = ""
    /**
     * Ticks left in the prop countdown; 0 means no countdown is running.
     */
    private var counter = 0
    private var isKeyPressedHold = false
    /**
     * Resets every per-round field, so the screen starts a fresh round each time init runs.
     */
    override fun init() {
        super.init()

        status = Status.Start
        lastDelta = 0f
        counterLastDelta = 0f
        keyPressLastDelta = 0f
        score = 0
        scoreText = ""
        counter = 0
        counterText = ""
        isKeyPressedHold = false
        // The world rectangle is offset (130, 910) from the panel and is 465 x 310, all scaled by
        // the panel ratios; with a width ratio of 2 it is 930 px wide.
        val x = mobilePanelSprite.x + 130 * panelWidthRatio
        val y = mobilePanelSprite.y + 910 * panelHeightRatio
        val width = 465 * panelWidthRatio
        val height = 310 * panelHeightRatio
        // Speed levels 0 to 4 map to ever shorter intervals; any other value falls back to 0.33,
        // the same as level 2.
        speed = when (GameData.snakeGameSpeed) {
            0 -> 0.66f
            1 -> 0.5f
            2 -> 0.33f
            3 -> 0.2f
            4 -> 0.1f
            else -> 0.33f
        }
        gameWorld = SnakeGameWorld(this)
        gameWorld.setPosition(x, y)
        gameWorld.setSize(width, height)
        stage.addActor(gameWorld)
        gameWorld.init()
        // Fonts must be loaded before the GlyphLayout measurements below, which read scoreFont and
        // counterFont.
        initBitmapFonts()
        updateScoreText()
        val glyphLayout = GlyphLayout()
        glyphLayout.setText(scoreFont, scoreText)
        // Centres the score horizontally and places it 1.5 text heights above the world's top
        // edge.
        scoreTextX = (Gdx.graphics.width - glyphLayout.width) * 0.5f
        scoreTextY = y + height + glyphLayout.height * 1.5f
        // The counter line shows this prompt until startGame clears it and moves the line.
        counterText = "Press any key"
        glyphLayout.setText(counterFont, counterText)
        counterTextX = (Gdx.graphics.width - glyphLayout.width) * 0.5f
        counterTextY = y + glyphLayout.height * 1.5f
    }

    /**
     * Acts only from Running, so a popup shown on Start or Over leaves the status unchanged.
     */
    fun pauseGame() {
        if (status == Status.Running) {
            status = Status.Pause
        }
    }

    /**
     * Moves the counter line to three-quarters of the screen width on the score's baseline, where
     * the prop countdown is drawn from then on.
     */
    fun startGame() {
        status = Status.Running
        counter = 0
        counterText = ""
        counterTextX = Gdx.graphics.width * 0.75f
        counterTextY = scoreTextY
    }

    fun resumeGame() {
        if (status == Status.Pause) {
            status = Status.Running
        }
    }

    private fun playGame() {
        status = Status.Running
    }

    /**
     * Pads the score to three digits: 7 gives "007", 42 gives "042", and 123 or more prints in
     * full.
     */
    private fun updateScoreText() {
        scoreText = if (score < 10) "00" + score else if (score < 100) "0" + score else "" + score
    }

    /**
     * Setting lastDelta to 0 makes the Over branch of playLoop measure its 1.5 s wait from this
     * call.
     */
    override fun gameOver() {
        clearPropCounter()
        status = Status.Over
        lastDelta = 0f
        if (GameData.isVibrationOn) {
            game.listener?.vibrateMedium()
        }
        // The first top score that this score beats is replaced, and the lower entries shift down.
        if (GameData.snakeGameTopScore1 < score) {
            GameData.snakeGameTopScore3 = GameData.snakeGameTopScore2
            GameData.snakeGameTopScore2 = GameData.snakeGameTopScore1
            GameData.snakeGameTopScore1 = score
        } else if (GameData.snakeGameTopScore2 < score) {
            GameData.snakeGameTopScore3 = GameData.snakeGameTopScore2
            GameData.snakeGameTopScore2 = score
        } else if (GameData.snakeGameTopScore3 < score) {
            GameData.snakeGameTopScore3 = score
        }
        GameData.menuType = MenuType.SnakeHome
    }

    /**
     * The text is drawn in its own batch pass after super.draw, so it lands over whatever that
     * draws.
     */
    override fun draw(delta: Float) {
        super.draw(delta)
        game.spriteBatch.begin()
        scoreFont.draw(game.spriteBatch, scoreText, scoreTextX, scoreTextY)
        counterFont.draw(game.spriteBatch, counterText, counterTextX, counterTextY)
        game.spriteBatch.end()
    }

    override fun playLoop(delta: Float) {
        super.playLoop(delta)
        when (status) {
            Status.Running -> {
                lastDelta += delta
                // Leftover time past the interval is dropped. At a speed of 0.33 and 60 fps (about
                // 0.0167 s per frame), a move happens on about every 20th frame.
                if (lastDelta > speed) {
                    gameWorld.move()
                    lastDelta = 0f
                }
                // After a key has been held for more than 0.2 s, move runs on every frame until
                // keyReleased resets the hold, unless the timed move has just ended the round.
                if (isKeyPressedHold) {
                    keyPressLastDelta += delta
                    if (keyPressLastDelta > 0.2f && status == Status.Running) gameWorld.move()
                }
                // Counts down from 20 in steps of 0.33 s, so a prop lasts about 6.6 s of Running
                // time. The countdown does not advance while paused.
                if (counter > 0) {
                    counterLastDelta += delta
                    if (counterLastDelta > 0.33f) {
                        counter--
                        if (counter == 0) counterStopped() else counterText = counter.toString()
                        counterLastDelta = 0f
                    }
                }
            }
            // Credits use integer division, so a score of 37 gives 3.
            Status.Over -> {
                lastDelta += delta
                if (lastDelta > 1.5f) {
                    val credits = score / 10
                    game.listener?.gameOver(credits)
                    game.setScreen("MenuScreen")
                }
            }
            else -> {
            }
        }
    }

    /**
     * In Start, any key only starts the round: it neither steers nor marks a hold. In Pause, any
     * key resumes.
     */
    override fun keyPressed(pointer: Int, keyType: KeyType) {
        super.keyPressed(pointer, keyType)
        when (status) {
            Status.Start -> startGame()
            Status.Running -> {
                // Keys 1, 3, 7 and 9 turn at right angles to the current heading. For example,
                // Key1 while heading Right turns to Top, and while heading Top turns to Left. Keys
                // 2, 4, 6 and 8 give fixed directions.
                val direction = gameWorld.getSnakeDirection()
                when (keyType) {
                    KeyType.Key1 -> {
                        isKeyPressedHold = true
                        keyPressLastDelta = 0f
                        when (direction) {
                            CellDirection.Top, CellDirection.Down -> gameWorld.moveLeft()
                            CellDirection.Right, CellDirection.Left -> gameWorld.moveTop()
                            else -> {
                            }
                        }
                    }
                    KeyType.Key2 -> {
                        isKeyPressedHold = true
                        keyPressLastDelta = 0f
                        gameWorld.moveTop()
                    }
                    KeyType.Key3 -> {
                        isKeyPressedHold = true
                        keyPressLastDelta = 0f
                        when (direction) {
                            CellDirection.Top, CellDirection.Down -> gameWorld.moveRight()
                            CellDirection.Right, CellDirection.Left -> gameWorld.moveTop()
                            else -> {
                            }
                        }
                    }
                    KeyType.Key4 -> {
                        isKeyPressedHold = true
                        keyPressLastDelta = 0f
                        gameWorld.moveLeft()
                    }
                    KeyType.Key6 -> {
                        isKeyPressedHold = true
                        keyPressLastDelta = 0f
                        gameWorld.moveRight()
                    }
                    KeyType.Key7 -> {
                        isKeyPressedHold = true
                        keyPressLastDelta = 0f
                        when (direction) {
                            CellDirection.Top, CellDirection.Down -> gameWorld.moveLeft()
                            CellDirection.Right, CellDirection.Left -> gameWorld.moveDown()
                            else -> {
                            }
                        }
                    }
                    KeyType.Key8 -> {
                        isKeyPressedHold = true
                        keyPressLastDelta = 0f
                        gameWorld.moveDown()
                    }
                    KeyType.Key9 -> {
                        isKeyPressedHold = true
                        keyPressLastDelta = 0f
                        when (direction) {
                            CellDirection.Top, CellDirection.Down -> gameWorld.moveRight()
                            CellDirection.Right, CellDirection.Left -> gameWorld.moveDown()
                            else -> {
                            }
                        }
                    }
                    // NavUp and DialRed act exactly like Key3, and NavDown and DialGreen like
                    // Key7.
                    KeyType.NavUp, KeyType.DialRed -> {
                        isKeyPressedHold = true
                        keyPressLastDelta = 0f
                        when (direction) {
                            CellDirection.Top, CellDirection.Down -> gameWorld.moveRight()
                            CellDirection.Right, CellDirection.Left -> gameWorld.moveTop()
                            else -> {
                            }
                        }
                    }
                    KeyType.NavDown, KeyType.DialGreen -> {
                        isKeyPressedHold = true
                        keyPressLastDelta = 0f
                        when (direction) {
                            CellDirection.Top, CellDirection.Down -> gameWorld.moveLeft()
                            CellDirection.Right, CellDirection.Left -> gameWorld.moveDown()
                            else -> {
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
            Status.Pause -> resumeGame()
            else -> {
            }
        }
    }

    /**
     * Any release clears the hold, even if another key is still down.
     */
    override fun keyReleased(keyType: KeyType) {
        super.keyReleased(keyType)
        isKeyPressedHold = false
        keyPressLastDelta = 0f
    }

    /**
     * Frees the two fonts and the world that init created.
     */
    override fun destroy() {
        super.destroy()
        scoreFont.dispose()
        counterFont.dispose()
        gameWorld.dispose()
    }

    /**
     * Together with popupCanceledByUser, this freezes timed moves and the prop countdown while a
     * popup is up.
     */
    override fun popupShownToUser() {
        pauseGame()
    }

    override fun popupCanceledByUser() {
        resumeGame()
    }

    /**
     * Each food adds 1. When the new score is a multiple of 5, a coin flip may place a prop. A
     * prop adds 5, which keeps score % 5 unchanged, so the trigger points are not shifted. For
     * example, going from 4 to 5 gives a 50% chance of a prop.
     */
    override fun foodIsEaten() {
        score++
        updateScoreText()
        placeFood()
        if (score % 5 == 0) if (MathUtils.randomBoolean()) placeProp()
        if (GameData.isVibrationOn) {
            game.listener?.vibrateMild()
        }
    }

    /**
     * The prop is removed and its countdown stopped before the 5 bonus points are added.
     */
    override fun propIsEaten() {
        gameWorld.removeProp()
        clearPropCounter()
        score += 5
        updateScoreText()
        if (GameData.isVibrationOn) {
            game.listener?.vibrateMild()
        }
    }

    /**
     * When the countdown reaches zero, the prop vanishes and scores nothing.
     */
    private fun counterStopped() {
        clearPropCounter()
        gameWorld.removeProp()
    }

    /**
     * Starts a 20-tick countdown whose first value is shown at once.
     */
    private fun startCounter() {
        counter = 20
        counterText = counter.toString()
        counterLastDelta = 0f
    }

    private fun placeProp() {
        startCounter()
        gameWorld.placeProp()
    }

    private fun clearPropCounter() {
        counter = 0
        counterText = ""
        counterLastDelta = 0f
    }

    private fun placeFood() {
        gameWorld.placeFood()
    }

    /**
     * Picks a font size by screen-width band. For example, a width of 1000 falls in the band up to
     * 1080 and loads font 42; any width above 1440 loads font 63.
     */
    private fun initBitmapFonts() {
        val width = Gdx.graphics.width.toFloat()
        if (width <= 320) loadFonts(15) else if (width <= 480) loadFonts(21) else if (width <= 540) loadFonts(
            24
        ) else if (width <= 720) loadFonts(30) else if (width <= 800) loadFonts(33) else if (width <= 1080) loadFonts(
            42
        ) else if (width <= 1200) loadFonts(48) else if (width <= 1440) loadFonts(57) else loadFonts(63)
    }

    /**
     * Loads the .fnt and .png pair from internal files. The counter uses the index minus 3, so 15
     * gives 12.
     */
    private fun loadFonts(fontIndex: Int) {
        scoreFont = BitmapFont(
            Gdx.files.getFileHandle("fonts/font" + fontIndex + ".fnt", Files.FileType.Internal),
            Gdx.files.getFileHandle("fonts/font" + fontIndex + ".png", Files.FileType.Internal), false
        )
        // the counter font is three sizes smaller than the score font
        val index = fontIndex - 3
        counterFont = BitmapFont(
            Gdx.files.getFileHandle("fonts/font" + index + ".fnt", Files.FileType.Internal),
            Gdx.files.getFileHandle("fonts/font" + index + ".png", Files.FileType.Internal), false
        )
    }
}
