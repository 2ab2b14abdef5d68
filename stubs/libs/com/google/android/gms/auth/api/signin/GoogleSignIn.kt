// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth cannot be had here). Sign-in
// fails until a sign-in result (an Intent) carries an account id in EXTRA_ACCOUNT; that account
// is then kept in the app's SharedPreferences, and silent sign-ins return it.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import com.google.android.gms.tasks.Task

object GoogleSignIn {
    const val EXTRA_ACCOUNT = "account"
    internal const val PREFS = "gms-stand-in"
    private const val KEY_ACCOUNT = "signedInAccount"

    /**
     * Set only by getClient, so until then results are not kept; the library remembers the last
     * sign-in itself.
     */
    private var store: SharedPreferences? = null

    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient {
        store = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return GoogleSignInClient()
    }

    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val id = data?.getStringExtra(EXTRA_ACCOUNT)
            ?: return Task.failed(IllegalStateException("The sign-in result carries no account"))
        store?.edit()?.putString(KEY_ACCOUNT, id)?.apply()
        return Task.succeeded(GoogleSignInAccount(id))
    }

    internal fun silentSignIn(): Task<GoogleSignInAccount> {
        val id = store?.getString(KEY_ACCOUNT, null)
            ?: return Task.failed(IllegalStateException("No account has signed in"))
        return Task.succeeded(GoogleSignInAccount(id))
    }
}
