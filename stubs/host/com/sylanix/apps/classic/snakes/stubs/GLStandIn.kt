// Stand-in for the phone's GPU under Robolectric: a GL20 whose status queries answer success and
// whose drawing calls do nothing, so MainGame can create and render without a GL surface.
package com.sylanix.apps.classic.snakes.stubs

import com.badlogic.gdx.graphics.GL20
import java.lang.reflect.Proxy
import java.nio.IntBuffer

object GLStandIn {

    fun create(): GL20 = Proxy.newProxyInstance(GL20::class.java.classLoader, arrayOf(GL20::class.java)) { _, method, args ->
        when (method.name) {
            "glGetShaderiv", "glGetProgramiv" -> {
                if (args[1] == GL20.GL_COMPILE_STATUS || args[1] == GL20.GL_LINK_STATUS) (args[2] as IntBuffer).put(0, 1)
                null
            }
            "glGetError" -> GL20.GL_NO_ERROR
            "glCheckFramebufferStatus" -> GL20.GL_FRAMEBUFFER_COMPLETE
            else -> when (method.returnType) {
                // Int calls answer 1: glGenTexture and glCreateShader repeat one name, unlike GL's
                // distinct names.
                Int::class.javaPrimitiveType -> 1
                Boolean::class.javaPrimitiveType -> false
                String::class.java -> ""
                else -> null
            }
        }
    } as GL20
}
