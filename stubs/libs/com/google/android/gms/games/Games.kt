// Stand-in for Google Play Games' Games entry point (play-services-games cannot be had here): the
// clients of a signed-in account. What they are sent is kept in the app's SharedPreferences file
// "gms-stand-in" (keys "score:<leaderboard>:<account>", "unlocked:<achievement>:<account>",
// "steps:<achievement>:<account>"), so it can be read back.
package com.google.android.gms.games

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

/**
 * Clients store scores and achievements in local preferences, unlike Play Games, which sends them
 * to its servers.
 */
object Games {
    fun getPlayersClient(context: Context, account: GoogleSignInAccount) = PlayersClient()

    fun getLeaderboardsClient(context: Context, account: GoogleSignInAccount) =
        LeaderboardsClient(store(context), account.id)

    fun getAchievementsClient(context: Context, account: GoogleSignInAccount) =
        AchievementsClient(store(context), account.id)

    private fun store(context: Context) = context.getSharedPreferences(GoogleSignIn.PREFS, Context.MODE_PRIVATE)
}
