// Stand-in for Google Mobile Ads' AdSize (play-services-ads cannot be had here): a banner size in
// dp, anchored at the given width and a standard 50 dp height.
package com.google.android.gms.ads

import android.content.Context

class AdSize(val width: Int, val height: Int) {
    companion object {
        /**
         * Height fixed at 50; the library adapts it per device.
         */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, 50)
    }
}
