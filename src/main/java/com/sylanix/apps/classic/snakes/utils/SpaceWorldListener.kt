/*
 * Events a step up from SpaceCraftListener, passed from the world to the screen.
 */
package com.sylanix.apps.classic.snakes.utils

/**
 * What the Space Defence world tells its screen: the events that change score, energy and status.
 */
interface SpaceWorldListener {
    fun playerCrashed()

    fun villainCraftCrash()

    fun bulletHit()

    fun enemyCraftCrash()

    fun levelOver()

    fun gameOver()
}
