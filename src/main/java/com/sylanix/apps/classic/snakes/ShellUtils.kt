/*
 * Stateless Android helpers shared by the screens: a store link, a plain message dialog, a click
 * animation for buttons, and the ad unit ids.
 */
package com.sylanix.apps.classic.snakes

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.animation.AnimationUtils

/** Opens the store page of the app with this package name. */
fun openPlayStore(activity: Activity, packageName: String) {
    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
}

/**
 * The OK button has no listener of its own; it only closes the dialog.
 */
fun showMessageDialog(activity: Activity, title: String, message: String) {
    AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
}

/** A click plays the short press animation on the view and runs [action]. */
fun View.buttonPress(context: Context, action: () -> Unit) {
    // Replaces any click listener the view already had.
    setOnClickListener {
        // The action runs at once, without waiting for the animation to finish.
        startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_press))
        action()
    }
}

// The ad network's published sample units: they only ever serve test ads.
fun getAdIdBanner() = "ca-app-pub-3940256099942544/6300978111"

fun getAdIdInterstitial() = "ca-app-pub-3940256099942544/1033173712"
