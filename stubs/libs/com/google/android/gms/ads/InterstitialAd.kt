// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads cannot be had here): loadAd
// makes it loaded; show starts a plain full-screen ad intent (no content) and closes it at once,
// calling adListener.onAdClosed.
package com.google.android.gms.ads

import android.content.Context
import android.content.Intent

class InterstitialAd(private val context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    /**
     * Loads at once, calling no onAdLoaded, unlike the library's asynchronous load.
     */
    fun loadAd(request: AdRequest) {
        isLoaded = true
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        context.startActivity(Intent(ACTION_SHOW).putExtra("adUnitId", adUnitId))
        adListener?.onAdClosed()
    }

    companion object {
        const val ACTION_SHOW = "com.google.android.gms.ads.SHOW_INTERSTITIAL"
    }
}
