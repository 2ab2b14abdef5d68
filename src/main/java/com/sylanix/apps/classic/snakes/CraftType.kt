/*
 * Describes every craft in the game, split into player, enemy and villain kinds, and derives all
 * per-kind data from the constant with `when` getters, with no stored state. Getting hit walks a
 * chain through `lowerLife`, while `textureName` feeds `getSkin` to fetch the image from
 * `ImageLoader`. `dimension` and `crashPoints` supply geometry for each kind, and `getVillain`
 * picks the villain chain that a level starts on. The getters have no backing fields, so each read
 * of `dimension` or `crashPoints` builds new objects.
 */
package com.sylanix.apps.classic.snakes

import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.sylanix.apps.classic.snakes.data.SpaceVector
import com.sylanix.apps.classic.snakes.utils.ImageLoader

import kotlin.Triple

enum class CraftType {
    /**
     * The four player kinds form one chain through `lowerLife`: Player1 leads to Player2, then
     * Player3, then Player4.
     */
    Player1,
    Player2,
    Player3,
    Player4,

    /**
     * Enemies have no `lowerLife` step, so for any of them it yields null.
     */
    Enemy1,
    Enemy2,
    Enemy3,
    Enemy4,
    Enemy5,
    Enemy6,
    Enemy7,
    Enemy8,
    Enemy9,
    Enemy10,

    /**
     * The villain kinds come in five groups of four, A to E. Within each group `lowerLife` steps
     * from 1 to 4, and `getVillain` only returns the first member of a group.
     */
    VillainA1,
    VillainA2,
    VillainA3,
    VillainA4,
    VillainB1,
    VillainB2,
    VillainB3,
    VillainB4,
    VillainC1,
    VillainC2,
    VillainC3,
    VillainC4,
    VillainD1,
    VillainD2,
    VillainD3,
    VillainD4,
    VillainE1,
    VillainE2,
    VillainE3,
    VillainE4,
    ;

    /**
     * Returns the next kind in the chain for this kind, or null where no step is defined. For
     * example, VillainB3 gives VillainB4, and VillainB4 gives null. The type is inferred as a
     * nullable CraftType, so callers must handle null for every enemy and for the last member of
     * each chain.
     */
    val lowerLife
        get() = when (this) {
            VillainA1 -> VillainA2
            VillainA2 -> VillainA3
            VillainA3 -> VillainA4
            VillainB1 -> VillainB2
            VillainB2 -> VillainB3
            VillainB3 -> VillainB4
            VillainC1 -> VillainC2
            VillainC2 -> VillainC3
            VillainC3 -> VillainC4
            VillainD1 -> VillainD2
            VillainD2 -> VillainD3
            VillainD3 -> VillainD4
            VillainE1 -> VillainE2
            VillainE2 -> VillainE3
            VillainE3 -> VillainE4
            Player1 -> Player2
            Player2 -> Player3
            Player3 -> Player4
            else -> null
        }

    /**
     * The `when` covers every constant without an `else`, so adding a constant without a name here
     * stops compilation. Each string must match a region name that `ImageLoader.skin` can resolve.
     */
    private val textureName
        get() = when (this) {
            Player1 -> "player1"
            Player2 -> "player2"
            Player3 -> "player3"
            Player4 -> "player4"

            Enemy1 -> "enemy1"
            Enemy2 -> "enemy2"
            Enemy3 -> "enemy3"
            Enemy4 -> "enemy4"
            Enemy5 -> "enemy5"
            Enemy6 -> "enemy6"
            Enemy7 -> "enemy7"
            Enemy8 -> "enemy8"
            Enemy9 -> "enemy9"
            Enemy10 -> "enemy10"

            VillainA1 -> "villanA1"
            VillainA2 -> "villanA2"
            VillainA3 -> "villanA3"
            VillainA4 -> "villanA4"
            VillainB1 -> "villanB1"
            VillainB2 -> "villanB2"
            VillainB3 -> "villanB3"
            VillainB4 -> "villanB4"
            VillainC1 -> "villanC1"
            VillainC2 -> "villanC2"
            VillainC3 -> "villanC3"
            VillainC4 -> "villanC4"
            VillainD1 -> "villanD1"
            VillainD2 -> "villanD2"
            VillainD3 -> "villanD3"
            VillainD4 -> "villanD4"
            VillainE1 -> "villanE1"
            VillainE2 -> "villanE2"
            VillainE3 -> "villanE3"
            VillainE4 -> "villanE4"
        }

    /**
     * Returns two integers and an array of exactly three vectors for every kind. The getter builds
     * a new Triple and array on each read, so a caller can change the result without affecting
     * other reads.
     */
    val dimension: Triple<Int, Int, Array<SpaceVector>>
        get() = when (this) {
            // For players the three vectors are identical and derive from the two integers as
            // (first minus one, second minus one divided by two with integer division). For
            // Player1 that is (10 − 1, (7 − 1) / 2) = (9, 3), and for Player4 it is (4, 2).
            Player1 -> Triple(10, 7, arrayOf(SpaceVector(9, 3), SpaceVector(9, 3), SpaceVector(9, 3)))

            Player2 -> Triple(10, 5, arrayOf(SpaceVector(9, 2), SpaceVector(9, 2), SpaceVector(9, 2)))

            Player3 -> Triple(7, 5, arrayOf(SpaceVector(6, 2), SpaceVector(6, 2), SpaceVector(6, 2)))

            Player4 -> Triple(5, 5, arrayOf(SpaceVector(4, 2), SpaceVector(4, 2), SpaceVector(4, 2)))

            // Enemy vectors mostly have x = 0, and their y values stay below the second integer.
            // For Enemy2, with a second integer of 4, the y values are 1, 2 and 3.
            Enemy1 -> Triple(8, 5, arrayOf(SpaceVector(0, 2), SpaceVector(0, 2), SpaceVector(0, 2)))

            Enemy2 -> Triple(7, 4, arrayOf(SpaceVector(0, 1), SpaceVector(0, 2), SpaceVector(0, 3)))

            Enemy3 -> Triple(8, 5, arrayOf(SpaceVector(0, 1), SpaceVector(0, 1), SpaceVector(0, 3)))

            Enemy4 -> Triple(8, 6, arrayOf(SpaceVector(0, 1), SpaceVector(0, 4), SpaceVector(0, 4)))

            Enemy5 -> Triple(10, 5, arrayOf(SpaceVector(0, 2), SpaceVector(0, 2), SpaceVector(0, 2)))

            Enemy6 -> Triple(10, 5, arrayOf(SpaceVector(0, 2), SpaceVector(3, 0), SpaceVector(3, 4)))

            Enemy7 -> Triple(10, 5, arrayOf(SpaceVector(0, 2), SpaceVector(1, 1), SpaceVector(1, 3)))

            Enemy8 -> Triple(10, 6, arrayOf(SpaceVector(0, 2), SpaceVector(0, 3), SpaceVector(0, 3)))

            Enemy9 -> Triple(10, 5, arrayOf(SpaceVector(0, 2), SpaceVector(1, 1), SpaceVector(1, 3)))

            Enemy10 -> Triple(10, 6, arrayOf(SpaceVector(0, 0), SpaceVector(0, 5), SpaceVector(0, 5)))

            // Villain sizes shrink along each chain, for example 20×15 for A1, 20×13 for A2, 15×11
            // for A3 and 10×7 for A4. The vectors shrink with them.
            VillainA1 -> Triple(20, 15, arrayOf(SpaceVector(0, 2), SpaceVector(0, 12), SpaceVector(0, 12)))

            VillainA2 -> Triple(20, 13, arrayOf(SpaceVector(0, 1), SpaceVector(0, 11), SpaceVector(0, 11)))

            VillainA3 -> Triple(15, 11, arrayOf(SpaceVector(0, 0), SpaceVector(0, 10), SpaceVector(0, 10)))

            VillainA4 -> Triple(10, 7, arrayOf(SpaceVector(0, 0), SpaceVector(0, 6), SpaceVector(0, 6)))

            VillainB1 -> Triple(20, 15, arrayOf(SpaceVector(0, 1), SpaceVector(0, 13), SpaceVector(1, 7)))

            VillainB2 -> Triple(18, 13, arrayOf(SpaceVector(0, 1), SpaceVector(1, 6), SpaceVector(0, 11)))

            VillainB3 -> Triple(14, 11, arrayOf(SpaceVector(0, 0), SpaceVector(1, 5), SpaceVector(0, 10)))

            VillainB4 -> Triple(13, 7, arrayOf(SpaceVector(0, 3), SpaceVector(0, 3), SpaceVector(0, 3)))

            VillainC1 -> Triple(20, 16, arrayOf(SpaceVector(0, 3), SpaceVector(0, 12), SpaceVector(0, 12)))

            VillainC2 -> Triple(16, 12, arrayOf(SpaceVector(0, 2), SpaceVector(0, 9), SpaceVector(0, 9)))

            VillainC3 -> Triple(14, 8, arrayOf(SpaceVector(0, 2), SpaceVector(0, 5), SpaceVector(0, 5)))

            VillainC4 -> Triple(9, 6, arrayOf(SpaceVector(0, 1), SpaceVector(0, 4), SpaceVector(0, 4)))

            VillainD1 -> Triple(20, 16, arrayOf(SpaceVector(0, 3), SpaceVector(0, 12), SpaceVector(0, 12)))

            VillainD2 -> Triple(18, 12, arrayOf(SpaceVector(0, 1), SpaceVector(0, 10), SpaceVector(0, 10)))

            VillainD3 -> Triple(13, 8, arrayOf(SpaceVector(0, 1), SpaceVector(0, 6), SpaceVector(0, 6)))

            VillainD4 -> Triple(11, 6, arrayOf(SpaceVector(0, 0), SpaceVector(0, 5), SpaceVector(0, 5)))

            VillainE1 -> Triple(20, 15, arrayOf(SpaceVector(4, 0), SpaceVector(0, 7), SpaceVector(4, 14)))

            VillainE2 -> Triple(17, 11, arrayOf(SpaceVector(3, 0), SpaceVector(0, 5), SpaceVector(3, 10)))

            VillainE3 -> Triple(12, 7, arrayOf(SpaceVector(0, 0), SpaceVector(0, 3), SpaceVector(0, 6)))

            VillainE4 -> Triple(10, 6, arrayOf(SpaceVector(0, 0), SpaceVector(0, 5), SpaceVector(0, 5)))
        }

    /**
     * Only players and enemies get entries. Every element is a fresh SpaceVector(0, 0), and the
     * array lengths range from 8 (Player4) to 20 (Enemy8, Enemy10). Every villain falls to the
     * `else` branch and receives an empty array, so loops over it run zero times. Each read builds
     * a new array.
     */
    val crashPoints: Array<SpaceVector>
        get() = when (this) {
            Player1 -> Array(16) { SpaceVector(0, 0) }
            Player2 -> Array(15) { SpaceVector(0, 0) }
            Player3 -> Array(11) { SpaceVector(0, 0) }
            Player4 -> Array(8) { SpaceVector(0, 0) }

            Enemy1 -> Array(14) { SpaceVector(0, 0) }
            Enemy2 -> Array(15) { SpaceVector(0, 0) }
            Enemy3 -> Array(14) { SpaceVector(0, 0) }
            Enemy4 -> Array(16) { SpaceVector(0, 0) }
            Enemy5 -> Array(16) { SpaceVector(0, 0) }
            Enemy6 -> Array(17) { SpaceVector(0, 0) }
            Enemy7 -> Array(19) { SpaceVector(0, 0) }
            Enemy8 -> Array(20) { SpaceVector(0, 0) }
            Enemy9 -> Array(18) { SpaceVector(0, 0) }
            Enemy10 -> Array(20) { SpaceVector(0, 0) }
            else -> emptyArray()
        }

    /**
     * Looks up this kind's texture by name through `ImageLoader.skin`, always passing `false` as
     * its second argument.
     */
    fun getSkin(): TextureRegion {
        return ImageLoader.skin(textureName, false)
    }

    companion object {
        /**
         * Levels 0 to 4 map to the head of chains A to E in turn. Any other value, including
         * negative numbers or 5 and above, falls back to VillainA1; for example, both level 5 and
         * level −1 return VillainA1.
         */
        fun getVillain(level: Int) = when (level) {
            0 -> VillainA1
            1 -> VillainB1
            2 -> VillainC1
            3 -> VillainD1
            4 -> VillainE1
            else -> VillainA1
        }
    }
}
