/*
 * The wall-breaker world reports lost lives, broken bricks and finished levels.
 */
package com.sylanix.apps.classic.snakes.utils

interface WallBreakerWorldListener {
    fun lifeOver()
    fun brickIsBroken()
    fun levelOver()
}
