// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth cannot be had here): the
// signed-in player's id.
package com.google.android.gms.auth.api.signin

/**
 * Only the id; the library's account also has email and name.
 */
class GoogleSignInAccount(val id: String)
