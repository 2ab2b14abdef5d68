/*
 * Events the snake world reports to its screen: end, food, prop.
 */
package com.sylanix.apps.classic.snakes.utils

interface SnakeWorldListener {
    fun gameOver()
    fun foodIsEaten()
    fun propIsEaten()
}
