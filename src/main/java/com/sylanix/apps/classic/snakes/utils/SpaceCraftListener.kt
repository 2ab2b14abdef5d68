/*
 * Implemented by the Space Defence world: crafts push events through the functions and read the
 * player's row through the one property, an Int; enemyCraftMoved hands over the craft that moved.
 */
package com.sylanix.apps.classic.snakes.utils

import com.sylanix.apps.classic.snakes.actors.EnemySpaceCraft

/**
 * What the crafts of Space Defence tell their world, and the one thing they ask it: the player's
 * row, which the villain chases.
 */
interface SpaceCraftListener {
    val playerCraftYPosition: Int

    fun gameOver()

    fun levelOver()

    fun enemyCraftMoved(craft: EnemySpaceCraft)

    fun shootVillainBullet()

    fun villainCraftCrashed()
}
