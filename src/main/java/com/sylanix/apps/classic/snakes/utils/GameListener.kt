/*
 * Calls the game makes on the activity: the score at game over, the settings, three vibration
 * strengths and a chosen wallpaper index.
 */
package com.sylanix.apps.classic.snakes.utils

/** What the game asks of the phone around it (the activity). */
interface GameListener {
    fun gameOver(currentScore: Int)
    fun settingsButtonPressed()
    fun settingsUpdated()
    fun vibrateMild()
    fun vibrateMedium()
    fun vibrateStrong()
    fun welcomeString()
    fun wallpaperSelected(index: Int)
}
