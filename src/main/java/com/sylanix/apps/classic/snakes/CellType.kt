/*
 * Labels what a board cell holds: a part of the snake, food, a prop or a block.
 */
package com.sylanix.apps.classic.snakes

/**
 * What a cell of the snake board holds.
 */
enum class CellType {
    Head, Body, Tail, Food, Prop, Block
}
