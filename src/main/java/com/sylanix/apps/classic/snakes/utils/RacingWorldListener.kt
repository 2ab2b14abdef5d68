/*
 * RacingGameWorld reports every crash into the player's car through carCrashed.
 */
package com.sylanix.apps.classic.snakes.utils

interface RacingWorldListener {
    fun carCrashed()
}
