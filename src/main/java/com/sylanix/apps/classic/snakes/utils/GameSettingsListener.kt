/*
 * Each method maps one settings control to an activity action; themePressed and promoAppPressed
 * carry the index that was picked.
 */
package com.sylanix.apps.classic.snakes.utils

/** What the settings dialog's buttons ask of the activity. */
interface GameSettingsListener {
    fun themePressed(packIndex: Int)
    fun leaderboardPressed()
    fun achievementsPressed()
    fun promoAppPressed(appIndex: Int)
    fun mailPressed()
    fun sharePressed()
    fun ratingPressed()
    fun moreAppsPressed()
    fun settingsClosed()
}
