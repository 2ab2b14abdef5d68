// Stand-in for androidx.appcompat's AppCompatDelegate (androidx.appcompat cannot be had here): no
// AppCompat theme exists here, so the app-wide night mode has nothing to follow and is dropped.
package androidx.appcompat.app

abstract class AppCompatDelegate {
    companion object {
        const val MODE_NIGHT_NO = 1

        /**
         * Does nothing; AppCompat stores the mode and recreates active activities.
         */
        @JvmStatic
        fun setDefaultNightMode(mode: Int) {}
    }
}
