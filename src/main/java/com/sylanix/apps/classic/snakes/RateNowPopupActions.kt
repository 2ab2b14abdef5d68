/*
 * Click handlers for the three buttons of the rating dialog. Each one dismisses the dialog first.
 * Only the first and third call setUserRated, which makes canRatingNowShown false from then on.
 * The second leaves the launch count in charge of asking again.
 */
package com.sylanix.apps.classic.snakes

import android.view.View
import com.sylanix.apps.classic.snakes.view.RateNowDialog

/** Rate now: opens this app's store page; the app stops asking. */
class RateNowPopupAction1(private val dialog: RateNowDialog, private val activity: LaunchActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        openPlayStore(activity, activity.packageName)
        activity.app.setUserRated()
    }
}

/** Later: asks again on a later launch. */
class RateNowPopupAction2(private val dialog: RateNowDialog, activity: LaunchActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}

/** No thanks: the app stops asking. */
class RateNowPopupAction3(private val dialog: RateNowDialog, private val activity: LaunchActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        activity.app.setUserRated()
    }
}
