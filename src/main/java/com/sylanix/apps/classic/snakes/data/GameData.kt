/*
 * Holds the shared settings and scores in one process-wide object. ClassicNokiaApplication loads
 * and saves most of these fields by their property names, so a new field must be added to its
 * lists to be saved. Each game keeps three top-score slots in descending order.
 */
package com.sylanix.apps.classic.snakes.data

import com.sylanix.apps.classic.snakes.MenuType
import com.sylanix.apps.classic.snakes.R

/**
 * Settings and scores shared by the screens. Levels and the snake speed are stored 0-4 and shown
 * as 1-5.
 */
object GameData {
    /**
     * Not saved and not loaded, so every start begins at Home.
     */
    var menuType = MenuType.Home
    var isSoundOn = true
    var isVibrationOn = true
    var isLabyrinthOn = false

    var snakeGameLevel = 0
    var snakeGameSpeed = 2
    var spaceGameLevel = 0
    var wallBGameLevel = 0
    var racingGameLevel = 0

    var snakeGameTopScore1 = 0
    var snakeGameTopScore2 = 0
    var snakeGameTopScore3 = 0
    var spaceGameTopScore1 = 0
    var spaceGameTopScore2 = 0
    var spaceGameTopScore3 = 0
    var wallBTopScore1 = 0
    var wallBTopScore2 = 0
    var wallBTopScore3 = 0
    var racingGameTopScore1 = 0
    var racingGameTopScore2 = 0
    var racingGameTopScore3 = 0

    fun getSoundDrawable(): Int = if (isSoundOn) R.drawable.ic_sound_on else R.drawable.ic_sound_off

    fun getVibrationDrawable(): Int =
        if (isVibrationOn) R.drawable.ic_vibration_on else R.drawable.ic_vibration_off

    /** Like the other games: the score takes the first slot it beats, and the lower ones move down. */
    fun updateSpaceScore(score: Int) {
        // The comparison is strict, so a score must beat a slot to take it. With slots 50, 30, 10,
        // a score of 40 gives 50, 40, 30. A score of 30 does not beat slot 2, so it lands in slot
        // 3, giving 50, 30, 30.
        if (spaceGameTopScore1 < score) {
            spaceGameTopScore3 = spaceGameTopScore2
            spaceGameTopScore2 = spaceGameTopScore1
            spaceGameTopScore1 = score
        } else if (spaceGameTopScore2 < score) {
            spaceGameTopScore3 = spaceGameTopScore2
            spaceGameTopScore2 = score
        } else if (spaceGameTopScore3 < score) {
            spaceGameTopScore3 = score
        }
    }
}
