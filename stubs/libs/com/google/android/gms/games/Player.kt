// Stand-in for Google Play Games' Player (play-services-games cannot be had here).
package com.google.android.gms.games

/**
 * Holds nothing, unlike Play Games' Player, which gives an id and display name.
 */
class Player internal constructor()
