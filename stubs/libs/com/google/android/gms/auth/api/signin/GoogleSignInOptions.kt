// Stand-in for Google Sign-In's GoogleSignInOptions (play-services-auth cannot be had here).
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions private constructor() {
    companion object {
        /**
         * Only this constant; the library also has a Builder.
         */
        @JvmField
        val DEFAULT_GAMES_SIGN_IN = GoogleSignInOptions()
    }
}
