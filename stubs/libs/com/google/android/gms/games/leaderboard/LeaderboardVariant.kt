// Stand-in for Google Play Games' LeaderboardVariant constants (play-services-games cannot be had
// here).
package com.google.android.gms.games.leaderboard

object LeaderboardVariant {
    const val TIME_SPAN_ALL_TIME = 2
    const val COLLECTION_PUBLIC = 0
}
