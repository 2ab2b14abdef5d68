/*
 * Shows a three-by-three grid of wallpaper thumbnails on the phone panel, with a centred "Select"
 * label and a clock, and lets the keypad pick one of the nine. init must run first: it loads fonts
 * sized to the screen width, places the text relative to mobilePanelSprite, and builds a plain and
 * a highlighted sprite for each cell. playLoop refreshes the clock text once enough time has
 * passed. draw renders the grid, swapping in the highlighted sprite for the selected cell.
 * keyPressed either moves the selection or saves it to the game and listener and returns to the
 * menu.
 */
package com.sylanix.apps.classic.snakes.screen

import com.badlogic.gdx.Files
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.Sprite
import com.sylanix.apps.classic.snakes.KeyType
import com.sylanix.apps.classic.snakes.MenuType
import com.sylanix.apps.classic.snakes.data.GameData
import com.sylanix.apps.classic.snakes.game.MainGame
import com.sylanix.apps.classic.snakes.utils.ImageLoader
import java.text.SimpleDateFormat
import java.util.Date

class WallpaperScreen(game: MainGame) : MainScreen(game, "displayPlain", false) {
    private lateinit var smallFont: BitmapFont
    private lateinit var mediumFont: BitmapFont

    private lateinit var dateFormat: SimpleDateFormat

    private var selectString = "Select"

    private var selectStringX = 0f
    private var selectStringY = 0f

    private var dateString = ""

    private var dateStringX = 0f
    private var dateStringY = 0f

    /**
     * Running total of dt since the clock text was last formatted; playLoop resets it once it
     * reaches 60.
     */
    private var lastDelta = 0f

    /**
     * Row-major cell index, row * 3 + column, kept within 0..8 by the move helpers.
     */
    private var selectedWallIndex: Int = 0

    private var wallpaperSprites = mutableListOf<Sprite>()
    // highlighted variants of the thumbnails, drawn for the selected wallpaper
    private var highlightedWallpaperSprites = mutableListOf<Sprite>()

    override fun init() {
        super.init()

        initBitmapFonts()

        dateFormat = SimpleDateFormat("h:mm a")

        val layout = GlyphLayout()
        layout.setText(mediumFont, selectString)

        // Centred on the whole screen width, not on the panel.
        selectStringX = (Gdx.graphics.width - layout.width) * 0.5f
        selectStringY = mobilePanelSprite.y + 940 * panelHeightRatio

        dateStringX = mobilePanelSprite.x + 480 * panelWidthRatio
        dateStringY = mobilePanelSprite.y + 1250 * panelHeightRatio

        dateString = dateFormat.format(Date())

        // Example with a panel 1000 wide: thumbnails are 120 square, rows step 140, and columns
        // start at panel x plus 230, 440 and 650. Rows step downward from 97% of the panel height.
        val wallWidth = mobilePanelSprite.width * 0.12f
        val padding = mobilePanelSprite.width * 0.02f

        val startX = mobilePanelSprite.x + mobilePanelSprite.width * 0.14f
        val startY = mobilePanelSprite.y + mobilePanelSprite.height * 0.97f

        // Clearing stops a repeated init from appending a second set, which would leave old
        // sprites at indices 0..8.
        wallpaperSprites.clear()
        highlightedWallpaperSprites.clear()

        val spaceBetweenX = mobilePanelSprite.width * 0.09f
        for (j in 0..2) {
            for (i in 0..2) {
                val index = j * 3 + i
                wallpaperSprites.add(Sprite(ImageLoader.skin("wall$index", false)).apply {
                    setSize(wallWidth, wallWidth)
                    setPosition(startX + spaceBetweenX * (i + 1) + wallWidth * i, startY - (wallWidth + padding) * (j + 1))
                })

                // Reads wallpaperSprites[index], which was added just above, so the highlighted
                // copy sits exactly on top and swapping it in draw causes no shift.
                highlightedWallpaperSprites.add(Sprite(ImageLoader.skin("wall" + index + "S", false)).apply {
                    setSize(wallWidth, wallWidth)
                    setPosition(wallpaperSprites[index].x, wallpaperSprites[index].y)
                })
            }
        }
    }

    override fun playLoop(dt: Float) {
        super.playLoop(dt)

        lastDelta += dt
        // Resets to zero instead of subtracting, so any time over 60 is dropped.
        if (lastDelta >= 60) {
            lastDelta = 0f
            dateString = dateFormat.format(Date())
        }
    }

    override fun draw(dt: Float) {
        super.draw(dt)

        game.spriteBatch.begin()
        mediumFont.draw(game.spriteBatch, selectString, selectStringX, selectStringY)
        smallFont.draw(game.spriteBatch, dateString, dateStringX, dateStringY)

        for (i in 0..8) {
            // Exactly one cell, the selected one, shows its highlighted variant.
            val wallSprite = if (i == selectedWallIndex) highlightedWallpaperSprites[i] else wallpaperSprites[i]
            wallSprite.draw(game.spriteBatch)
        }
        game.spriteBatch.end()
    }

    override fun keyPressed(pointer: Int, keyType: KeyType) {
        super.keyPressed(pointer, keyType)


        // Keys follow the keypad layout. Key 5 and DialGreen move down, and DialRed moves up.
        when (keyType) {
            KeyType.Select -> {
                game.wallpaperIndex = selectedWallIndex
                game.listener?.wallpaperSelected(selectedWallIndex)
                GameData.menuType = MenuType.Home
                game.setScreen("MenuScreen")
            }
            KeyType.Key1, KeyType.Key4, KeyType.Key7 -> moveLeft()
            KeyType.Key3, KeyType.Key6, KeyType.Key9 -> moveRight()
            KeyType.Key2, KeyType.NavUp, KeyType.DialRed -> moveUp()
            KeyType.Key5, KeyType.Key8, KeyType.NavDown, KeyType.DialGreen -> moveDown()
            else -> {
            }
        }
    }

    private fun moveUp(): Unit {
        // Only rows 1 and 2 can move up; for example, 4 becomes 1, while 1 stays.
        if (selectedWallIndex > 2) {
            selectedWallIndex -= 3
        }
    }

    private fun moveDown(): Unit {
        if (selectedWallIndex < 6) {
            selectedWallIndex += 3
        }
    }

    private fun moveRight(): Unit {
        // selectedWallIndex % 3 is the column, so 5 (column 2) stays put, while 3 becomes 4.
        if (selectedWallIndex % 3 < 2) {
            selectedWallIndex += 1
        }
    }

    private fun moveLeft(): Unit {
        if (selectedWallIndex % 3 > 0) {
            selectedWallIndex -= 1
        }
    }

    private fun initBitmapFonts(): Unit {
        val width = Gdx.graphics.width.toFloat()
        // The first threshold the width fits decides the size; a width of 1080 loads font36, with
        // font39 for the medium font.
        when {
            width <= 320 -> {
                loadFonts(12)
            }
            width <= 480 -> {
                loadFonts(15)
            }
            width <= 540 -> {
                loadFonts(18)
            }
            width <= 720 -> {
                loadFonts(24)
            }
            width <= 800 -> {
                loadFonts(27)
            }
            width <= 1080 -> {
                loadFonts(36)
            }
            width <= 1200 -> {
                loadFonts(39)
            }
            width <= 1440 -> {
                loadFonts(48)
            }
            else -> {
                loadFonts(54)
            }
        }
    }

    /**
     * The medium font is always three sizes above the small one, so both fontN and font(N+3) files
     * must exist for each size chosen.
     */
    private fun loadFonts(fontIndex: Int): Unit {
        smallFont = BitmapFont(Gdx.files.getFileHandle("fonts/font$fontIndex.fnt", Files.FileType.Internal),
                Gdx.files.getFileHandle("fonts/font$fontIndex.png", Files.FileType.Internal), false)
        mediumFont = BitmapFont(Gdx.files.getFileHandle("fonts/font${fontIndex + 3}.fnt", Files.FileType.Internal),
                Gdx.files.getFileHandle("fonts/font${fontIndex + 3}.png", Files.FileType.Internal), false)
    }

    override fun destroy() {
        super.destroy()
        smallFont.dispose()
        mediumFont.dispose()
    }
}
