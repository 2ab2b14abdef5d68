// Stand-in for Firebase Analytics (firebase-analytics cannot be had here): events are logged to
// nowhere.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

/**
 * logEvent discards events, unlike Firebase Analytics, which records them.
 */
class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {}

    object Event {
        const val SELECT_CONTENT = "select_content"
    }

    object Param {
        const val CONTENT_TYPE = "content_type"
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = FirebaseAnalytics()
    }
}
