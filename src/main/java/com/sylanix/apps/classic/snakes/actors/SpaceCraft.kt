/*
 * Represents a craft placed on a grid of cells and drawn as a libGDX scene2d Actor. Its cell
 * position lives in spacePosition, and the pixel position is that cell times cellSize. prepare()
 * loads the skin, the width and height in cells, the shoot points and the crash points from the
 * CraftType. Every grid move goes through setPositionByCells, so the actor's pixel position and
 * the crash-point cells follow spacePosition. Collisions are decided in cells: isHitByBullet and
 * hasCrashedOnACraft compare crash cells for equality, while hasBulletHit checks a cell against a
 * row-by-row shape table for each type.
 */
package com.sylanix.apps.classic.snakes.actors

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Actor
import com.sylanix.apps.classic.snakes.CraftType
import com.sylanix.apps.classic.snakes.data.SpaceVector
import kotlin.math.abs

/**
 * Being open lets subclasses override the open move and hit methods. type is a var because
 * changeCraftType replaces it and re-runs prepare(). cellSize is the pixel length of one grid cell
 * and scales both the actor's size and its position.
 */
open class SpaceCraft(var type: CraftType, val cellSize: Float) : Actor() {

    /**
     * Grid cell of the craft's lower-left corner, starting at (0, 0). It is only ever changed
     * through its x and y, never reassigned, so spaceX and spaceY always read the current cell. It
     * must stay declared above the init block: Kotlin runs initializers in source order, and
     * prepare() reads it through updateCrashPointPositions.
     */
    private var spacePosition = SpaceVector(0, 0)
    /**
     * Texture stretched over the actor's width and height. prepare() sets it from type.getSkin().
     */
    private lateinit var skin: TextureRegion
    /**
     * Read-only views of the live grid position, kept current by every move.
     */
    val spaceX: Int
        get() = spacePosition.x
    val spaceY: Int
        get() = spacePosition.y
    /**
     * Width and height of the craft in grid cells, filled in by prepare(). Their 0 initializers
     * run before the init block because they are declared above it. If they were moved below it,
     * they would run after prepare() and reset both sizes to 0.
     */
    var cellW: Int = 0
    var cellH: Int = 0
    /**
     * shootPoints hold cell offsets relative to spacePosition. crashPoints hold absolute grid
     * cells, which updateCrashPointPositions rewrites in place after every move.
     */
    lateinit var shootPoints: Array<SpaceVector>
    lateinit var crashPoints: Array<SpaceVector>

    /**
     * Running prepare() at construction sets skin and both lateinit arrays before draw or any hit
     * test reads them. Reading them before this would throw UninitializedPropertyAccessException.
     */
    init {
        prepare()
    }

    /**
     * Reloads all state that depends on the type. The dimension triple supplies width, height and
     * shoot points. The crash points come from the type and are then placed at the current
     * spacePosition. The pixel size is set last: for example, cellW 10, cellH 7 and cellSize 8
     * give an 80 by 56 actor.
     */
    private fun prepare() {
        skin = type.getSkin()
        val dimension = type.dimension
        cellW = dimension.first
        cellH = dimension.second
        shootPoints = dimension.third
        // updateCrashPointPositions overwrites the elements of this array with set(). The array
        // must therefore hold at least as many SpaceVectors as the branch for this type writes, or
        // set() on a missing index throws.
        crashPoints = type.crashPoints
        updateCrashPointPositions()
        setSize(cellW * cellSize, cellH * cellSize)
    }

    /**
     * Adds no behaviour of its own; actions attached to the actor still run through super.act.
     */
    override fun act(delta: Float) {
        super.act(delta)
    }

    /**
     * Draws the skin at the actor's pixel position and size. setPositionByCells keeps the position
     * equal to spacePosition times cellSize, and prepare() keeps the size equal to cellW and cellH
     * times cellSize. Nothing is drawn when the actor is hidden or the batch is null.
     */
    override fun draw(batch: Batch?, parentAlpha: Float) {
        if (isVisible && batch != null) {
            batch.draw(skin, x, y, width, height)
        }
    }

    /**
     * Swaps the type and re-runs prepare(), which refreshes the skin, cell size, shoot points and
     * crash points at the current spacePosition. x and y are not touched, so the actor stays in
     * place while its width and height follow the new type.
     */
    protected fun changeCraftType(type: CraftType) {
        this.type = type
        prepare()
    }

    // Returns whether a bullet has hit this spaceCraft
    fun isHitByBullet(bullet: SpaceGameBullet): Boolean {
        // Only the cells listed in crashPoints count here, compared with SpaceVector's ==. A
        // bullet on another cell inside the sprite does not register. hasBulletHit checks the
        // filled shape instead.
        var isHit = false;
        crashPoints.forEach {
            if (bullet.getSpacePosition() == it) {
                isHit = true
                // return@forEach only ends this call of the lambda, much like continue, so the
                // loop still visits the remaining points. isHit stays true once set, so the result
                // is the same.
                return@forEach
            }
        }
        return isHit
    }

    /**
     * Returns true as soon as any enemy crash cell equals any of this craft's crash cells,
     * checking every pair with ==. An empty array on either side gives false. Both arrays must be
     * absolute cells, as updateCrashPointPositions keeps them after every move.
     */
    fun hasCrashedOnACraft(enemyCrashPoints: Array<SpaceVector>): Boolean {
        enemyCrashPoints.forEach { enemyCP ->
            val isFound = crashPoints.any { enemyCP == it }
            if (isFound) {
                // forEach is inline, so this return leaves hasCrashedOnACraft itself, not just the
                // lambda.
                return true
            }
        }
        return false
    }

    /**
     * Picks the shoot point whose absolute row (spacePosition.y + point.y) is closest to cellY and
     * returns it as an absolute cell. Because of <=, the reduce keeps the earlier point on a tie.
     * Example: at (10, 5) with shoot points (0, 0), (9, 3) and (0, 6), and cellY 7, the distances
     * are 2, 1 and 4. (9, 3) wins, and (19, 8) is returned.
     */
    fun getNearestShootablePoint(cellY: Int): SpaceVector {
        val nearestPoint: SpaceVector? = shootPoints.reduceOrNull { nearestSpaceVector: SpaceVector, spaceVector: SpaceVector ->
            (if (abs(cellY - (spacePosition.y + nearestSpaceVector.y)) <= abs(
                    cellY - (spacePosition.y + spaceVector.y)))
                nearestSpaceVector
            else
                spaceVector )
        }
        // reduceOrNull yields null only for an empty array. Otherwise the chosen offset is added
        // to spacePosition to give absolute cells.
        return if (nearestPoint != null) {
            SpaceVector((spacePosition.x + nearestPoint.x), (spacePosition.y + nearestPoint.y))
        } else {
            SpaceVector((spacePosition.x + shootPoints[0].x), (spacePosition.y + shootPoints[0].y))
        }
    }

    /**
     * Horizontal moves apply no bound, so x can go below 0 or past any edge. Each move refreshes
     * the pixel position and the crash points.
     */
    open fun moveLeft() {
        spacePosition.x -= 1
        setPositionByCells()
    }
    open fun moveRight() {
        spacePosition.x += 1
        setPositionByCells()
    }
    /**
     * Stops at row 0, so the bottom row never goes negative. At y = 0 the call does nothing, not
     * even a refresh.
     */
    open fun moveDown() {
        if (spacePosition.y > 0) {
            spacePosition.y -= 1
            setPositionByCells()
        }
    }
    /**
     * Lets y reach at most 40 - cellH, so the craft's top row (y + cellH - 1) stays at or below
     * 39. Example: with cellH 7, y increases only while it is 32 or less, so the highest reachable
     * y is 33.
     */
    open fun moveUp() {
        if (spacePosition.y < (40 - cellH)) {
            spacePosition.y += 1
            setPositionByCells()
        }
    }

    /**
     * Places the craft at any absolute cell with no bounds check. The private overload then brings
     * the pixel position and the crash points in line with the new cell.
     */
    fun setPositionByCells(cellX: Int, cellY: Int) {
        spacePosition.x = cellX
        spacePosition.y = cellY
        setPositionByCells()
    }

    /**
     * All moves and the public setter end here, which keeps the actor's pixels and the crash cells
     * in step with spacePosition. Example: with cellSize 8, cell (10, 5) puts the actor at pixel
     * (80, 40).
     */
    private fun setPositionByCells() {
        setPosition(spacePosition.x * cellSize, spacePosition.y * cellSize)
        updateCrashPointPositions()
    }

    /**
     * Sets each crash point to spacePosition plus a fixed offset for the type, in place, so the
     * array keeps its identity across moves. The highest index written is one less than the array
     * length the type needs: Player1 needs 16, Enemy7 19, Enemy8 and Enemy10 20. Types without a
     * branch, such as the Villain types, fall to else and keep their points as they were.
     */
    private fun updateCrashPointPositions() {
        when(type) {
            // Example: at spacePosition (10, 5), index 8 becomes (19, 8), the rightmost crash cell
            // of this shape. Row 3 is also the widest row in hasBulletHit's table for Player1.
            CraftType.Player1 -> {
                crashPoints[0].set(spacePosition.x + 0, spacePosition.y + 0)
                crashPoints[1].set(spacePosition.x + 1, spacePosition.y + 0)
                crashPoints[2].set(spacePosition.x + 2, spacePosition.y + 1)
                crashPoints[3].set(spacePosition.x + 4, spacePosition.y + 1)
                crashPoints[4].set(spacePosition.x + 5, spacePosition.y + 1)
                crashPoints[5].set(spacePosition.x + 6, spacePosition.y + 1)
                crashPoints[6].set(spacePosition.x + 7, spacePosition.y + 2)
                crashPoints[7].set(spacePosition.x + 8, spacePosition.y + 3)
                crashPoints[8].set(spacePosition.x + 9, spacePosition.y + 3)
                crashPoints[9].set(spacePosition.x + 7, spacePosition.y + 4)
                crashPoints[10].set(spacePosition.x + 6, spacePosition.y + 5)
                crashPoints[11].set(spacePosition.x + 5, spacePosition.y + 5)
                crashPoints[12].set(spacePosition.x + 4, spacePosition.y + 5)
                crashPoints[13].set(spacePosition.x + 2, spacePosition.y + 5)
                crashPoints[14].set(spacePosition.x + 1, spacePosition.y + 6)
                crashPoints[15].set(spacePosition.x + 0, spacePosition.y + 6)
            }
            // Writes 15 points, indices 0 to 14, on rows 0 to 4. These are the same five rows that
            // hasBulletHit lists for this type.
            CraftType.Player2 -> {
                crashPoints[0].set(spacePosition.x + 0, spacePosition.y + 2)
                crashPoints[1].set(spacePosition.x + 1, spacePosition.y + 0)
                crashPoints[2].set(spacePosition.x + 2, spacePosition.y + 0)
                crashPoints[3].set(spacePosition.x + 4, spacePosition.y + 0)
                crashPoints[4].set(spacePosition.x + 5, spacePosition.y + 0)
                crashPoints[5].set(spacePosition.x + 6, spacePosition.y + 0)
                crashPoints[6].set(spacePosition.x + 7, spacePosition.y + 1)
                crashPoints[7].set(spacePosition.x + 8, spacePosition.y + 2)
                crashPoints[8].set(spacePosition.x + 9, spacePosition.y + 2)
                crashPoints[9].set(spacePosition.x + 7, spacePosition.y + 3)
                crashPoints[10].set(spacePosition.x + 6, spacePosition.y + 4)
                crashPoints[11].set(spacePosition.x + 5, spacePosition.y + 4)
                crashPoints[12].set(spacePosition.x + 4, spacePosition.y + 4)
                crashPoints[13].set(spacePosition.x + 1, spacePosition.y + 4)
                crashPoints[14].set(spacePosition.x + 2, spacePosition.y + 4)
            }
            // Writes 11 points. The farthest column, offset 6 on row 2, matches the relativeCellX
            // < 7 limit for row 2 in hasBulletHit.
            CraftType.Player3 -> {
                crashPoints[0].set(spacePosition.x + 0, spacePosition.y + 2)
                crashPoints[1].set(spacePosition.x + 1, spacePosition.y + 0)
                crashPoints[2].set(spacePosition.x + 2, spacePosition.y + 0)
                crashPoints[3].set(spacePosition.x + 3, spacePosition.y + 0)
                crashPoints[4].set(spacePosition.x + 4, spacePosition.y + 1)
                crashPoints[5].set(spacePosition.x + 5, spacePosition.y + 2)
                crashPoints[6].set(spacePosition.x + 6, spacePosition.y + 2)
                crashPoints[7].set(spacePosition.x + 4, spacePosition.y + 3)
                crashPoints[8].set(spacePosition.x + 3, spacePosition.y + 4)
                crashPoints[9].set(spacePosition.x + 2, spacePosition.y + 4)
                crashPoints[10].set(spacePosition.x + 1, spacePosition.y + 4)
            }
            // Writes 8 points. The farthest column, offset 4 on row 2, matches the relativeCellX <
            // 5 limit for that row in hasBulletHit.
            CraftType.Player4 -> {
                crashPoints[0].set(spacePosition.x + 0, spacePosition.y + 0)
                crashPoints[1].set(spacePosition.x + 1, spacePosition.y + 0)
                crashPoints[2].set(spacePosition.x + 2, spacePosition.y + 1)
                crashPoints[3].set(spacePosition.x + 3, spacePosition.y + 2)
                crashPoints[4].set(spacePosition.x + 4, spacePosition.y + 2)
                crashPoints[5].set(spacePosition.x + 2, spacePosition.y + 3)
                crashPoints[6].set(spacePosition.x + 1, spacePosition.y + 4)
                crashPoints[7].set(spacePosition.x + 0, spacePosition.y + 4)
            }
            // Enemy shapes start at column 0 only on their middle rows. Here offset x 0 sits on
            // row 2, the row that hasBulletHit treats as fully filled for Enemy1.
            CraftType.Enemy1 -> {
                crashPoints[0].set(spacePosition.x + 0, spacePosition.y + 2)
                crashPoints[1].set(spacePosition.x + 1, spacePosition.y + 1)
                crashPoints[2].set(spacePosition.x + 2, spacePosition.y + 1)
                crashPoints[3].set(spacePosition.x + 3, spacePosition.y + 1)
                crashPoints[4].set(spacePosition.x + 4, spacePosition.y + 0)
                crashPoints[5].set(spacePosition.x + 5, spacePosition.y + 0)
                crashPoints[6].set(spacePosition.x + 6, spacePosition.y + 1)
                crashPoints[7].set(spacePosition.x + 7, spacePosition.y + 2)
                crashPoints[8].set(spacePosition.x + 6, spacePosition.y + 3)
                crashPoints[9].set(spacePosition.x + 5, spacePosition.y + 4)
                crashPoints[10].set(spacePosition.x + 4, spacePosition.y + 4)
                crashPoints[11].set(spacePosition.x + 3, spacePosition.y + 3)
                crashPoints[12].set(spacePosition.x + 2, spacePosition.y + 3)
                crashPoints[13].set(spacePosition.x + 1, spacePosition.y + 3)
            }
            // Writes 15 points. Column 0 appears on rows 1 to 3, the rows hasBulletHit counts as
            // fully filled for Enemy2.
            CraftType.Enemy2 -> {
                crashPoints[0].set(spacePosition.x + 0, spacePosition.y + 3)
                crashPoints[1].set(spacePosition.x + 0, spacePosition.y + 2)
                crashPoints[2].set(spacePosition.x + 0, spacePosition.y + 1)
                crashPoints[3].set(spacePosition.x + 1, spacePosition.y + 0)
                crashPoints[4].set(spacePosition.x + 2, spacePosition.y + 0)
                crashPoints[5].set(spacePosition.x + 3, spacePosition.y + 0)
                crashPoints[6].set(spacePosition.x + 4, spacePosition.y + 0)
                crashPoints[7].set(spacePosition.x + 6, spacePosition.y + 0)
                crashPoints[8].set(spacePosition.x + 6, spacePosition.y + 2)
                crashPoints[9].set(spacePosition.x + 6, spacePosition.y + 3)
                crashPoints[10].set(spacePosition.x + 5, spacePosition.y + 3)
                crashPoints[11].set(spacePosition.x + 4, spacePosition.y + 3)
                crashPoints[12].set(spacePosition.x + 3, spacePosition.y + 2)
                crashPoints[13].set(spacePosition.x + 2, spacePosition.y + 2)
                crashPoints[14].set(spacePosition.x + 1, spacePosition.y + 2)
            }
            CraftType.Enemy3 -> {
                crashPoints[0].set(spacePosition.x + 0, spacePosition.y + 3)
                crashPoints[1].set(spacePosition.x + 0, spacePosition.y + 1)
                crashPoints[2].set(spacePosition.x + 1, spacePosition.y + 1)
                crashPoints[3].set(spacePosition.x + 2, spacePosition.y + 1)
                crashPoints[4].set(spacePosition.x + 3, spacePosition.y + 1)
                crashPoints[5].set(spacePosition.x + 4, spacePosition.y + 0)
                crashPoints[6].set(spacePosition.x + 5, spacePosition.y + 0)
                crashPoints[7].set(spacePosition.x + 7, spacePosition.y + 1)
                crashPoints[8].set(spacePosition.x + 7, spacePosition.y + 3)
                crashPoints[9].set(spacePosition.x + 5, spacePosition.y + 4)
                crashPoints[10].set(spacePosition.x + 4, spacePosition.y + 4)
                crashPoints[11].set(spacePosition.x + 3, spacePosition.y + 3)
                crashPoints[12].set(spacePosition.x + 2, spacePosition.y + 3)
                crashPoints[13].set(spacePosition.x + 1, spacePosition.y + 3)
            }
            CraftType.Enemy4 -> {
                crashPoints[0].set(spacePosition.x + 0, spacePosition.y + 1)
                crashPoints[1].set(spacePosition.x + 0, spacePosition.y + 4)
                crashPoints[2].set(spacePosition.x + 1, spacePosition.y + 0)
                crashPoints[3].set(spacePosition.x + 2, spacePosition.y + 0)
                crashPoints[4].set(spacePosition.x + 3, spacePosition.y + 1)
                crashPoints[5].set(spacePosition.x + 4, spacePosition.y + 1)
                crashPoints[6].set(spacePosition.x + 5, spacePosition.y + 1)
                crashPoints[7].set(spacePosition.x + 6, spacePosition.y + 1)
                crashPoints[8].set(spacePosition.x + 7, spacePosition.y + 1)
                crashPoints[9].set(spacePosition.x + 7, spacePosition.y + 4)
                crashPoints[10].set(spacePosition.x + 6, spacePosition.y + 4)
                crashPoints[11].set(spacePosition.x + 5, spacePosition.y + 4)
                crashPoints[12].set(spacePosition.x + 4, spacePosition.y + 4)
                crashPoints[13].set(spacePosition.x + 3, spacePosition.y + 4)
                crashPoints[14].set(spacePosition.x + 2, spacePosition.y + 5)
                crashPoints[15].set(spacePosition.x + 1, spacePosition.y + 5)
            }
            CraftType.Enemy5 -> {
                crashPoints[0].set(spacePosition.x + 0, spacePosition.y + 2)
                crashPoints[1].set(spacePosition.x + 1, spacePosition.y + 2)
                crashPoints[2].set(spacePosition.x + 2, spacePosition.y + 1)
                crashPoints[3].set(spacePosition.x + 3, spacePosition.y + 1)
                crashPoints[4].set(spacePosition.x + 4, spacePosition.y + 1)
                crashPoints[5].set(spacePosition.x + 5, spacePosition.y + 0)
                crashPoints[6].set(spacePosition.x + 6, spacePosition.y + 0)
                crashPoints[7].set(spacePosition.x + 7, spacePosition.y + 1)
                crashPoints[8].set(spacePosition.x + 8, spacePosition.y + 2)
                crashPoints[9].set(spacePosition.x + 9, spacePosition.y + 2)
                crashPoints[10].set(spacePosition.x + 7, spacePosition.y + 3)
                crashPoints[11].set(spacePosition.x + 6, spacePosition.y + 4)
                crashPoints[12].set(spacePosition.x + 5, spacePosition.y + 4)
                crashPoints[13].set(spacePosition.x + 4, spacePosition.y + 3)
                crashPoints[14].set(spacePosition.x + 3, spacePosition.y + 3)
                crashPoints[15].set(spacePosition.x + 2, spacePosition.y + 3)
            }
            // Writes 17 points, the last at index 16. Rows 0 and 4 span columns 3 to 9.
            CraftType.Enemy6 -> {
                crashPoints[0].set(spacePosition.x + 0, spacePosition.y + 2)
                crashPoints[1].set(spacePosition.x + 1, spacePosition.y + 2)
                crashPoints[2].set(spacePosition.x + 2, spacePosition.y + 2)
                crashPoints[3].set(spacePosition.x + 3, spacePosition.y + 0)
                crashPoints[4].set(spacePosition.x + 4, spacePosition.y + 0)
                crashPoints[5].set(spacePosition.x + 5, spacePosition.y + 0)
                crashPoints[6].set(spacePosition.x + 6, spacePosition.y + 0)
                crashPoints[7].set(spacePosition.x + 7, spacePosition.y + 0)
                crashPoints[8].set(spacePosition.x + 8, spacePosition.y + 0)
                crashPoints[9].set(spacePosition.x + 9, spacePosition.y + 0)
                crashPoints[10].set(spacePosition.x + 9, spacePosition.y + 4)
                crashPoints[11].set(spacePosition.x + 8, spacePosition.y + 4)
                crashPoints[12].set(spacePosition.x + 7, spacePosition.y + 4)
                crashPoints[13].set(spacePosition.x + 6, spacePosition.y + 4)
                crashPoints[14].set(spacePosition.x + 5, spacePosition.y + 4)
                crashPoints[15].set(spacePosition.x + 4, spacePosition.y + 4)
                crashPoints[16].set(spacePosition.x + 3, spacePosition.y + 4)
            }
            // Writes 19 points, the last at index 18.
            CraftType.Enemy7 -> {
                crashPoints[0].set(spacePosition.x + 0, spacePosition.y + 2)
                crashPoints[1].set(spacePosition.x + 1, spacePosition.y + 1)
                crashPoints[2].set(spacePosition.x + 2, spacePosition.y + 0)
                crashPoints[3].set(spacePosition.x + 3, spacePosition.y + 0)
                crashPoints[4].set(spacePosition.x + 4, spacePosition.y + 0)
                crashPoints[5].set(spacePosition.x + 5, spacePosition.y + 0)
                crashPoints[6].set(spacePosition.x + 6, spacePosition.y + 0)
                crashPoints[7].set(spacePosition.x + 7, spacePosition.y + 0)
                crashPoints[8].set(spacePosition.x + 8, spacePosition.y + 0)
                crashPoints[9].set(spacePosition.x + 9, spacePosition.y + 0)
                crashPoints[10].set(spacePosition.x + 9, spacePosition.y + 4)
                crashPoints[11].set(spacePosition.x + 8, spacePosition.y + 4)
                crashPoints[12].set(spacePosition.x + 7, spacePosition.y + 4)
                crashPoints[13].set(spacePosition.x + 6, spacePosition.y + 4)
                crashPoints[14].set(spacePosition.x + 5, spacePosition.y + 4)
                crashPoints[15].set(spacePosition.x + 4, spacePosition.y + 4)
                crashPoints[16].set(spacePosition.x + 3, spacePosition.y + 4)
                crashPoints[17].set(spacePosition.x + 2, spacePosition.y + 4)
                crashPoints[18].set(spacePosition.x + 1, spacePosition.y + 3)
            }
            // Writes 20 points, the last at index 19, so the array needs at least 20 elements.
            CraftType.Enemy8 -> {
                crashPoints[0].set(spacePosition.x + 0, spacePosition.y + 2)
                crashPoints[1].set(spacePosition.x + 1, spacePosition.y + 2)
                crashPoints[2].set(spacePosition.x + 2, spacePosition.y + 2)
                crashPoints[3].set(spacePosition.x + 3, spacePosition.y + 0)
                crashPoints[4].set(spacePosition.x + 4, spacePosition.y + 0)
                crashPoints[5].set(spacePosition.x + 5, spacePosition.y + 0)
                crashPoints[6].set(spacePosition.x + 6, spacePosition.y + 0)
                crashPoints[7].set(spacePosition.x + 7, spacePosition.y + 0)
                crashPoints[8].set(spacePosition.x + 8, spacePosition.y + 0)
                crashPoints[9].set(spacePosition.x + 9, spacePosition.y + 0)
                crashPoints[10].set(spacePosition.x + 9, spacePosition.y + 5)
                crashPoints[11].set(spacePosition.x + 8, spacePosition.y + 5)
                crashPoints[12].set(spacePosition.x + 7, spacePosition.y + 5)
                crashPoints[13].set(spacePosition.x + 6, spacePosition.y + 5)
                crashPoints[14].set(spacePosition.x + 5, spacePosition.y + 5)
                crashPoints[15].set(spacePosition.x + 4, spacePosition.y + 5)
                crashPoints[16].set(spacePosition.x + 3, spacePosition.y + 5)
                crashPoints[17].set(spacePosition.x + 2, spacePosition.y + 3)
                crashPoints[18].set(spacePosition.x + 1, spacePosition.y + 3)
                crashPoints[19].set(spacePosition.x + 0, spacePosition.y + 3)
            }
            // Writes 18 points, the last at index 17.
            CraftType.Enemy9 -> {
                crashPoints[0].set(spacePosition.x + 0, spacePosition.y + 2)
                crashPoints[1].set(spacePosition.x + 1, spacePosition.y + 1)
                crashPoints[2].set(spacePosition.x + 2, spacePosition.y + 0)
                crashPoints[3].set(spacePosition.x + 3, spacePosition.y + 1)
                crashPoints[4].set(spacePosition.x + 4, spacePosition.y + 1)
                crashPoints[5].set(spacePosition.x + 5, spacePosition.y + 1)
                crashPoints[6].set(spacePosition.x + 6, spacePosition.y + 1)
                crashPoints[7].set(spacePosition.x + 7, spacePosition.y + 0)
                crashPoints[8].set(spacePosition.x + 8, spacePosition.y + 1)
                crashPoints[9].set(spacePosition.x + 9, spacePosition.y + 2)
                crashPoints[10].set(spacePosition.x + 8, spacePosition.y + 3)
                crashPoints[11].set(spacePosition.x + 7, spacePosition.y + 4)
                crashPoints[12].set(spacePosition.x + 6, spacePosition.y + 3)
                crashPoints[13].set(spacePosition.x + 5, spacePosition.y + 3)
                crashPoints[14].set(spacePosition.x + 4, spacePosition.y + 3)
                crashPoints[15].set(spacePosition.x + 3, spacePosition.y + 3)
                crashPoints[16].set(spacePosition.x + 2, spacePosition.y + 4)
                crashPoints[17].set(spacePosition.x + 1, spacePosition.y + 3)
            }
            // Writes 20 points; rows 0 and 5 reach column 0, as in hasBulletHit's fully filled
            // rows 0 and 5 for Enemy10.
            CraftType.Enemy10 -> {
                crashPoints[0].set(spacePosition.x + 0, spacePosition.y + 0)
                crashPoints[1].set(spacePosition.x + 1, spacePosition.y + 0)
                crashPoints[2].set(spacePosition.x + 2, spacePosition.y + 0)
                crashPoints[3].set(spacePosition.x + 3, spacePosition.y + 0)
                crashPoints[4].set(spacePosition.x + 4, spacePosition.y + 0)
                crashPoints[5].set(spacePosition.x + 5, spacePosition.y + 0)
                crashPoints[6].set(spacePosition.x + 6, spacePosition.y + 0)
                crashPoints[7].set(spacePosition.x + 7, spacePosition.y + 2)
                crashPoints[8].set(spacePosition.x + 8, spacePosition.y + 2)
                crashPoints[9].set(spacePosition.x + 9, spacePosition.y + 2)
                crashPoints[10].set(spacePosition.x + 9, spacePosition.y + 3)
                crashPoints[11].set(spacePosition.x + 8, spacePosition.y + 3)
                crashPoints[12].set(spacePosition.x + 7, spacePosition.y + 3)
                crashPoints[13].set(spacePosition.x + 6, spacePosition.y + 5)
                crashPoints[14].set(spacePosition.x + 5, spacePosition.y + 5)
                crashPoints[15].set(spacePosition.x + 4, spacePosition.y + 5)
                crashPoints[16].set(spacePosition.x + 3, spacePosition.y + 5)
                crashPoints[17].set(spacePosition.x + 2, spacePosition.y + 5)
                crashPoints[18].set(spacePosition.x + 1, spacePosition.y + 5)
                crashPoints[19].set(spacePosition.x + 0, spacePosition.y + 5)
            }
            else -> {}
        }
    }

    /**
     * [cellX] and [cellY] are grid cells; they are made relative to the spaceCraft
     * before being checked against its shape
     */
    open fun hasBulletHit(cellX: Int, cellY: Int): Boolean {
        var isHit = false
        // First a bounding-box test. x must fall in [x, x + cellW), but y is accepted up to and
        // including y + cellH, so relativeCellY can equal cellH. Any cell outside this box returns
        // false without reaching the shape tables.
        if (cellX >= spacePosition.x  && cellX < (spacePosition.x + cellW)
                && cellY >= spacePosition.y  && cellY <= (spacePosition.y + cellH)) {
            // After the box test both offsets are at least 0. A row written as relativeCellX >= 0
            // therefore accepts every column in the box.
            val relativeCellX = cellX - spacePosition.x
            val relativeCellY = cellY - spacePosition.y
            // Each branch maps a row to the columns it fills. Player shapes fill from column 0 up
            // to a limit (relativeCellX < n), and all others fill from a start column to the right
            // edge (>= n). A row that is not listed, or a type that is not named here, leaves
            // isHit false.
            when(type) {
                // Example: at (10, 5), cell (16, 8) is row 3, column 6, and 6 < 10 gives a hit.
                // Cell (13, 5) is row 0, column 3, and 3 < 2 fails.
                CraftType.Player1 -> {
                    when(relativeCellY) {
                        0, 6 -> if (relativeCellX < 2) { isHit = true }
                        1, 5 -> if (relativeCellX < 7) { isHit = true }
                        2, 4 -> if (relativeCellX < 8) { isHit = true }
                        3 -> if (relativeCellX < 10) { isHit = true }
                    }
                }
                // Row 2 is the widest (columns 0 to 9). Rows 1 and 3 reach column 7, and rows 0
                // and 4 reach column 6.
                CraftType.Player2 -> {
                    when(relativeCellY) {
                        1, 3 -> if (relativeCellX < 8) { isHit = true }
                        2 -> if (relativeCellX < 10) { isHit = true }
                        0, 4 -> if (relativeCellX < 7) { isHit = true }
                    }
                }
                CraftType.Player3 -> {
                    when(relativeCellY) {
                        1, 3 -> if (relativeCellX < 5) { isHit = true }
                        2 -> if (relativeCellX < 7) { isHit = true }
                        0, 4 -> if (relativeCellX < 4) { isHit = true }
                    }
                }
                CraftType.Player4 -> {
                    when(relativeCellY) {
                        1, 3 -> if (relativeCellX < 3) { isHit = true }
                        2 -> if (relativeCellX < 5) { isHit = true }
                        0, 4 -> if (relativeCellX < 2) { isHit = true }
                    }
                }
                // Example: at (20, 10), cell (21, 10) is row 0, column 1. Row 0 needs column 4 or
                // more, so it misses, while (21, 12) is row 2 and always hits.
                CraftType.Enemy1 -> {
                    when(relativeCellY) {
                        0, 4 -> if (relativeCellX >= 4) { isHit = true }
                        1, 3 -> if (relativeCellX >= 1) { isHit = true }
                        2 -> isHit = true
                    }
                }
                // Only row 0 leaves out column 0. Rows 1 to 3 count every column inside the box.
                CraftType.Enemy2 -> {
                    when(relativeCellY) {
                        0 -> if (relativeCellX >= 1) { isHit = true }
                        1, 2, 3 -> isHit = true
                    }
                }
                CraftType.Enemy3 -> {
                    when(relativeCellY) {
                        0, 4 -> if (relativeCellX >= 4) { isHit = true }
                        1, 3 -> isHit = true
                        2 -> if (relativeCellX >= 1) { isHit = true }
                    }
                }
                // Rows 1 and 4 are fully filled, and rows 0, 2, 3 and 5 start at column 1. Row 5
                // is reached only if cellH is at least 5, since the box test caps rows at cellH.
                CraftType.Enemy4 -> {
                    when(relativeCellY) {
                        0, 2, 3, 5 -> if (relativeCellX >= 1) { isHit = true }
                        1, 4 -> isHit = true
                    }
                }
                CraftType.Enemy5 -> {
                    when(relativeCellY) {
                        0, 4 -> if (relativeCellX >= 5) { isHit = true }
                        1, 3 -> if (relativeCellX >= 2) { isHit = true }
                        2 -> isHit = true
                    }
                }
                // The shape is thick on the right: rows 1 and 3 start only at column 6, while rows
                // 0 and 4 start at column 3.
                CraftType.Enemy6 -> {
                    when(relativeCellY) {
                        0, 4 -> if (relativeCellX >= 3) { isHit = true }
                        1, 3 -> if (relativeCellX >= 6) { isHit = true }
                        2 -> isHit = true
                    }
                }
                CraftType.Enemy7 -> {
                    when(relativeCellY) {
                        0, 4 -> if (relativeCellX >= 2) { isHit = true }
                        1, 3 -> if (relativeCellX >= 1) { isHit = true }
                        2 -> isHit = true
                    }
                }
                // Rows 2 and 3 are full width, and the shape narrows towards rows 0 and 5, which
                // start at column 3.
                CraftType.Enemy8 -> {
                    when(relativeCellY) {
                        0, 5 -> if (relativeCellX >= 3) { isHit = true }
                        1, 4 -> if (relativeCellX >= 4) { isHit = true }
                        2, 3 -> isHit = true
                    }
                }
                CraftType.Enemy9 -> {
                    when(relativeCellY) {
                        0, 4 -> if (relativeCellX >= 2) { isHit = true }
                        1, 3 -> if (relativeCellX >= 1) { isHit = true }
                        2 -> isHit = true
                    }
                }
                CraftType.Enemy10 -> {
                    when(relativeCellY) {
                        0, 5 -> isHit = true
                        1, 4 -> if (relativeCellX >= 4) { isHit = true }
                        2, 3 -> if (relativeCellX >= 1) { isHit = true }
                    }
                }
                // Rows 0 to 14 mirror around row 7, which fills only columns 5 and up. The box
                // test caps rows at cellH, so rows beyond the type's height never hit whatever
                // this table says.
                CraftType.VillainA1 -> {
                    when (relativeCellY) {
                        0, 14 -> if (relativeCellX >= 2) { isHit = true }
                        1, 3, 11, 13 -> if (relativeCellX >= 1) { isHit = true }
                        2, 12 -> isHit = true
                        4, 10 -> if (relativeCellX >= 2) { isHit = true }
                        5, 9 -> if (relativeCellX >= 3) { isHit = true }
                        6, 8 -> if (relativeCellX >= 4) { isHit = true }
                        7 -> if (relativeCellX >= 5) { isHit = true }
                    }
                }
                // Mirrors around row 6. The start column steps from 0 on rows 1 and 11 up to 5 on
                // row 6.
                CraftType.VillainA2 -> {
                    when (relativeCellY) {
                        0, 12 -> if (relativeCellX >= 1) { isHit = true }
                        1, 11 -> isHit = true
                        2, 10 -> if (relativeCellX >= 1) { isHit = true }
                        3, 9 -> if (relativeCellX >= 2) { isHit = true }
                        4, 8 -> if (relativeCellX >= 3) { isHit = true }
                        5, 7 -> if (relativeCellX >= 4) { isHit = true }
                        6 -> if (relativeCellX >= 5) { isHit = true }
                    }
                }
                // Rows 0 and 10 are full, and each row nearer row 5 starts one column further
                // right, up to column 5.
                CraftType.VillainA3 -> {
                    when (relativeCellY) {
                        0, 10 -> isHit = true
                        1, 9 -> if (relativeCellX >= 1) { isHit = true }
                        2, 8 -> if (relativeCellX >= 2) { isHit = true }
                        3, 7 -> if (relativeCellX >= 3) { isHit = true }
                        4, 6 -> if (relativeCellX >= 4) { isHit = true }
                        5 -> if (relativeCellX >= 5) { isHit = true }
                    }
                }
                CraftType.VillainA4 -> {
                    when (relativeCellY) {
                        0, 6 -> isHit = true
                        1, 5 -> if (relativeCellX >= 1) { isHit = true }
                        2, 4 -> if (relativeCellX >= 2) { isHit = true }
                        3 -> if (relativeCellX >= 3) { isHit = true }
                    }
                }
                // Rows 1 and 13 are full, rows 4 and 10 start at column 3, and the remaining
                // listed rows start at column 1 or 2.
                CraftType.VillainB1 -> {
                    when(relativeCellY) {
                        0, 2, 7, 12, 14 -> if (relativeCellX >= 1) { isHit = true }
                        1, 13 -> isHit = true
                        3, 5, 6, 8, 9, 11 -> if (relativeCellX >= 2) { isHit = true }
                        4, 10 -> if (relativeCellX >= 3) { isHit = true }
                    }
                }
                CraftType.VillainB2 -> {
                    when(relativeCellY) {
                        0, 2, 6, 10, 12 -> if (relativeCellX >= 1) { isHit = true }
                        1, 11 -> isHit = true
                        3, 9 -> if (relativeCellX >= 3) { isHit = true }
                        4, 5, 7, 8 -> if (relativeCellX >= 2) { isHit = true }
                    }
                }
                CraftType.VillainB3 -> {
                    when(relativeCellY) {
                        0, 10 -> isHit = true
                        1, 5, 9 -> if (relativeCellX >= 1) { isHit = true }
                        2, 8 -> if (relativeCellX >= 3) { isHit = true }
                        3, 4, 6, 7 -> if (relativeCellX >= 2) { isHit = true }
                    }
                }
                CraftType.VillainB4 -> {
                    when(relativeCellY) {
                        1, 2, 4, 5 -> if (relativeCellX >= 1) { isHit = true }
                        0, 6 -> if (relativeCellX >= 2) { isHit = true }
                        3 -> isHit = true
                    }
                }
                // Two mirrored lobes around rows 3 and 12, which are full, with a narrow waist on
                // rows 7 and 8 starting at column 4.
                CraftType.VillainC1 -> {
                    when(relativeCellY) {
                        0, 6, 9, 15 -> if (relativeCellX >= 3) { isHit = true }
                        1, 5, 10, 14 -> if (relativeCellX >= 2) { isHit = true }
                        2, 4, 11, 13 -> if (relativeCellX >= 1) { isHit = true }
                        3, 12 -> isHit = true
                        7, 8 -> if (relativeCellX >= 4) { isHit = true }
                    }
                }
                CraftType.VillainC2 -> {
                    when(relativeCellY) {
                        0, 4, 7, 11 -> if (relativeCellX >= 2) { isHit = true }
                        1, 3, 8, 10 -> if (relativeCellX >= 1) { isHit = true }
                        2, 9 -> isHit = true
                        5, 6 -> if (relativeCellX >= 3) { isHit = true }
                    }
                }
                CraftType.VillainC3 -> {
                    when(relativeCellY) {
                        0, 7 -> if (relativeCellX >= 3) { isHit = true }
                        1, 6 -> if (relativeCellX >= 1) { isHit = true }
                        2, 5 -> isHit = true
                        3, 4 -> if (relativeCellX >= 2) { isHit = true }
                    }
                }
                CraftType.VillainC4 -> {
                    when(relativeCellY) {
                        1, 4 -> isHit = true
                        2, 3 -> if (relativeCellX >= 2) { isHit = true }
                        0, 5 -> if (relativeCellX >= 1) { isHit = true }
                    }
                }
                // Same lobe layout as VillainC1, but the steps are wider: the waist on rows 7 and
                // 8 starts at column 8.
                CraftType.VillainD1 -> {
                    when(relativeCellY) {
                        0, 6, 9, 15 -> if (relativeCellX >= 5) { isHit = true }
                        1, 5, 10, 14 -> if (relativeCellX >= 3) { isHit = true }
                        2, 4, 11, 13 -> if (relativeCellX >= 1) { isHit = true }
                        3, 12 -> isHit = true
                        7, 8 -> if (relativeCellX >= 8) { isHit = true }
                    }
                }
                // The row values may appear in any order in a when branch; a row matches if it
                // equals any listed value.
                CraftType.VillainD2 -> {
                    when(relativeCellY) {
                        0, 2, 8, 9, 3, 11 -> if (relativeCellX >= 1) { isHit = true }
                        1, 10 -> isHit = true
                        4, 7 -> if (relativeCellX >= 3) { isHit = true }
                        5, 6 -> if (relativeCellX >= 6) { isHit = true }
                    }
                }
                CraftType.VillainD3 -> {
                    when(relativeCellY) {
                        0, 7 -> if (relativeCellX >= 1) { isHit = true }
                        1, 6 -> isHit = true
                        2, 5 -> if (relativeCellX >= 2) { isHit = true }
                        3, 4 -> if (relativeCellX >= 3) { isHit = true }
                    }

                }
                CraftType.VillainD4 -> {
                    when(relativeCellY) {
                        1, 4 -> if (relativeCellX >= 1) { isHit = true }
                        2, 3 -> if (relativeCellX >= 2) { isHit = true }
                        0, 5 -> isHit = true
                    }
                }
                // Row 7 uses >= 0, so it fills every column in the box. The other rows start
                // further right the further they are from row 7, up to column 5 on rows 1 and 13.
                CraftType.VillainE1 -> {
                    when(relativeCellY) {
                        0, 2, 12, 14 -> if (relativeCellX >= 4) { isHit = true }
                        3, 11 -> if (relativeCellX >= 3) { isHit = true }
                        4, 5, 10, 9 -> if (relativeCellX >= 2) { isHit = true }
                        6, 8 -> if (relativeCellX >= 1) { isHit = true }
                        1, 13 -> if (relativeCellX >= 5) { isHit = true }
                        7 -> if (relativeCellX >= 0) { isHit = true }
                    }
                }
                // Row 5 fills every column. Rows 1 and 9 start at column 4, one column further
                // right than rows 0 and 10.
                CraftType.VillainE2 -> {
                    when(relativeCellY) {
                        0, 10 -> if (relativeCellX >= 3) { isHit = true }
                        1, 9 -> if (relativeCellX >= 4) { isHit = true }
                        2, 3, 8, 7 -> if (relativeCellX >= 2) { isHit = true }
                        4, 6 -> if (relativeCellX >= 1) { isHit = true }
                        5 -> if (relativeCellX >= 0) { isHit = true }
                    }
                }
                // Rows 0, 3 and 6 fill every column, and rows 1, 2, 4 and 5 start at column 1.
                CraftType.VillainE3 -> {
                    when(relativeCellY) {
                        1, 2, 4, 5 -> if (relativeCellX >= 1) { isHit = true }
                        0, 3, 6 -> if (relativeCellX >= 0) { isHit = true }
                    }
                }
                // Rows 0 and 5 fill every column, and rows 1 to 4 start at column 1.
                CraftType.VillainE4 -> {
                    when(relativeCellY) {
                        1, 2, 3, 4 -> if (relativeCellX >= 1) { isHit = true }
                        0, 5 -> if (relativeCellX >= 0) { isHit = true }
                    }
                }
            }
        }
        return isHit
    }

}
