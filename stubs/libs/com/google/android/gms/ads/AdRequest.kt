// Stand-in for Google Mobile Ads' AdRequest (play-services-ads cannot be had here): an empty
// request made by its Builder.
package com.google.android.gms.ads

class AdRequest private constructor() {
    /**
     * No options, unlike the library's Builder.
     */
    class Builder {
        fun build() = AdRequest()
    }
}
