/*
 * Shows a settings popup and passes taps on its views to a GameSettingsListener, except the sound
 * and vibration toggles, which flip flags in GameData and refresh their own icons. Theme packs use
 * indexes 0 to 5 in thumbnail order, and promo apps use 0 to 3. The public setters look up views
 * in the layout that onCreate installs, so they work only once the dialog has been created.
 * Through them the host updates pack titles, download progress, the selected pack and the score
 * and rank text. When the window gains focus it is resized to 90% of the screen width and centred.
 */
package com.sylanix.apps.classic.snakes.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.sylanix.apps.classic.snakes.R
import com.sylanix.apps.classic.snakes.buttonPress
import com.sylanix.apps.classic.snakes.data.GameData
import com.sylanix.apps.classic.snakes.utils.GameSettingsListener

class SettingsDialog(context: Context, val listener: GameSettingsListener) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires window features to be requested before any content is set, so this
        // comes ahead of setContentView.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.popup_settings)
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Each thumbnail sends its zero-based pack index, so pack1 sends 0 and pack6 sends 5.
        findViewById<ImageView>(R.id.img_pack1_thumbnail).buttonPress(context) {
            listener.themePressed(0)
        }
        findViewById<ImageView>(R.id.img_pack2_thumbnail).buttonPress(context) {
            listener.themePressed(1)
        }
        findViewById<ImageView>(R.id.img_pack3_thumbnail).buttonPress(context) {
            listener.themePressed(2)
        }
        findViewById<ImageView>(R.id.img_pack4_thumbnail).buttonPress(context) {
            listener.themePressed(3)
        }
        findViewById<ImageView>(R.id.img_pack5_thumbnail).buttonPress(context) {
            listener.themePressed(4)
        }
        findViewById<ImageView>(R.id.img_pack6_thumbnail).buttonPress(context) {
            listener.themePressed(5)
        }
        // The icons are drawn from the stored GameData flags, so the dialog opens showing the
        // current state.
        findViewById<ImageView>(R.id.btn_sound).setImageResource(GameData.getSoundDrawable())
        findViewById<ImageView>(R.id.btn_vibration).setImageResource(GameData.getVibrationDrawable())
        findViewById<ImageView>(R.id.btn_sound).buttonPress(context) {
            // The flag is flipped first and the drawable is read again afterwards, so the icon
            // always follows the new value.
            GameData.isSoundOn = !GameData.isSoundOn
            findViewById<ImageView>(R.id.btn_sound).setImageResource(GameData.getSoundDrawable())
        }
        findViewById<ImageView>(R.id.btn_vibration).buttonPress(context) {
            GameData.isVibrationOn = !GameData.isVibrationOn
            findViewById<ImageView>(R.id.btn_vibration).setImageResource(GameData.getVibrationDrawable())
        }
        // The rank and leaderboard buttons trigger the same listener call.
        findViewById<ImageView>(R.id.btn_rank).buttonPress(context) {
            listener.leaderboardPressed()
        }
        findViewById<ImageView>(R.id.btn_leaderboard).buttonPress(context) {
            listener.leaderboardPressed()
        }
        findViewById<ImageView>(R.id.btn_achievements).buttonPress(context) {
            listener.achievementsPressed()
        }

        findViewById<ImageView>(R.id.btn_ludo).buttonPress(context) {
            listener.promoAppPressed(0)
        }
        findViewById<ImageView>(R.id.btn_snl).buttonPress(context) {
            listener.promoAppPressed(1)
        }
        findViewById<ImageView>(R.id.btn_solitaire).buttonPress(context) {
            listener.promoAppPressed(2)
        }
        findViewById<ImageView>(R.id.btn_space).buttonPress(context) {
            listener.promoAppPressed(3)
        }

        findViewById<ImageView>(R.id.btn_mail).buttonPress(context) {
            listener.mailPressed()
        }
        findViewById<ImageView>(R.id.btn_share).buttonPress(context) {
            listener.sharePressed()
        }
        findViewById<ImageView>(R.id.btn_rating).buttonPress(context) {
            listener.ratingPressed()
        }
        findViewById<ImageView>(R.id.btn_play_store).buttonPress(context) {
            listener.moreAppsPressed()
        }
        // The close button only notifies the listener, while the cancel path below also dismisses
        // the dialog itself.
        findViewById<ImageView>(R.id.btn_close).buttonPress(context) {
            listener.settingsClosed()
        }

        // Cancelling by back press or an outside touch reports the same settingsClosed event as
        // the close button.
        setOnCancelListener {
            dismiss()
            listener.settingsClosed()
        }
    }

    /**
     * The copied attributes keep the window's other layout fields; only the width changes, for
     * example to 972 px on a 1080 px wide screen.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if(hasFocus){
            window?.let {
                val lp = WindowManager.LayoutParams()
                lp.copyFrom(it.attributes)
                lp.width =  (context.resources.displayMetrics.widthPixels.toDouble()*0.9).toInt()
                it.attributes = lp
                it.setGravity(Gravity.CENTER)
            }
        }
    }

    // Any index other than 1..5 targets the first pack's title
    fun setThemeStatusText(packIndex: Int, text: String) {
        // Index 0 reaches the first title through the else branch.
        when(packIndex) {
            1 -> findViewById<TextView>(R.id.txt_pack2_title)
            2 -> findViewById<TextView>(R.id.txt_pack3_title)
            3 -> findViewById<TextView>(R.id.txt_pack4_title)
            4 -> findViewById<TextView>(R.id.txt_pack5_title)
            5 -> findViewById<TextView>(R.id.txt_pack6_title)
            else -> findViewById<TextView>(R.id.txt_pack1_title)
        }.text = text
    }

    /**
     * Unlike setThemeStatusText, index 0 or an unknown index yields null, so no text changes. For
     * example, 42 shows "42%", and 100 or more shows "REBOOT".
     */
    fun downloadRunning(packIndex: Int, percentage: Int) =
        when(packIndex) {
            0 -> null
            1 -> findViewById<TextView>(R.id.txt_pack2_title)
            2 -> findViewById<TextView>(R.id.txt_pack3_title)
            3 -> findViewById<TextView>(R.id.txt_pack4_title)
            4 -> findViewById<TextView>(R.id.txt_pack5_title)
            5 -> findViewById<TextView>(R.id.txt_pack6_title)
            else -> null
        }?.run {
            text = if(percentage >= 100) "REBOOT" else "$percentage%"
        }

    /**
     * Only the chosen thumbnail's alpha is raised to 1, and the other thumbnails are left as they
     * are.
     */
    fun setSelectedThemePack(packIndex: Int){
        when(packIndex) {
            0 -> findViewById<ImageView>(R.id.img_pack1_thumbnail)
            1 -> findViewById<ImageView>(R.id.img_pack2_thumbnail)
            2 -> findViewById<ImageView>(R.id.img_pack3_thumbnail)
            3 -> findViewById<ImageView>(R.id.img_pack4_thumbnail)
            4 -> findViewById<ImageView>(R.id.img_pack5_thumbnail)
            5 -> findViewById<ImageView>(R.id.img_pack6_thumbnail)
            else -> null
        }?.alpha = 1f
    }

    fun setGPGSDetails(score: Int, rank: Int){
        findViewById<TextView>(R.id.txt_score).text = "SCORE $score"
        // A rank of zero or below is shown as "RANK - NA", while 7 is shown as "RANK 7".
        findViewById<TextView>(R.id.txt_rank).text = if(rank <= 0) "RANK - NA" else "RANK $rank"
    }
}
