/*
 * Names the four headings a snake cell can take on the board.
 */
package com.sylanix.apps.classic.snakes

/**
 * Where a snake cell is heading. Top is a higher row, since rows grow upward from the bottom.
 */
enum class CellDirection {
    Right, Left, Top, Down
}
