// Stand-in for Google Play Games' AnnotatedData (play-services-games cannot be had here): a loaded
// value, null when there is none.
package com.google.android.gms.games

/**
 * No isStale, unlike the library's class.
 */
class AnnotatedData<T> internal constructor(private val value: T?) {
    fun get(): T? = value
}
