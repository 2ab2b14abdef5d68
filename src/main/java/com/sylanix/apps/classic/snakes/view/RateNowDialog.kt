/*
 * A dialog built from popup_rate_now with no title and a transparent background; it holds no
 * actions of its own. prepare looks its three buttons up in the content set by onCreate, and
 * calling it again replaces the click listeners.
 */
package com.sylanix.apps.classic.snakes.view

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import com.sylanix.apps.classic.snakes.R

/** Asks for a rating; its three buttons get their actions from [prepare] once it is shown. */
class RateNowDialog(activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.popup_rate_now)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /** Rate now, later, and no thanks, in that order. */
    fun prepare(rateNow: View.OnClickListener, later: View.OnClickListener, never: View.OnClickListener) {
        findViewById<View>(R.id.btn_rate_now).setOnClickListener(rateNow)
        findViewById<View>(R.id.btn_rate_later).setOnClickListener(later)
        findViewById<View>(R.id.btn_rate_never).setOnClickListener(never)
    }
}
