// Stand-in for Google Play Games' LeaderboardScore (play-services-games cannot be had here).
package com.google.android.gms.games.leaderboard

/**
 * Carries only rank and raw score, unlike Play Games' fuller LeaderboardScore.
 */
class LeaderboardScore internal constructor(val rank: Long, val rawScore: Long)
