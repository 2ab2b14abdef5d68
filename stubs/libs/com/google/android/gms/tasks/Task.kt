// Stand-in for Google Play services' Task (play-services-tasks cannot be had here): a task that is
// complete when made, with a result or a failure; listeners are called at once.
package com.google.android.gms.tasks

/**
 * Listeners run at once on the calling thread, unlike Play services, which posts them to the main
 * thread.
 */
class Task<T> private constructor(private val value: T?, private val failure: Exception?) {

    val isSuccessful: Boolean get() = failure == null

    /** Throws the failure when the task did not succeed. */
    val result: T?
        get() {
            if (failure != null) throw RuntimeException(failure)
            return value
        }

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }

    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        if (failure == null) listener.onSuccess(value as T)
        return this
    }

    companion object {
        fun <T> succeeded(value: T): Task<T> = Task(value, null)
        fun <T> failed(failure: Exception): Task<T> = Task(null, failure)
    }
}
