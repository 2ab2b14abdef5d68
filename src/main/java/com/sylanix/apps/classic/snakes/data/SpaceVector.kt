/*
 * Mutable integer grid point compared by x and y; add and set change it in place, and getZero
 * builds a new instance on every call.
 */
package com.sylanix.apps.classic.snakes.data

data class SpaceVector(var x: Int, var y: Int) {

    companion object {
        fun getZero() = SpaceVector(0, 0)
    }

    override fun equals(other: Any?) = other != null && other is SpaceVector && x == other.x && y == other.y

    fun add(other: SpaceVector) {
        x += other.x
        y += other.y
    }

    fun set(x: Int, y: Int) {
        this.x = x
        this.y = y
    }

    override fun toString() = "x: $x, y: $y"

    override fun hashCode() = x * 31 + y

}
