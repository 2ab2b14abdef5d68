// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth cannot be had here): the
// sign-in intent carries no account; its result must (GoogleSignIn.EXTRA_ACCOUNT).
package com.google.android.gms.auth.api.signin

import android.content.Intent
import com.google.android.gms.tasks.Task

class GoogleSignInClient internal constructor() {

    /**
     * A bare action intent, not the library's sign-in screen.
     */
    val signInIntent: Intent get() = Intent("com.google.android.gms.auth.SIGN_IN")

    fun silentSignIn(): Task<GoogleSignInAccount> = GoogleSignIn.silentSignIn()
}
