/*
 * Runnables that each show a dialog for a LaunchActivity or rebuild its game. The exit and welcome
 * dialogs tell the running game that a popup is up through popupShownToUser. Because mainGame is
 * nullable, those calls are skipped when no game exists.
 */
package com.sylanix.apps.classic.snakes

import android.app.AlertDialog
import android.widget.EditText
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.sylanix.apps.classic.snakes.view.ExitDialog

/** Back: shows the exit dialog and pauses the game behind it. */
class BackPressRunnable(private val activity: LaunchActivity) : Runnable {
    override fun run() {
        val dialog = ExitDialog(activity, activity)
        activity.exitDialog = dialog
        dialog.show()
        // The dialog is shown first, and the game is paused only if one exists.
        activity.mainGame?.popupShownToUser()
    }
}

/**
 * Asks the signed-out player to sign in; if they agree, the sign-in is marked as theirs and the
 * sign-in screen is started for [requestCode], which tells onActivityResult what they wanted.
 */
class LoginPromptRunnable(private val activity: LaunchActivity, private val requestCode: Int) : Runnable {
    override fun run() {
        AlertDialog.Builder(activity)
                .setTitle("Google Play Games")
                .setMessage("Sign in to see the leaderboard and your achievements.")
                .setPositiveButton("Sign In") { _, _ ->
                    activity.isUserInitiatedGPGSSignin = true
                    // The client is built only when Sign In is pressed. Cancel closes the prompt
                    // and changes no flag.
                    val client = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    activity.startActivityForResult(client.signInIntent, requestCode)
                }
                .setNegativeButton("Cancel", null)
                .show()
    }
}

/** Asks for the Home title: OK keeps it, cancel keeps the old one and resumes the game. */
class WelcomeStringRunnable(private val activity: LaunchActivity) : Runnable {
    override fun run() {
        // The game is told before the dialog appears.
        activity.mainGame?.popupShownToUser()
        val input = EditText(activity)
        input.setSingleLine()
        // Cancel calls cancel rather than dismiss, so the button, back and a tap outside all reach
        // the cancel listener and resume the game. OK does not reach that listener.
        AlertDialog.Builder(activity)
                .setTitle("Welcome Message")
                .setView(input)
                .setPositiveButton("OK") { _, _ -> activity.setWelcomeMessage(input.text.toString()) }
                .setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
                .setOnCancelListener { activity.mainGame?.popupCanceledByUser() }
                .show()
    }
}

/** Rebuilds the game with the theme pack that was pressed. */
class ApplyThemeRunnable(private val activity: LaunchActivity) : Runnable {
    override fun run() {
        // Nothing here reads which theme was pressed; reloadGame does all the work.
        activity.reloadGame()
    }
}
