/*
 * Builds the Space Defence HUD lines. padStart leaves scores above 999 at their full length.
 */
package com.sylanix.apps.classic.snakes

/**
 * Space Defence HUD texts. The score is padded to three digits, like the other games' scores.
 */
fun spaceScoreText(score: Int) = "SCORE: " + score.toString().padStart(3, '0')

fun spaceEnergyText(energy: Int) = "ENERGY: $energy"
