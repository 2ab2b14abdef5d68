// Stand-in for Google Play Games' AchievementsClient (play-services-games cannot be had here):
// unlocks and incremented steps are kept per account.
package com.google.android.gms.games

import android.content.Intent
import android.content.SharedPreferences
import com.google.android.gms.tasks.Task

class AchievementsClient internal constructor(private val store: SharedPreferences, private val accountId: String) {

    val achievementsIntent: Task<Intent> get() = Task.succeeded(Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"))

    fun unlock(achievementId: String) {
        store.edit().putBoolean("unlocked:$achievementId:$accountId", true).apply()
    }

    /**
     * Steps grow without cap or unlock; Play Games stops at the total and unlocks.
     */
    fun increment(achievementId: String, steps: Int) {
        val key = "steps:$achievementId:$accountId"
        store.edit().putInt(key, store.getInt(key, 0) + steps).apply()
    }
}
