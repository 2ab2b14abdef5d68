/*
 * Hosts the libGDX snake game inside an Android activity and links it to platform services. The
 * game calls back through the GameListener, ExitDialogListener and GameSettingsListener methods
 * here, which mostly move onto the UI thread and then save through the shared
 * ClassicNokiaApplication, open dialogs, or call Google Play Games, AdMob or Firebase Analytics.
 * Sign-in runs silently on each start, and a successful account is kept and used to fetch the
 * current player. Leaderboard or achievement requests made without an account prompt for login,
 * and the result comes back through onActivityResult. Theme changes go through lastThemePackIndex:
 * a pack not stored under filesDir is downloaded, and reloadGame rebuilds the MainGame view with
 * the chosen pack.
 */
package com.sylanix.apps.classic.snakes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatDelegate
import com.badlogic.gdx.backends.android.AndroidApplication
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.games.Games
import com.google.android.gms.games.leaderboard.LeaderboardScore
import com.google.firebase.analytics.FirebaseAnalytics
import com.sylanix.apps.classic.snakes.game.MainGame
import com.sylanix.apps.classic.snakes.utils.ExitDialogListener
import com.sylanix.apps.classic.snakes.utils.GameListener
import com.sylanix.apps.classic.snakes.utils.GameSettingsListener
import com.sylanix.apps.classic.snakes.utils.ZipFileDownloader
import com.sylanix.apps.classic.snakes.utils.ZipFileDownloaderListener
import com.sylanix.apps.classic.snakes.view.ExitDialog
import com.sylanix.apps.classic.snakes.view.RateNowDialog
import com.sylanix.apps.classic.snakes.view.SettingsDialog

class LaunchActivity : AndroidApplication(), GameListener, ExitDialogListener, GameSettingsListener {

    /**
     * Request codes that tell onActivityResult which screen or login flow is returning; it acts
     * only on the two login codes.
     */
    private val REQUEST_LEADERBOARD = 9005
    private val REQUEST_ACHIEVEMENT = 9006
    private val REQUEST_LOGIN_LEADERBOARD = 9007
    private val REQUEST_LOGIN_ACHIEVEMENTS = 9008

    private lateinit var gameLayout: RelativeLayout
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    private lateinit var vibrator: Vibrator
    /**
     * Replaced by reloadGame when a theme is applied, so callers reach it through ?. instead of
     * keeping their own reference.
     */
    internal var mainGame: MainGame? = null
    internal lateinit var app: ClassicNokiaApplication

    internal var exitDialog: ExitDialog? = null
    internal var settingsDialog: SettingsDialog? = null
    private var interstitialAd: InterstitialAd? = null
    /**
     * currentThemePackIndex is the pack the running game was built with. lastThemePackIndex is the
     * pack pressed most recently, -1 until themePressed runs, and reloadGame copies it into the
     * current one.
     */
    private var currentThemePackIndex = 0
    private var lastThemePackIndex = -1
    /**
     * Lets themePressed allow one theme download at a time; downloadTheme sets it and the
     * downloader's complete and failed callbacks clear it.
     */
    private var isFileDownloading = false

    /**
     * GPGS Handling Properties
     */
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * Null until silent or interactive sign-in succeeds; every score, achievement and leaderboard
     * call checks it first.
     */
    private var googleSignInAccount: GoogleSignInAccount? = null

    /**
     * isUserInitiatedGPGSSignin decides whether a failed silent sign-in shows an error dialog. The
     * other two flags record which screen a login was requested for.
     */
    var isUserInitiatedGPGSSignin = false
    var isGPGSSignInForAchievements = false
    var isGPGSSignInForLeaderboard = false

    override fun onCreate(savedInstanceState: Bundle?) {

        // Window features must be requested before content is set, so this runs ahead of
        // super.onCreate and setContentView.
        setActivityWindow()
        super.onCreate(savedInstanceState)

        // Disable dark mode for this game app
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        // The interstitial is created early so it has time to load before the first game over.
        createInterstitial()

        app = application as ClassicNokiaApplication
        currentThemePackIndex = app.currentThemeIndex

        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // The game is built from the theme, welcome message and wallpaper kept by the application.
        // It is wrapped in a libGDX view inside gameLayout so a banner can be placed over it.
        mainGame = MainGame(this, currentThemePackIndex, app.welcomeMessage, app.wallpaperIndex, true)

        gameLayout = RelativeLayout(this)
        gameLayout.addView(initializeForView(mainGame))

        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        // The banner appears only on tall screens. A 1080 by 2160 pixel screen gives a ratio of
        // 2.0 and gets the banner, while 1200 by 1600 gives about 1.33 and does not.
        val heightRatio = outMetrics.heightPixels.toFloat() / outMetrics.widthPixels

        if (heightRatio > 1.5f) {
            createAdaptiveAdView()
        }

        setContentView(gameLayout)

        /**
         * GPGS
         */
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        googleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)

        if (app.canRatingNowShown()) {
            showRateNowPopup()
        }
    }

    private fun setActivityWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
    }

    override fun onStart() {
        super.onStart()
        // Reset so that a silent sign-in failing at start-up stays quiet; only a user-initiated
        // attempt reports failure.
        isUserInitiatedGPGSSignin = false
        signInGPGSSilently()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Any exception thrown while dispatching a key is swallowed, and the event is reported as
        // consumed.
        return try {
            super.dispatchKeyEvent(event)
        } catch (ex: Exception) {
            true
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        fun handleSignInResult(intent: Intent) {
            try {
                // The task from getSignedInAccountFromIntent is already complete, so reading
                // result throws at once on failure. A null account fails on !!. Both land in the
                // catch below, which drops the screen asked for and tells the user.
                val result = GoogleSignIn.getSignedInAccountFromIntent(intent).result
                onGPGSSignedIn(result!!)
            } catch (apiException: Exception) {
                apiException.printStackTrace()
                isGPGSSignInForLeaderboard = false
                isGPGSSignInForAchievements = false
                showMessageDialog(this, "Login Failed",
                        "We are not able to connect to Google Play Services, " +
                                "please try again after ensuring a proper network connection.")
            }
        }

        // Only successful results that carry data are handled, and only for the two login codes;
        // results from the leaderboard and achievement screens themselves are ignored. The flag
        // for the requested screen is set before the account is handled, and handleSignInResult
        // clears both flags again if sign-in fails.
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_LOGIN_LEADERBOARD) {
                isGPGSSignInForLeaderboard = true
                handleSignInResult(data)
            } else if (requestCode == REQUEST_LOGIN_ACHIEVEMENTS) {
                isGPGSSignInForAchievements = true
                handleSignInResult(data)
            }
        }
    }

    override fun onBackPressed() {
        // BackPressRunnable handles the press on the UI thread.
        runOnUiThread(BackPressRunnable(this))
    }

    override fun exitButtonPressed() {
        // Game data is saved before finish so progress survives the exit.
        app.saveGameData()
        exitDialog?.dismiss()
        exitDialog = null
        finish()
    }

    override fun exitCanceled() {
        exitDialog?.dismiss()
        exitDialog = null
        mainGame?.popupCanceledByUser()
    }

    override fun appPromoPressed(appId: Int) {
        // Ids 1 to 3 open fixed store listings, and any other id falls through to the default
        // listing; the exit dialog is closed afterwards.
        when (appId) {
            1 -> openPlayStore(this, "com.sylanix.apps.ludov2.free")
            2 -> openPlayStore(this, "com.sylanix.apps.kcg.solitaire")
            3 -> openPlayStore(this, "com.sylanix.games.spaceage")
            else -> openPlayStore(this, "com.sylanix.apps.ludoorg")
        }

        exitDialog?.dismiss()
        exitDialog = null
    }

    private fun signInGPGSSilently() {
        val task = googleSignInClient?.silentSignIn()
        // A successful task with a null account does nothing. A failed task shows the error only
        // when the user started the sign-in, and then clears that flag.
        task?.addOnCompleteListener {
            if (it.isSuccessful) {
                it.result?.let {
                    onGPGSSignedIn(it)
                }
            } else {
                if (isUserInitiatedGPGSSignin) {
                    showMessageDialog(this, "Login Failed",
                            "We are not able to connect to Google Play Services, " +
                                    "please try again after ensuring a proper network connection.")
                }

                isUserInitiatedGPGSSignin = false
            }
        }
    }

    private fun onGPGSSignedIn(signedInAccount: GoogleSignInAccount) {
        googleSignInAccount = signedInAccount
        isUserInitiatedGPGSSignin = false

        // The account is stored before the current player is fetched, and GpgsSignedInListener
        // receives the result of that task.
        val playerClient = Games.getPlayersClient(this, signedInAccount)
        val task = playerClient.currentPlayer
        task.addOnCompleteListener(GpgsSignedInListener(this, signedInAccount))
    }

    /**
     * Reconciles the local score with the leaderboard entry. Local 120 against a raw score of 150
     * passes 150 to saveTotalScore, while local 200 against 150 submits 200. A tie also submits
     * the local score, and the rank is saved in every case. toInt truncates the Long rank and
     * score.
     */
    internal fun onGPGSPlayerFetched(score: LeaderboardScore) {

        runOnUiThread {
            app.saveCurrentRank(score.rank.toInt())

            // If the leaderboard score is higher than the local one, keep the leaderboard score.
            if (app.currentScore < score.rawScore.toInt()) {
                app.saveTotalScore(score.rawScore.toInt())
            } else {
                setGPGSScore()
            }
        }

    }

    /**
     * Does nothing when no account is signed in.
     */
    private fun setGPGSScore() {
        googleSignInAccount?.let {
            Games.getLeaderboardsClient(this, it)
                    .submitScore(getString(R.string.leaderboard_old_school_nokia_nuts), app.currentScore)
        }
    }

    /**
     * Called once per game over. It unlocks one achievement and increments each of the other
     * listed achievements by one step, and it does nothing without an account.
     */
    private fun setGPGSAchievements() {
        googleSignInAccount?.let {
            Games.getAchievementsClient(this, it)
                    .unlock(getString(R.string.achievement_great_kicker))

            Games.getAchievementsClient(this, it).increment(getString(R.string.achievement_peak_jumper), 1)
            Games.getAchievementsClient(this, it).increment(getString(R.string.achievement_trained_nokian), 1)
            Games.getAchievementsClient(this, it).increment(getString(R.string.achievement_nokia_magnet), 1)
            Games.getAchievementsClient(this, it).increment(getString(R.string.achievement_nokia_expert), 1)
            Games.getAchievementsClient(this, it).increment(getString(R.string.achievement_nokia_master), 1)
            Games.getAchievementsClient(this, it).increment(getString(R.string.achievement_old_school_pro), 1)
            Games.getAchievementsClient(this, it).increment(getString(R.string.achievement_nokia_saint), 1)
            Games.getAchievementsClient(this, it).increment(getString(R.string.achievement_nokia_zen), 1)
            Games.getAchievementsClient(this, it).increment(getString(R.string.achievement_trained_old_school_nut), 1)
            Games.getAchievementsClient(this, it).increment(getString(R.string.achievement_expert_old_school_nut), 1)
            Games.getAchievementsClient(this, it).increment(getString(R.string.achievement_master_old_school_blaster), 1)
            Games.getAchievementsClient(this, it).increment(getString(R.string.achievement_old_school_pro_bravo), 1)
            Games.getAchievementsClient(this, it).increment(getString(R.string.achievement_old_school_zen_stars_around_your_head_in_nokia_land), 1)
        }
    }

    /**
     * The achievements screen starts only after its intent task succeeds. Without an account the
     * user is asked to log in with REQUEST_LOGIN_ACHIEVEMENTS, the code onActivityResult matches
     * when the login returns.
     */
    internal fun showAchievements() {
        val account = googleSignInAccount
        if (account != null) {
            Games.getAchievementsClient(this, account).achievementsIntent
                    .addOnSuccessListener { intent -> startActivityForResult(intent, REQUEST_ACHIEVEMENT) }
        } else {
            askUserToLoginToGooglePlayServices(REQUEST_LOGIN_ACHIEVEMENTS)
        }
    }

    /**
     * Follows the same flow as showAchievements for the one leaderboard named in resources, and
     * uses REQUEST_LOGIN_LEADERBOARD when the user is not signed in.
     */
    internal fun showLeaderboard() {
        val account = googleSignInAccount
        if (account != null) {
            Games.getLeaderboardsClient(this, account)
                    .getLeaderboardIntent(getString(R.string.leaderboard_old_school_nokia_nuts))
                    .addOnSuccessListener { intent -> startActivityForResult(intent, REQUEST_LEADERBOARD) }
        } else {
            askUserToLoginToGooglePlayServices(REQUEST_LOGIN_LEADERBOARD)
        }
    }

    private fun askUserToLoginToGooglePlayServices(requestType: Int) {
        runOnUiThread(LoginPromptRunnable(this, requestType))
    }

    private fun showRateNowPopup() {
        // The dialog is shown before prepare gives it its three action listeners.
        val rateNowDialog = RateNowDialog(this)
        rateNowDialog.show()

        val rateNowListener1 = RateNowPopupAction1(rateNowDialog, this)
        val rateNowListener2 = RateNowPopupAction2(rateNowDialog, this)
        val rateNowListener3 = RateNowPopupAction3(rateNowDialog, this)

        rateNowDialog.prepare(rateNowListener1, rateNowListener2, rateNowListener3)
    }

    private fun createInterstitial() {
        interstitialAd = InterstitialAd(this)
        interstitialAd?.adUnitId = getAdIdInterstitial()
        // Reloading after each close keeps a fresh interstitial ready for the next game over.
        interstitialAd?.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitialAd()
            }
        }

        requestNewInterstitialAd()
    }

    private fun createAdaptiveAdView() {
        // The banner sits in its own LinearLayout pinned to the bottom right of gameLayout, on top
        // of the game view added earlier.
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        val adViewLayout = LinearLayout(this)
        gameLayout.addView(adViewLayout, params)

        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        // The new layout has not been measured yet, so its width is normally 0 and the screen
        // width is used.
        var adWidthPixels = adViewLayout.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // Adaptive banner sizes are given in dp: a 1080 pixel screen at density 2.625 gives 411
        // dp.
        val adWidth = (adWidthPixels / density).toInt()

        // Determine the adSize.
        val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)

        // Create the AdView.
        val mAdView = AdView(this)
        mAdView.adSize = adSize
        mAdView.adUnitId = getAdIdBanner()

        // Load the adaptive ad.
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        adViewLayout.addView(mAdView)
    }

    private fun requestNewInterstitialAd() {
        val adRequest = AdRequest.Builder()
                .build()
        interstitialAd?.loadAd(adRequest)
    }

    /**
     * GameSettings Listener
     */

    override fun settingsUpdated() {
        // Every settings change is saved at once on the UI thread.
        runOnUiThread {
            app.saveGameData()
        }
    }

    /**
     * Status rules: pack 0 always reads REBOOT, packs 1 to 5 read REBOOT only when stored under
     * filesDir, and the current pack is then overwritten with RUNNING. With pack 3 running and
     * packs 2 and 3 stored, 0 and 2 read REBOOT, 3 reads RUNNING, and the rest keep the dialog's
     * default.
     */
    override fun settingsButtonPressed() {
        runOnUiThread {
            val dialog = SettingsDialog(this, this)
            settingsDialog = dialog
            dialog.show()
            dialog.setGPGSDetails(app.currentScore, app.currentRank)
            // Tells the game a popup is open; settingsClosed reverses this with
            // popupCanceledByUser.
            mainGame?.popupShownToUser()
            dialog.setThemeStatusText(0, "REBOOT")
            for (i in 1..5) {
                val savedLocally = app.hasThemeSavedLocally(this.filesDir.absolutePath, i)
                if (savedLocally) {
                    dialog.setThemeStatusText(i, "REBOOT")
                }
            }
            dialog.setThemeStatusText(currentThemePackIndex, "RUNNING")
            dialog.setSelectedThemePack(currentThemePackIndex)
        }
    }

    /**
     * The score is saved and the data stored before the leaderboard calls, and setGPGSScore
     * submits app.currentScore, not the argument. The interstitial appears only if one has
     * finished loading; otherwise this game over shows none.
     */
    override fun gameOver(currentScore: Int) {

        runOnUiThread {
            app.saveTotalScore(currentScore)
            app.saveGameData()

            setGPGSScore()
            setGPGSAchievements()

            if (interstitialAd != null && interstitialAd!!.isLoaded) {
                interstitialAd?.show()
            }
        }
    }

    override fun themePressed(packIndex: Int) {

        runOnUiThread {

            // A press during a download is refused with a dialog and leaves lastThemePackIndex
            // unchanged.
            if (isFileDownloading) {
                showMessageDialog(this, "Download in Progress", "Please wait, as we are already downloading the theme. You can start once the current download finishes.")
            } else {
                // Recorded before the theme is applied or downloaded, because downloadTheme and
                // reloadGame read lastThemePackIndex, not a parameter.
                lastThemePackIndex = packIndex

                // Pack 0 is applied with no file check. Other packs are applied only when already
                // stored under filesDir, and downloaded otherwise.
                if (packIndex == 0) {
                    applyTheme()
                } else {
                    if (app.hasThemeSavedLocally(this.filesDir.absolutePath, packIndex)) {
                        applyTheme()
                    } else {
                        downloadTheme()
                    }
                }
            }
        }
    }

    override fun leaderboardPressed() {
        runOnUiThread {
            showLeaderboard()
        }
    }

    override fun achievementsPressed() {
        runOnUiThread {
            showAchievements()
        }
    }

    override fun promoAppPressed(appIndex: Int) {
        runOnUiThread {
            when (appIndex) {
                1 -> openPlayStore(this, "com.sylanix.apps.ludov2.free")
                2 -> openPlayStore(this, "com.sylanix.apps.kcg.solitaire")
                3 -> openPlayStore(this, "com.sylanix.games.spaceage")
                else -> openPlayStore(this, "com.sylanix.apps.ludoorg")
            }
        }
    }

    override fun mailPressed() {
        runOnUiThread {
            // ACTION_SENDTO with a mailto URI offers only apps that handle email.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "dev.contact@mail.example", null))
            intent.putExtra(Intent.EXTRA_SUBJECT, "Classic Nokia - Suggestions")
            intent.putExtra(Intent.EXTRA_TEXT, "Dear Developer, My suggestions for the game are")
            this.startActivity(Intent.createChooser(intent, "Send email..."))
        }
    }

    override fun sharePressed() {
        runOnUiThread {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, "Classic Nokia")
            intent.putExtra(Intent.EXTRA_TEXT, "Hi, I love this 'Classic Nokia Snake' game and often play it. Why don't you also try this free game? You can download it from Google Play Store with this link. https://play.google.com/store/apps/details?id=$packageName")
            startActivity(Intent.createChooser(intent, "Share"))
        }
    }

    override fun ratingPressed() {
        runOnUiThread {
            val intent = Intent(Intent.ACTION_VIEW)
            // A market URI opens the store app. The user is marked as rated as soon as the store
            // opens, whether or not a rating follows.
            intent.data = Uri.parse("market://details?id=$packageName")
            startActivity(intent)
            app.setUserRated()
        }
    }

    override fun moreAppsPressed() {
        runOnUiThread {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://search?q=dev.contact")
            startActivity(intent)
        }
    }

    /**
     * Saves, tells the game the popup has closed, then dismisses the dialog. settingsDialog is not
     * cleared, so updateThemeButton still finds it but skips it once isShowing is false.
     */
    override fun settingsClosed() {
        runOnUiThread {
            app.saveGameData()
            mainGame?.popupCanceledByUser()
            settingsDialog?.dismiss()
        }
    }

    override fun vibrateMild() {
        val pattern = longArrayOf(0, 100)  // One 100 ms pulse
        vibrateDevice(pattern)
    }

    override fun vibrateMedium() {
        val pattern = longArrayOf(0, 100, 100, 100, 100, 100)  // Three 100 ms pulses, 100 ms apart
        vibrateDevice(pattern)
    }

    override fun vibrateStrong() {
        val pattern = longArrayOf(0, 200, 100, 200, 100, 200)  // Three 200 ms pulses, 100 ms apart
        vibrateDevice(pattern)
    }

    override fun welcomeString() {
        runOnUiThread(WelcomeStringRunnable(this))
    }

    /**
     * Unlike most callbacks here, this runs on the calling thread, without runOnUiThread.
     */
    override fun wallpaperSelected(index: Int) {
        mainGame?.wallpaperIndex = index
        app.saveWallpaperIndex(index)
    }

    internal fun setWelcomeMessage(message: String) {
        runOnUiThread {
            app.saveWelcomeMessage(message)
            mainGame?.welcomeMessageByPlayer(message)
        }
    }

    private fun vibrateDevice(vibrationPattern: LongArray) {
        runOnUiThread {
            // A repeat index of -1 plays the pattern once; the leading 0 in each pattern is the
            // delay before the first pulse.
            vibrator.vibrate(vibrationPattern, -1)
        }
    }

    /**
     * Logs a select-content event that carries the given value as its content type.
     */
    internal fun sendFirebaseEvent(value: String) {
        val eventName = FirebaseAnalytics.Event.SELECT_CONTENT
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, value)
        mFirebaseAnalytics.logEvent(eventName, bundle)
    }

    private fun downloadTheme() {

        // The size passed to ZipFileDownloader depends on the pack; pack 1 and any unlisted index
        // take the else value.
        val size: Int = when (lastThemePackIndex) {
            2 -> 1505280
            3 -> 2048000
            4 -> 1126400
            5 -> 1945600
            else -> 665600
        }

        // Progress sent to updateThemeButton is 0 at the start, percentages while downloading, 100
        // on completion and -1 on failure.
        updateThemeButton(0)
        isFileDownloading = true

        val downloader = ZipFileDownloader(this,
                "skin$lastThemePackIndex.zip",
                "data", size, object : ZipFileDownloaderListener {

            override fun zipFileDownloading(percentage: Int) {
                updateThemeButton(percentage)
            }

            override fun zipFileDownloadCompleted() {
                updateThemeButton(100)
                isFileDownloading = false
            }

            override fun zipFileFailed() {
                showMessageDialog(this@LaunchActivity, "Download Failed", "Please check your internet and try again.")
                updateThemeButton(-1)
                isFileDownloading = false
            }
        }, true)

        // The base URL comes from the theme.server.url system property, with a fallback, followed
        // by the pack's zip name; pack 2, for example, requests skin2.zip under that base.
        downloader.execute(System.getProperty("theme.server.url", "https://themes.example/classic_nokia/") + "skin$lastThemePackIndex.zip")
    }

    /**
     * Progress is dropped when the settings dialog is absent or hidden, and the download carries
     * on.
     */
    private fun updateThemeButton(percentage: Int) {
        runOnUiThread {
            if (settingsDialog != null) {

                val isVisible = settingsDialog?.isShowing ?: false

                if (isVisible) {
                    settingsDialog?.downloadRunning(lastThemePackIndex, percentage)
                }
            }
        }
    }

    private fun applyTheme() {
        runOnUiThread(ApplyThemeRunnable(this))
    }

    internal fun reloadGame() {

        runOnUiThread {
            // The most recently pressed pack becomes the running one and is saved before the game
            // is rebuilt.
            currentThemePackIndex = lastThemePackIndex
            app.saveThemeIndex(currentThemePackIndex)
            // Clearing gameLayout also removes the banner, so a new banner is created after the
            // old game is disposed and the new game view is added.
            gameLayout.removeAllViews()
            mainGame?.dispose()
            mainGame = MainGame(this, currentThemePackIndex, app.welcomeMessage, app.wallpaperIndex, true)
            gameLayout.addView(initializeForView(mainGame))

            createAdaptiveAdView()
        }
    }
}
