/*
 * The ball reports the index of the floor cell it reached.
 */
package com.sylanix.apps.classic.snakes.utils

interface WallBreakerBallListener {
    fun ballReachedFloor(cellIndexX: Int)
}
