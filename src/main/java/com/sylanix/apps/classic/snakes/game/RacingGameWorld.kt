/*
 * Scrolls a three-lane road: each move call shifts the side tracks and bushes down one cell,
 * recycles track segments, advances opponent cars, checks them against the player's car and spawns
 * new ones at random gaps. init must run after the group has its width, because every size is
 * derived from it and the lateinit actors are made there. Crashes and game over are reported or
 * applied through the listener and the car and bush actors.
 */
package com.sylanix.apps.classic.snakes.game

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.scenes.scene2d.Group
import com.sylanix.apps.classic.snakes.actors.RaceCar
import com.sylanix.apps.classic.snakes.actors.RaceTrackBush
import com.sylanix.apps.classic.snakes.utils.ImageLoader
import com.sylanix.apps.classic.snakes.utils.RacingWorldListener

class RacingGameWorld(private val listener: RacingWorldListener) : Group() {

    private lateinit var playerCar: RaceCar
    private val oppoCars = arrayListOf<RaceCar>()
    private val leftTracks = arrayListOf<Sprite>()
    private val rightTracks = arrayListOf<Sprite>()
    private var cellSize: Float = 0f
    /**
     * Moves since the last segment recycle, 0 to 3; a value of zero also marks the moment an
     * opponent may enter.
     */
    private var distance: Int = 0
    private lateinit var trackBush1: RaceTrackBush
    private lateinit var trackBush2: RaceTrackBush
    /**
     * Spawn slots skipped since the last opponent entered, compared against nextOppoCarEntryIndex.
     */
    private var oppoCarEntryIndex = 0
    private var nextOppoCarEntryIndex = 0

    fun init() {
        distance = 0
        // Twelve cells across the width, for example width 600 gives cellSize about 50 and
        // segments 200 tall.
        cellSize = width * 0.08333f
        val height = 4 * cellSize
        val leftTrackX = cellSize * 0.2f
        val rightTrackX = cellSize * 10.8f
        var sprite: Sprite
        val region = ImageLoader.skin("sideway", false)
        for (i in 0 until 5) {
            sprite = Sprite(region)
            // Five segments, each 4 cells tall, stacked upward from the world's place on the stage.
            sprite.setPosition(this.x + leftTrackX, this.y + (i * height))
            sprite.setSize(cellSize, height)
            leftTracks.add(sprite)
            sprite = Sprite(region)
            sprite.setPosition(this.x + rightTrackX, this.y + (i * height))
            sprite.setSize(cellSize, height)
            rightTracks.add(sprite)
        }

        val bushRegion = ImageLoader.skin("bush", false)
        val bSize = 1.33f * cellSize
        trackBush1 = RaceTrackBush(bushRegion, cellSize, 4)
        addActor(trackBush1)
        trackBush1.setSize(bSize, bSize)
        trackBush1.x = -2 * cellSize

        // The first bush gets 4 as its third argument and the second gets a random value from 12
        // to 20.
        trackBush2 = RaceTrackBush(bushRegion, cellSize, MathUtils.random(8, 16) + 4)
        addActor(trackBush2)
        trackBush2.setSize(bSize, bSize)
        trackBush2.x = -2.5f * cellSize

        val carRegion = ImageLoader.skin("car", false)
        playerCar = RaceCar(carRegion, cellSize, 1, 0)
        addActor(playerCar)
        // At most six opponents can be on the track at once; spawning finds no free car while all
        // are in use.
        repeat(6) { oppoCars.add(RaceCar(carRegion, cellSize, 0, 16)) }
        oppoCars.forEach { addActor(it) }
    }

    fun moveLeft() {
        playerCar.moveLeftLane()
    }

    fun moveRight() {
        playerCar.moveRightLane()
    }

    private fun playerCarCrashed() {
        playerCar.crash()
        listener.carCrashed()
    }

    fun gameOver() {
        clearPlayer()
        trackBush1.bringItOffTracks()
        trackBush2.bringItOffTracks()
        // Moves every segment to a height of 16 cells (four segments) instead of keeping the
        // stack.
        val d = cellSize * 4 * 4
        for (r in leftTracks) r.y = d
        for (r in rightTracks) r.y = d
    }

    private fun clearPlayer() {
        playerCar.bringItOffTrack()
    }

    fun clearTrack() {
        oppoCars.forEach { it.bringItOffTrack() }
        // With both counters at zero, the next spawn slot brings in a car straight away.
        nextOppoCarEntryIndex = 0
        oppoCarEntryIndex = 0
    }

    fun move() {
        for (r in leftTracks) r.y -= cellSize
        for (r in rightTracks) r.y -= cellSize
        distance++
        if (distance == 4) {
            // recycle the bottom track segment to the top
            distance = 0
            // After four one-cell moves the bottom segment sits at -4 cells; adding 20 cells (five
            // segments of four) puts it at 16, just above the segment at 12.
            val d = cellSize * 4 * 5
            var sprite = leftTracks.removeAt(0)
            sprite.y += d
            leftTracks.add(sprite)
            sprite = rightTracks.removeAt(0)
            sprite.y += d
            rightTracks.add(sprite)
        }
        trackBush1.moveDown()
        trackBush2.moveDown()
        if (trackBush1.cellIndexY < -4) trackBush1.bringItOffTracks()
        if (trackBush2.cellIndexY < -4) trackBush2.bringItOffTracks()
        // Cars below -4 cells leave the track; any other car that is hitting the player's car
        // reports a crash on that move.
        oppoCars.filter { it.isOnTrack }.forEach {
            it.moveDown()
            if (it.cellIndexY < -4) it.bringItOffTrack()
            else if (it.areYouHittingThePlayerCar(playerCar)) playerCarCrashed()
        }
        if (distance == 0) {
            // A spawn slot comes every fourth move; with a gap of N, the next car enters (N+1)*4
            // moves later.
            if (oppoCarEntryIndex == nextOppoCarEntryIndex) {
                val lane = MathUtils.random(0, 2)
                oppoCars.firstOrNull { !it.isOnTrack }?.bringItOnTrack(lane)
                oppoCarEntryIndex = 0
                // The middle lane is followed by a gap of 1 or 2; side lanes give gap 0 with a
                // chance of 1 in 5, and 1 or 2 with a chance of 2 in 5 each.
                if (lane == 1) nextOppoCarEntryIndex = MathUtils.random(1, 2)
                else {
                    nextOppoCarEntryIndex = MathUtils.random(0, 4)
                    if (nextOppoCarEntryIndex == 1 || nextOppoCarEntryIndex == 2) nextOppoCarEntryIndex = 1
                    else if (nextOppoCarEntryIndex == 3 || nextOppoCarEntryIndex == 4) nextOppoCarEntryIndex = 2
                }
            } else
                oppoCarEntryIndex++

        }
    }

    override fun draw(batch: Batch, parentAlpha: Float) {
        // Child actors are drawn first, so the track segments and bushes drawn after them land on
        // top.
        super.draw(batch, parentAlpha)
        for (r in leftTracks) r.draw(batch, parentAlpha)
        for (r in rightTracks) r.draw(batch, parentAlpha)
        trackBush1.draw(batch, parentAlpha)
        trackBush2.draw(batch, parentAlpha)
    }
}
