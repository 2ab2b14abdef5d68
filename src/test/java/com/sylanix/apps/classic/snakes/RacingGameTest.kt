/*
 * Tests racing at three levels: a whole race played from the menu through TestGame with a seeded
 * random, a single RaceCar's lane limits and hit rows, and a bare RacingGameWorld stepped 600
 * times to check scrolling and car recycling. Private state is read with f, which looks only at
 * the object's own class. GameData and MathUtils' random are set first in each test, so the
 * traffic and the score table come out the same on every run.
 */
package com.sylanix.apps.classic.snakes

import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.MathUtils
import com.sylanix.apps.classic.snakes.actors.RaceCar
import com.sylanix.apps.classic.snakes.actors.RaceTrackBush
import com.sylanix.apps.classic.snakes.data.GameData
import com.sylanix.apps.classic.snakes.game.RacingGameWorld
import com.sylanix.apps.classic.snakes.screen.MenuScreen
import com.sylanix.apps.classic.snakes.screen.RacingScreen
import com.sylanix.apps.classic.snakes.utils.RacingWorldListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RacingGameTest {

    /**
     * Only fields declared on the object's exact class are found; inherited ones are not searched.
     */
    private fun Any.f(name: String): Any? =
        javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
    /**
     * Keeps the world's order; the test treats the first car as the player's.
     */
    private fun RacingGameWorld.cars() = children.filterIsInstance<RaceCar>()

    @Test
    fun wholeRaceFromTheMenu() {
        // The two old best scores are set so the end of the race can check they shift down.
        GameData.racingGameLevel = 0
        GameData.racingGameTopScore1 = 3
        GameData.racingGameTopScore2 = 2
        MathUtils.random.setSeed(3)
        val t = TestGame()
        t.home()
        t.tap(KeyType.Select)
        // Racing is row 3 in the Games menu.
        t.tap(KeyType.NavDown, 3)
        t.tap(KeyType.Select)
        assertEquals(MenuType.RacingHome, GameData.menuType)
        t.tap(KeyType.Select)
        val s = t.screen as RacingScreen
        val status = { s.f("status").toString() }
        val dist = { s.f("dist") as Int }
        // After 3.5 s the countdown shows Go; by 4.7 s play has started and the track has moved
        // once or twice.
        t.run(3.5f)
        assertEquals("Start", status())
        assertEquals("Go", s.f("counterStatus").toString())
        t.run(1.2f)
        assertEquals("Playing", status())
        assertTrue(dist() in 1..2)

        val world = s.f("gameWorld") as RacingGameWorld
        val player = world.cars()[0]
        val x = player.x
        t.tap(KeyType.Key1)
        assertTrue(player.x < x)

        // A held speed key moves the track every frame until a car in the lane hits.
        t.press(KeyType.Key5)
        val d = dist()
        t.run(0.5f)
        assertTrue(dist() - d >= 14)
        var frames = 0
        // frames caps every loop so a race that never crashes fails the assertion instead of
        // hanging.
        while (status() != "Crashed" && frames++ < 900) t.run(1f / 30)
        assertEquals("Crashed", status())
        assertEquals(2, s.f("lives"))
        // A life is not taken at once: 0.9 s after the crash two lives remain, and play resumes
        // only when the count drops, with every other car off the track.
        t.run(0.9f)
        assertEquals(2, s.f("lives"))
        while (s.f("lives") == 2 && frames++ < 1000) t.run(1f / 30)
        assertEquals("Playing", status())
        assertEquals("1", s.f("livesDataTitle"))
        assertTrue(world.cars().drop(1).none { it.isOnTrack })

        // Reset so the cap of 3000 counts from here until the race is over.
        frames = 0
        while (status() != "Over" && frames++ < 3000) t.run(1f / 30)
        assertEquals("Over", status())
        t.release(KeyType.Key5)
        val score = s.f("score") as Int
        // Integer division: a distance of 537 gives 53, and the app's currentScore, score / 10, is
        // then 5.
        assertEquals(dist() / 10, score)
        assertTrue(score > 0)
        // the old best scores move down a slot
        assertEquals(listOf(score, 3, 2), listOf(GameData.racingGameTopScore1, GameData.racingGameTopScore2, GameData.racingGameTopScore3))
        val app = t.activity.application as ClassicNokiaApplication
        val prefs = app.getSharedPreferences("classic_nokia", 0)
        assertEquals(score, prefs.getInt("racingGameTopScore1", -1))
        assertEquals(score / 10, app.currentScore)
        assertTrue(!player.isVisible)

        // Key2 does not leave the finished race; Select returns to the menu at Racing's home.
        t.tap(KeyType.Key2)
        assertTrue(t.screen === s)
        t.tap(KeyType.Select)
        assertTrue(t.screen is MenuScreen)
        assertEquals(MenuType.RacingHome, GameData.menuType)
    }

    @Test
    fun lanesStayBetweenTheSidewaysAndHitsNeedTheSameLane() {
        // A cell of 10 puts the allowed lane span between 12 and 108.
        val cell = 10f
        val car = RaceCar(TextureRegion(), cell, 1, 0)
        val middle = car.x
        car.moveLeftLane()
        val left = car.x
        car.moveLeftLane()
        assertEquals(left, car.x)
        // From the left lane, three moves right pass the middle, reach the right lane and stop
        // there: three lanes in all.
        repeat(3) { car.moveRightLane() }
        val right = car.x
        car.moveRightLane()
        assertEquals(right, car.x)
        assertTrue(left < middle && middle < right)
        assertTrue(left >= 1.2f * cell && right + car.width <= 10.8f * cell)
        car.moveLeftLane()
        assertEquals(middle, car.x)

        // Built off the track and hidden; bringItOnTrack(1) puts it in the player's lane and shows
        // it.
        val other = RaceCar(TextureRegion(), cell, 0, 16)
        assertTrue(!other.isOnTrack && !other.isVisible)
        other.bringItOnTrack(1)
        assertTrue(other.isOnTrack && other.isVisible)
        val hits = mutableListOf<Int>()
        while (other.cellIndexY > -6) {
            other.moveDown()
            if (other.areYouHittingThePlayerCar(car)) hits.add(other.cellIndexY)
        }
        // Stepping one row down at a time, a hit is reported only for rows 3 down to -3.
        assertEquals((3 downTo -3).toList(), hits)
        // beside shares the player's row but not its lane until the player moves one lane left.
        val beside = RaceCar(TextureRegion(), cell, 0, 0)
        assertTrue(!beside.areYouHittingThePlayerCar(car))
        car.moveLeftLane()
        assertTrue(beside.areYouHittingThePlayerCar(car))
    }

    @Test
    fun carsAndBushesLeaveAndComeBackWithAtMostSixCars() {
        TestGame()
        MathUtils.random.setSeed(11)
        var crashes = 0
        val world = RacingGameWorld(object : RacingWorldListener {
            override fun carCrashed() { crashes++ }
        })
        // A cell is 10, since the assertions below place row r at y = r * 10.
        world.setSize(120f, 160f)
        world.init()
        val bushes = world.children.filterIsInstance<RaceTrackBush>()
        val cars = world.cars().drop(1)
        val edge = world.f("leftTracks") as List<*>
        assertEquals(6, cars.size)
        val seen = mutableSetOf<RaceCar>()
        val left = mutableSetOf<RaceCar>()
        val returned = mutableSetOf<RaceCar>()
        var most = 0
        repeat(600) { moves ->
            val rows = bushes.map { it.cellIndexY }
            world.move()
            // the road edge's five segments of 4 cells stay stacked from the bottom up
            edge.forEachIndexed { k, s -> assertEquals((4 * k - (moves + 1) % 4) * 10f, (s as Sprite).y, 0.01f) }
            bushes.forEachIndexed { i, b ->
                assertEquals(if (rows[i] - 1 < -4) 16 else rows[i] - 1, b.cellIndexY)
                assertEquals(b.cellIndexY * 10f, b.y, 0.01f)
            }
            cars.forEach {
                if (it.isOnTrack) {
                    // Cars on the track stay visible within rows -4 to 16; cars off it are hidden
                    // and parked at row 16.
                    assertTrue(it.cellIndexY in -4..16 && it.isVisible)
                    if (it in left) returned.add(it)
                    seen.add(it)
                } else {
                    assertTrue(!it.isVisible && it.cellIndexY == 16)
                    // left gathers cars that were on the track and went off; returned gathers
                    // those that came back later.
                    if (it in seen) left.add(it)
                }
            }
            most = maxOf(most, cars.count { it.isOnTrack })
        }
        // No player steers here, so crashes are expected; clearTrack then takes every car off.
        assertTrue(most in 3..6)
        assertTrue(returned.isNotEmpty())
        assertTrue(crashes > 0)
        world.clearTrack()
        assertTrue(cars.none { it.isOnTrack })
    }
}
