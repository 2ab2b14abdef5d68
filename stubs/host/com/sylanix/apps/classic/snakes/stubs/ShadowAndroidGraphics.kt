// Stand-in for the phone's GPU under Robolectric: AndroidGraphics.checkGL20() asks EGL natives
// that Robolectric lacks, so this shadow answers that GLES 2.0 is there.
package com.sylanix.apps.classic.snakes.stubs

import com.badlogic.gdx.backends.android.AndroidGraphics
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(AndroidGraphics::class)
class ShadowAndroidGraphics {

    /**
     * Answers true even where GLES 2.0 is absent.
     */
    @Implementation
    protected fun checkGL20(): Boolean = true
}
