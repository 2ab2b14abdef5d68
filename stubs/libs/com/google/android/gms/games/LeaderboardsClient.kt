// Stand-in for Google Play Games' LeaderboardsClient (play-services-games cannot be had here): a
// leaderboard keeps each account's best submitted score; the rank counts the better accounts.
package com.google.android.gms.games

import android.content.Intent
import android.content.SharedPreferences
import com.google.android.gms.games.leaderboard.LeaderboardScore
import com.google.android.gms.tasks.Task

/**
 * Ranks only accounts stored on this device, always higher-is-better, ignoring span and
 * collection, unlike Play Games, which honors both and can rank lower scores first.
 */
class LeaderboardsClient internal constructor(private val store: SharedPreferences, private val accountId: String) {

    fun getLeaderboardIntent(leaderboardId: String): Task<Intent> =
        Task.succeeded(Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId))

    fun submitScore(leaderboardId: String, score: Int) {
        val key = "score:$leaderboardId:$accountId"
        if (score > store.getLong(key, Long.MIN_VALUE)) store.edit().putLong(key, score.toLong()).apply()
    }

    /** [span] and [collection] are taken as all time, public. */
    fun loadCurrentPlayerLeaderboardScore(leaderboardId: String, span: Int, collection: Int): Task<AnnotatedData<LeaderboardScore>> {
        val prefix = "score:$leaderboardId:"
        val mine = store.getLong(prefix + accountId, Long.MIN_VALUE)
        if (mine == Long.MIN_VALUE) return Task.succeeded(AnnotatedData(null))
        val better = store.all.count { (key, value) -> key.startsWith(prefix) && value is Long && value > mine }
        return Task.succeeded(AnnotatedData(LeaderboardScore(better + 1L, mine)))
    }
}
