// Stand-in for Google Play Games' PlayersClient (play-services-games cannot be had here): the
// signed-in account's player is always found.
package com.google.android.gms.games

import com.google.android.gms.tasks.Task

/**
 * Always succeeds, unlike Play Games, which can fail.
 */
class PlayersClient internal constructor() {
    val currentPlayer: Task<Player> get() = Task.succeeded(Player())
}
