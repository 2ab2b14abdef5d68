/*
 * Drives the app shell in Robolectric: the launch, the settings, welcome, exit and rate dialogs,
 * game-services sign-in, leaderboard sync and what survives a restart. All tests share one
 * application object, its preferences file and the GameData singleton. GameData's fields are
 * therefore captured when the class is built and written back after every test. start() simulates
 * a process start on a chosen launch count. The small helpers read started activities, the latest
 * dialog and leaderboard scores from Robolectric shadows. Button presses on dialogs run idle()
 * afterwards, so work that a listener posted has run before the asserts.
 */
package com.sylanix.apps.classic.snakes

import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.badlogic.gdx.Gdx
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.games.Games
import com.sylanix.apps.classic.snakes.ClassicNokiaApplication.Companion.KEY_LAUNCHES
import com.sylanix.apps.classic.snakes.data.GameData
import com.sylanix.apps.classic.snakes.screen.MenuScreen
import com.sylanix.apps.classic.snakes.view.RateNowDialog
import java.io.File
import java.util.zip.ZipFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    /**
     * The Robolectric application; start() runs its onCreate again to simulate a process start.
     */
    private val app = RuntimeEnvironment.getApplication() as ClassicNokiaApplication
    /**
     * The preferences file the app saves into; tests seed it and read the saved flags back from
     * it.
     */
    private val prefs = app.getSharedPreferences("classic_nokia", Context.MODE_PRIVATE)
    private val lb = app.getString(R.string.leaderboard_old_school_nokia_nuts)
    /**
     * Takes a reflection snapshot of every GameData field except the object's INSTANCE, made
     * writable and mapped to its value when the class was built. restoreGameData puts these values
     * back, and everythingSavedSurvivesARestart uses the keys as the list of saved fields.
     */
    private val gameData = GameData::class.java.declaredFields.filter { it.name != "INSTANCE" }
        .onEach { it.isAccessible = true }.associateWith { it.get(GameData) }

    /**
     * GameData is a process-wide object, so without this restore one test's changes would leak
     * into the next.
     */
    @After
    fun restoreGameData() = gameData.forEach { (field, value) -> field.set(GameData, value) }

    /** A process start on the given launch: the app reads back what was saved. */
    private fun start(launch: Int = 1) {
        // Each onCreate counts one launch, so storing launch - 1 first makes this start the given
        // launch. For example, start(5) stores 4 and onCreate brings the count to 5, the launch on
        // which the rate popup is due.
        prefs.edit().putInt(KEY_LAUNCHES, launch - 1).commit()
        app.onCreate()
    }

    private fun store(pkg: String) = "market://details?id=$pkg"
    /**
     * Each call takes the next started activity off Robolectric's queue. Consecutive calls
     * therefore see consecutive starts, and null once nothing more was started.
     */
    private fun TestGame.started() = shadowOf(activity).nextStartedActivity
    private fun TestGame.startedForResult() = shadowOf(activity).nextStartedActivityForResult
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    private fun alert(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()
    /**
     * Runs whatever is queued on the main looper, such as work a dialog listener posted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun AlertDialog.press(button: Int) = getButton(button).performClick().also { idle() }
    private fun board(player: String) = Games.getLeaderboardsClient(app, GoogleSignInAccount(player))
    /**
     * Reads the named player's current raw score on the app leaderboard. The inner get() can
     * return null, so the result is null when the player has no score there.
     */
    private fun boardScore(player: String) =
        board(player).loadCurrentPlayerLeaderboardScore(lb, 2, 0).result!!.get()?.rawScore
    /**
     * A sign-in result that carries the player's account, in the form onActivityResult receives
     * it.
     */
    private fun signedIn(player: String) = Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, player)

    /**
     * Searches depth-first: returns this view if it is of the type, otherwise the first match
     * among the children in order, and null for a leaf that does not match.
     */
    private fun <T : View> View.find(type: Class<T>): T? = if (type.isInstance(this)) type.cast(this)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(type) } }

    /**
     * From the home menu, Select, NavDown, Select, Select reaches the snake game, the same key
     * path SnakeGameTest uses.
     */
    private fun TestGame.openSnakeGame() {
        home()
        tap(KeyType.Select)
        tap(KeyType.NavDown)
        tap(KeyType.Select)
        tap(KeyType.Select)
    }

    /**
     * The tall w360dp-h640dp screen is what lets the banner show;
     * noBannerOnShortScreenNorRatePopupBeforeItIsDue runs at the default size and gets no banner.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun launch() {
        // Unpacks a theme archive into filesDir/data, so theme 3 has its files on disk when it is
        // restored.
        ZipFile("stubs/host/themes/skin3.zip").use { zip ->
            zip.entries().asSequence().filter { !it.isDirectory }.forEach { e ->
                File(app.filesDir, "data/${e.name}").apply { parentFile!!.mkdirs() }.writeBytes(zip.getInputStream(e).readBytes())
            }
        }
        app.saveThemeIndex(3)
        app.saveWelcomeMessage("Hello Snake")
        app.saveWallpaperIndex(3)
        GameData.isSoundOn = false
        GameData.snakeGameTopScore1 = 77
        app.saveGameData()
        // After saving, the in-memory values are flipped, so the asserts below pass only if the
        // restart reads the saved false and 77 back.
        GameData.isSoundOn = true
        GameData.snakeGameTopScore1 = 0
        // Launch 5 makes the rate popup due on this start.
        start(launch = 5)
        val t = TestGame()
        assertEquals(3, t.game.themeIndex)
        assertEquals("Hello Snake", t.game.welcomeString)
        assertEquals(3, t.game.wallpaperIndex)
        assertFalse(GameData.isSoundOn)
        assertEquals(77, GameData.snakeGameTopScore1)
        t.home()
        assertEquals(MenuType.Home, GameData.menuType)
        assertEquals(getAdIdBanner(), t.activity.window.decorView.find(AdView::class.java)!!.adUnitId)
        // The silent sign-in failed quietly; the rate popup is due on the fifth launch.
        assertNull(alert())
        assertTrue(ShadowDialog.getLatestDialog() is RateNowDialog)
    }

    @Test
    fun noBannerOnShortScreenNorRatePopupBeforeItIsDue() {
        start(launch = 4)
        val t = TestGame()
        // Launch 4 is not a multiple of five, so no dialog may be showing, and the default screen
        // size gets no banner.
        assertNull(t.activity.window.decorView.find(AdView::class.java))
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun settingsDialog() {
        app.saveTotalScore(42)
        // data/skin2 is the only installed pack folder here. The pack titles below show REBOOT for
        // one pack, RUNNING for the first and DOWNLOAD for the rest.
        File(app.filesDir, "data/skin2").mkdirs()
        GameData.isVibrationOn = false
        val t = TestGame()
        t.home()
        t.tap(KeyType.Settings)
        val d = t.activity.settingsDialog!!
        val v = d.window!!.decorView
        assertTrue(d.isShowing)
        fun text(id: Int) = d.findViewById<TextView>(id).text.toString()
        // The saved total of 42 reads "SCORE 42"; with no rank saved, the rank reads NA.
        assertEquals("SCORE 42", text(R.id.txt_score))
        assertEquals("RANK - NA", text(R.id.txt_rank))
        val titles = listOf(R.id.txt_pack1_title, R.id.txt_pack2_title, R.id.txt_pack3_title,
            R.id.txt_pack4_title, R.id.txt_pack5_title, R.id.txt_pack6_title)
        assertEquals(listOf("RUNNING", "DOWNLOAD", "REBOOT", "DOWNLOAD", "DOWNLOAD", "DOWNLOAD"), titles.map(::text))
        fun icon(id: Int) = shadowOf(d.findViewById<ImageView>(id).drawable).createdFromResId
        assertEquals(R.drawable.ic_sound_on, icon(R.id.btn_sound))
        assertEquals(R.drawable.ic_vibration_off, icon(R.id.btn_vibration))
        // Sound starts on and vibration was set off above, so each click flips one of them: sound
        // goes off, vibration comes on, and both icons follow.
        v.click(R.id.btn_sound)
        v.click(R.id.btn_vibration)
        assertFalse(GameData.isSoundOn)
        assertTrue(GameData.isVibrationOn)
        assertEquals(R.drawable.ic_sound_off, icon(R.id.btn_sound))
        assertEquals(R.drawable.ic_vibration_on, icon(R.id.btn_vibration))

        // Each promo button opens its package's store page. The rating button opens this app's own
        // page and also counts as rating, which the assert after the loop checks.
        val promos = mapOf(R.id.btn_ludo to "com.sylanix.apps.ludoorg", R.id.btn_snl to "com.sylanix.apps.ludov2.free",
            R.id.btn_solitaire to "com.sylanix.apps.kcg.solitaire", R.id.btn_space to "com.sylanix.games.spaceage",
            R.id.btn_rating to app.packageName)
        promos.forEach { (id, pkg) -> v.click(id); assertEquals(store(pkg), t.started().dataString) }
        assertFalse(app.canRatingNowShown())
        v.click(R.id.btn_play_store)
        assertEquals("market://search?q=dev.contact", t.started().dataString)
        v.click(R.id.btn_mail)
        // The mail and share buttons start a chooser, so the real intent is read from the
        // chooser's EXTRA_INTENT.
        val mail = t.started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("dev.contact@mail.example", mail.data!!.schemeSpecificPart)
        v.click(R.id.btn_share)
        assertEquals(Intent.ACTION_SEND, t.started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // Nobody is signed in, so the rank button shows a sign-in alert instead of the rank.
        v.click(R.id.btn_rank)
        assertEquals("Google Play Games", shadowOf(alert()).title)

        // Closing the dialog writes the toggled flags to preferences: sound is saved as false and
        // vibration as true.
        v.click(R.id.btn_close)
        assertFalse(d.isShowing)
        assertFalse(prefs.getBoolean("isSoundOn", true))
        assertTrue(prefs.getBoolean("isVibrationOn", false))
    }

    @Test
    fun welcomeMessage() {
        val t = TestGame()
        t.home()
        // From the home menu, Select, five NavDowns and Select open the welcome-message alert. The
        // text goes into the alert's only EditText before the button is pressed.
        fun ask(text: String, button: Int) {
            t.tap(KeyType.Select)
            t.tap(KeyType.NavDown, 5)
            t.tap(KeyType.Select)
            val dialog = alert()!!
            dialog.window!!.decorView.find(EditText::class.java)!!.setText(text)
            dialog.press(button)
        }
        ask("Hi Nokia", BUTTON_POSITIVE)
        assertEquals("Hi Nokia", app.welcomeMessage)
        assertEquals("Hi Nokia", t.game.welcomeString)
        assertEquals(MenuType.Home, GameData.menuType)
        // Cancelling keeps the earlier message, both in preferences and in the running game.
        ask("Other", BUTTON_NEGATIVE)
        assertEquals("Hi Nokia", app.welcomeMessage)
        assertEquals("Hi Nokia", t.game.welcomeString)
    }

    @Test
    fun backShowsExitDialog() {
        val t = TestGame()
        t.home()
        fun exit() = t.activity.exitDialog!!.window!!.decorView
        // The exit dialog lives in a field that is cleared when the dialog goes away. That happens
        // through its cancel button or through cancel(); cancel() needs idle() before its listener
        // has run.
        t.activity.onBackPressed()
        assertTrue(t.activity.exitDialog!!.isShowing)
        exit().click(R.id.btn_cancel)
        assertNull(t.activity.exitDialog)
        t.activity.onBackPressed()
        t.activity.exitDialog!!.cancel()
        idle()
        assertNull(t.activity.exitDialog)
        t.activity.onBackPressed()
        // A promo on the exit dialog opens the store without finishing the activity.
        exit().click(R.id.btn_solitaire)
        assertEquals(store("com.sylanix.apps.kcg.solitaire"), t.started().dataString)
        assertFalse(t.activity.isFinishing)
        GameData.isLabyrinthOn = true
        t.activity.onBackPressed()
        // Exiting finishes the activity and saves GameData, so the labyrinth flag set just before
        // reaches preferences.
        exit().click(R.id.btn_exit)
        assertTrue(t.activity.isFinishing)
        assertTrue(prefs.getBoolean("isLabyrinthOn", false))
    }

    @Test
    fun ratePopupChoices() {
        // Each case is (button, rated afterwards, opened this app's store page). Rate now does
        // both, rate later does neither, and rate never only marks the app as rated.
        for ((button, rated, opensStore) in listOf(Triple(R.id.btn_rate_now, true, true),
                Triple(R.id.btn_rate_later, false, false), Triple(R.id.btn_rate_never, true, false))) {
            // Clearing preferences undoes the previous case's rating, so the popup is due again at
            // launch 5.
            prefs.edit().clear().commit()
            start(launch = 5)
            val t = TestGame()
            val dialog = ShadowDialog.getLatestDialog() as RateNowDialog
            dialog.window!!.decorView.click(button)
            assertFalse(dialog.isShowing)
            assertEquals(rated, !app.canRatingNowShown())
            // started() is null when nothing was started, which counts as not opening the store.
            assertEquals(opensStore, t.started()?.dataString == store(app.packageName))
        }
    }

    @Test
    fun signInOpensTheScreenAskedFor() {
        val t = TestGame()
        t.home()
        t.tap(KeyType.Settings)
        val v = t.activity.settingsDialog!!.window!!.decorView
        v.click(R.id.btn_leaderboard)
        // Accepting the sign-in alert sets the user-initiated flag and starts sign-in for a
        // result.
        alert()!!.press(BUTTON_POSITIVE)
        assertTrue(t.activity.isUserInitiatedGPGSSignin)
        val signIn = t.startedForResult()
        assertEquals(9007, signIn.requestCode)
        // A good result with an account continues to the screen asked for first: the leaderboard
        // for lb, started with its own request code.
        shadowOf(t.activity).receiveResult(signIn.intent, RESULT_OK, signedIn("p1"))
        val leaderboard = t.startedForResult()
        assertEquals(9005, leaderboard.requestCode)
        assertEquals(lb, leaderboard.intent.getStringExtra("leaderboardId"))
        // Now that the player is signed in, achievements open directly without a prompt.
        v.click(R.id.btn_achievements)
        assertEquals(9006, t.startedForResult().requestCode)
    }

    @Test
    fun gameOverKeepsAndSubmitsTheTotal() {
        signedInBefore()
        // The game starts signed in as p1 with a total of 7 credits.
        app.saveTotalScore(7)
        GameData.snakeGameSpeed = 4
        val t = TestGame()
        t.openSnakeGame()
        t.tap(KeyType.Key5)
        var frames = 0
        // Runs frames of 1/30 s until the menu returns after the crash. The cap of 900 frames (30
        // s) makes a game that never ends fail instead of hang.
        while (Gdx.input.inputProcessor !is MenuScreen && frames++ < 900) t.run(1f / 30)
        val vibrator = t.activity.getSystemService(Vibrator::class.java)
        assertEquals(listOf(0L, 100, 100, 100, 100, 100), shadowOf(vibrator).pattern.toList())
        val credits = app.currentScore
        // The game changed the total from 7, and that new total is what was submitted for p1.
        assertTrue(credits != 7)
        assertEquals(credits.toLong(), boardScore("p1"))
        // Achievement state is read from this preferences file under the keys
        // "unlocked:<id>:<player>" and "steps:<id>:<player>".
        val stand = app.getSharedPreferences("gms-stand-in", Context.MODE_PRIVATE)
        assertTrue(stand.getBoolean("unlocked:${app.getString(R.string.achievement_great_kicker)}:p1", false))
        assertEquals(1, stand.getInt("steps:${app.getString(R.string.achievement_nokia_zen)}:p1", 0))
        assertEquals(InterstitialAd.ACTION_SHOW, t.started().action)
        // The shown interstitial closed and a new one was requested, so the next game over shows one too.
        t.activity.gameOver(credits + 5)
        // gameOver's argument becomes the total: credits + 5 is the current score, it is
        // submitted, and it adds a second step.
        assertEquals(credits + 5, app.currentScore)
        assertEquals(credits + 5L, boardScore("p1"))
        assertEquals(2, stand.getInt("steps:${app.getString(R.string.achievement_nokia_zen)}:p1", 0))
        assertEquals(InterstitialAd.ACTION_SHOW, t.started().action)
    }

    /** A player who signed in on an earlier run: the start's silent sign-in finds them. */
    private fun signedInBefore() {
        GoogleSignIn.getClient(app, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
        GoogleSignIn.getSignedInAccountFromIntent(signedIn("p1"))
    }

    @Test
    fun rateIsDueEveryFifthLaunchUntilRated() {
        // Robolectric already ran onCreate once as launch 1. The loop's calls are therefore
        // launches 2 to 14, and only 5 and 10 make the popup due.
        assertEquals(listOf(5, 10), (2..14).filter { app.onCreate(); app.canRatingNowShown() })
        app.setUserRated()
        // Five more launches, 15 to 19, include 15, which would be due if the user had not rated.
        repeat(5) { app.onCreate() }
        assertFalse(app.canRatingNowShown())
    }

    @Test
    fun loginFailedOnlyForUserStartedSignIn() {
        val t = TestGame()
        assertNull(alert())
        // The silent sign-in is private, so it is called through reflection.
        val signInSilently = LaunchActivity::class.java.getDeclaredMethod("signInGPGSSilently").apply { isAccessible = true }
        t.activity.isUserInitiatedGPGSSignin = true
        // With the user-initiated flag set, a failure shows the Login Failed alert and clears the
        // flag.
        signInSilently.invoke(t.activity)
        assertEquals("Login Failed", shadowOf(alert()).title)
        assertFalse(t.activity.isUserInitiatedGPGSSignin)
        alert()!!.dismiss()
        // Without the flag, a failure shows nothing new: the latest alert is still the dismissed
        // one.
        signInSilently.invoke(t.activity)
        assertFalse(alert()!!.isShowing)
        // A sign-in result without an account signs nobody in: the leaderboard asks again.
        t.activity.onActivityResult(9007, RESULT_OK, Intent())
        t.activity.showLeaderboard()
        assertEquals("Google Play Games", shadowOf(alert()).title)
        assertNull(t.startedForResult())
    }

    @Test
    fun leaderboardScoreSyncsBothWays() {
        val t = TestGame()
        // p1 has 150 and p2 has 100 on the board; locally the total is 120.
        board("p1").submitScore(lb, 150)
        board("p2").submitScore(lb, 100)
        app.saveTotalScore(120)
        // Signing in as p1: the higher board score of 150 replaces the local 120, and p1 ranks
        // first.
        t.activity.onActivityResult(9007, RESULT_OK, signedIn("p1"))
        assertEquals(150, app.currentScore)
        assertEquals(1, app.currentRank)
        // Signing in as p2: the local 150 beats p2's 100, so it is submitted and p2's board score
        // becomes 150, while the rank reads 2.
        t.activity.onActivityResult(9007, RESULT_OK, signedIn("p2"))
        assertEquals(2, app.currentRank)
        assertEquals(150, app.currentScore)
        assertEquals(150L, boardScore("p2"))
    }

    @Test
    fun everythingSavedSurvivesARestart() {
        val saved = gameData.keys.filter { it.name != "menuType" }
        // Booleans are flipped and every other field is set to its position plus one; for example,
        // the third field gets 3.
        saved.forEachIndexed { i, f -> f.set(GameData, if (f.type == Boolean::class.java) !(f.get(GameData) as Boolean) else i + 1) }
        val expected = saved.map { it.get(GameData) }
        app.saveGameData()
        app.saveThemeIndex(4)
        app.saveWallpaperIndex(2)
        app.saveWelcomeMessage("Yo")
        app.saveTotalScore(9)
        app.saveCurrentRank(3)
        app.setUserRated()
        // Puts memory back to the values from before the test, so only reading preferences at the
        // restart can bring the expected values back.
        restoreGameData()
        // Launch 5 would show the rate popup, but the saved setUserRated keeps it off.
        start(launch = 5)
        assertEquals(expected, saved.map { it.get(GameData) })
        assertEquals(listOf(4, 2, 9, 3), listOf(app.currentThemeIndex, app.wallpaperIndex, app.currentScore, app.currentRank))
        assertEquals("Yo", app.welcomeMessage)
        assertFalse(app.canRatingNowShown())
    }
}
