/*
 * Stores the app's state in one private SharedPreferences file. At startup onCreate counts the
 * launch and copies every flag and number listed in gameFlags and gameNumbers into GameData.
 * saveGameData writes the same two lists back, so these lists decide which GameData fields survive
 * a restart. Theme, wallpaper, welcome text, total score and rank are never kept in memory: each
 * getter reads the preferences again, and each save method writes its single key with apply.
 */
package com.sylanix.apps.classic.snakes

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.sylanix.apps.classic.snakes.data.GameData
import java.io.File

/**
 * Keeps the player's settings, scores, theme, wallpaper and welcome message in SharedPreferences.
 * GameData is read back when the app starts; the other values are read from the preferences
 * whenever they are asked for.
 */
class ClassicNokiaApplication : Application() {

    private val prefs: SharedPreferences by lazy { getSharedPreferences("classic_nokia", Context.MODE_PRIVATE) }

    /**
     * These are bound references to GameData properties, and each one's name is also its
     * preference key, so renaming a GameData field makes it start again from its default.
     */
    private val gameFlags = listOf(GameData::isSoundOn, GameData::isVibrationOn, GameData::isLabyrinthOn)

    /**
     * Levels and top scores. menuType is in neither list, so it is never saved.
     */
    private val gameNumbers = listOf(GameData::snakeGameLevel, GameData::snakeGameSpeed, GameData::spaceGameLevel,
            GameData::wallBGameLevel, GameData::racingGameLevel,
            GameData::snakeGameTopScore1, GameData::snakeGameTopScore2, GameData::snakeGameTopScore3,
            GameData::spaceGameTopScore1, GameData::spaceGameTopScore2, GameData::spaceGameTopScore3,
            GameData::wallBTopScore1, GameData::wallBTopScore2, GameData::wallBTopScore3,
            GameData::racingGameTopScore1, GameData::racingGameTopScore2, GameData::racingGameTopScore3)

    val currentThemeIndex: Int get() = prefs.getInt(KEY_THEME, 0)
    val welcomeMessage: String? get() = prefs.getString(KEY_WELCOME, null)
    val wallpaperIndex: Int get() = prefs.getInt(KEY_WALLPAPER, 0)
    val currentScore: Int get() = prefs.getInt(KEY_SCORE, 0)
    val currentRank: Int get() = prefs.getInt(KEY_RANK, 0)

    /** Counts the launch and reads GameData back; a value never saved keeps GameData's default. */
    override fun onCreate() {
        super.onCreate()
        // The count is stored before canRatingNowShown can be asked, so the first launch already
        // counts as 1 and the prompt first qualifies on launch 5, then on 10, 15 and so on.
        prefs.edit().putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1).apply()
        // Flags are read with getBoolean and numbers with getInt, the same types saveGameData
        // writes them with.
        gameFlags.forEach { it.set(prefs.getBoolean(it.name, it.get())) }
        gameNumbers.forEach { it.set(prefs.getInt(it.name, it.get())) }
    }

    /** Asks on every fifth launch until the player has rated (or declined for good). */
    fun canRatingNowShown(): Boolean =
            !prefs.getBoolean(KEY_RATED, false) && prefs.getInt(KEY_LAUNCHES, 0) % RATE_EVERY_LAUNCHES == 0

    fun saveGameData() {
        // One editor takes every field, so a single apply writes the whole set together.
        val editor = prefs.edit()
        gameFlags.forEach { editor.putBoolean(it.name, it.get()) }
        gameNumbers.forEach { editor.putInt(it.name, it.get()) }
        editor.apply()
    }

    /** The value becomes the total; it is not added to the one kept. */
    fun saveTotalScore(score: Int) = prefs.edit().putInt(KEY_SCORE, score).apply()

    fun saveCurrentRank(rank: Int) = prefs.edit().putInt(KEY_RANK, rank).apply()

    fun saveThemeIndex(index: Int) = prefs.edit().putInt(KEY_THEME, index).apply()

    fun saveWallpaperIndex(index: Int) = prefs.edit().putInt(KEY_WALLPAPER, index).apply()

    fun saveWelcomeMessage(message: String) = prefs.edit().putString(KEY_WELCOME, message).apply()

    fun setUserRated() = prefs.edit().putBoolean(KEY_RATED, true).apply()

    /** Theme pack N is unzipped to <filesDir>/data/skinN. */
    fun hasThemeSavedLocally(filesDir: String, index: Int) = File(filesDir, "data/skin$index").isDirectory

    companion object {
        const val RATE_EVERY_LAUNCHES = 5
        const val KEY_LAUNCHES = "launchCount"
        const val KEY_RATED = "userRated"
        const val KEY_THEME = "themeIndex"
        const val KEY_WELCOME = "welcomeMessage"
        const val KEY_WALLPAPER = "wallpaperIndex"
        const val KEY_SCORE = "totalScore"
        const val KEY_RANK = "currentRank"
    }
}
