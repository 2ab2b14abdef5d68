// Stand-in for Google Mobile Ads' AdView (play-services-ads cannot be had here): an empty banner
// view of the ad size; it loads and shows no content.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

class AdView(context: Context) : View(context) {
    /**
     * Settable repeatedly here; the library's AdView throws on a second set.
     */
    var adSize: AdSize? = null
    var adUnitId: String? = null

    fun loadAd(request: AdRequest) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        val size = adSize
        if (size == null) setMeasuredDimension(0, 0)
        else setMeasuredDimension((size.width * density).toInt(), (size.height * density).toInt())
    }
}
