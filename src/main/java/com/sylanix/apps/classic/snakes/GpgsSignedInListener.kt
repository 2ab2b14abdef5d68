/*
 * Runs when the signed-in player's data has loaded, acting on the LaunchActivity that started the
 * sign-in. If that load fails, nothing happens, and both request flags stay set for the next
 * sign-in that succeeds. The score request is asynchronous, so onGPGSPlayerFetched may reach the
 * activity after a leaderboard or achievements screen has already opened.
 */
package com.sylanix.apps.classic.snakes

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.games.Games
import com.google.android.gms.games.Player
import com.google.android.gms.games.leaderboard.LeaderboardVariant
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Once the signed-in player is known: syncs the player's all-time leaderboard score (none yet:
 * nothing to sync), then opens the leaderboard or achievements a sign-in was started for. Each
 * request is cleared as it is served, so a later sign-in does not open it again.
 */
class GpgsSignedInListener(private val activity: LaunchActivity, private val account: GoogleSignInAccount)
    : OnCompleteListener<Player> {

    override fun onComplete(task: Task<Player>) {
        if (!task.isSuccessful) return

        Games.getLeaderboardsClient(activity, account)
                .loadCurrentPlayerLeaderboardScore(activity.getString(R.string.leaderboard_old_school_nokia_nuts),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener { data -> data.get()?.let { activity.onGPGSPlayerFetched(it) } }

        // The two flags are checked separately, so a single sign-in can open both screens.
        if (activity.isGPGSSignInForLeaderboard) {
            activity.isGPGSSignInForLeaderboard = false
            activity.showLeaderboard()
        }
        if (activity.isGPGSSignInForAchievements) {
            activity.isGPGSSignInForAchievements = false
            activity.showAchievements()
        }
    }
}
