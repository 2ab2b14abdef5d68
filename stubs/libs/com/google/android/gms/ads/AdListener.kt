// Stand-in for Google Mobile Ads' AdListener (play-services-ads cannot be had here): the callback
// LaunchActivity overrides.
package com.google.android.gms.ads

/**
 * Only onAdClosed; the library's class has more callbacks.
 */
abstract class AdListener {
    open fun onAdClosed() {}
}
