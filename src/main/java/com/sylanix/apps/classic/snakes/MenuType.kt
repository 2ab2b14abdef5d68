/*
 * Enumerates the states the menu screen can be in: boot phases, the top menus, and each game's
 * home, options and high-score pages.
 */
package com.sylanix.apps.classic.snakes

/** What the menu screen shows: the boot phases, Home, the Games list and each game's menus. */
enum class MenuType {
    BootSequence,
    BootAnimation,
    Home,
    Games,
    SnakeHome,
    SnakeOptions,
    SnakeHighScore,
    WallBHome,
    WallBOptions,
    WallBHighScore,
    SpaceHome,
    SpaceOptions,
    SpaceHighScore,
    RacingHome,
    RacingOptions,
    RacingHighScore
}
