/*
 * ExitDialog sends back and its cancel button to exitCanceled alike.
 */
package com.sylanix.apps.classic.snakes.utils

/** What the exit dialog's buttons ask of the activity. */
interface ExitDialogListener {
    fun exitButtonPressed()
    fun exitCanceled()
    fun appPromoPressed(appId: Int)
}
