/*
 * Builds a dialog from popup_exit with no title and a transparent window background, and wires
 * each button to one listener call through the buttonPress extension. The exit and stay buttons
 * reach exitButtonPressed and exitCanceled, and the four promo buttons pass indexes 0 to 3 to
 * appPromoPressed. Going back cancels the dialog, and the cancel listener turns that into the same
 * exitCanceled call as the stay button.
 */
package com.sylanix.apps.classic.snakes.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import com.sylanix.apps.classic.snakes.R
import com.sylanix.apps.classic.snakes.buttonPress
import com.sylanix.apps.classic.snakes.utils.ExitDialogListener

/** Exit or stay; back counts as stay. The promo apps are numbered as in the settings dialog. */
class ExitDialog(context: Context, val listener: ExitDialogListener) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.popup_exit)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        findViewById<View>(R.id.btn_exit).buttonPress(context) { listener.exitButtonPressed() }
        findViewById<View>(R.id.btn_cancel).buttonPress(context) { listener.exitCanceled() }
        findViewById<View>(R.id.btn_ludo).buttonPress(context) { listener.appPromoPressed(0) }
        findViewById<View>(R.id.btn_snl).buttonPress(context) { listener.appPromoPressed(1) }
        findViewById<View>(R.id.btn_solitaire).buttonPress(context) { listener.appPromoPressed(2) }
        findViewById<View>(R.id.btn_space).buttonPress(context) { listener.appPromoPressed(3) }

        // Covers back and touches outside, which cancel rather than press a button.
        setOnCancelListener { listener.exitCanceled() }
    }
}
