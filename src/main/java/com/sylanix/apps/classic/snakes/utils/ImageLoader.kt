/*
 * Caches one TextureRegion per picture, making a linearly filtered Texture the first time a name
 * is asked for and returning the same region object on every later call, which is why callers can
 * compare regions by identity. Textures need a GL context, so skin runs on the render thread.
 * dispose frees every texture at once; MainGame calls it when a game is created and when it is
 * disposed.
 */
package com.sylanix.apps.classic.snakes.utils

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureRegion

/**
 * Loads each picture once. Themed pictures come from the current theme: theme 0 ships in the
 * assets (skin0/), themes 1-5 are the packs downloaded to local storage (data/skin<N>/). The
 * others are the common art (common/).
 */
object ImageLoader {
    /** Set by MainGame when it is created. */
    var themeIndex = 0

    private val regions = HashMap<String, TextureRegion>()

    fun skin(name: String, themed: Boolean): TextureRegion {
        // Themed and common pictures of one name get separate entries, for example "theme/panel"
        // and "common/panel".
        val key = (if (themed) "theme/" else "common/") + name
        return regions.getOrPut(key) {
            val texture = Texture(file(name, themed))
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
            TextureRegion(texture)
        }
    }

    private fun file(name: String, themed: Boolean): FileHandle = when {
        !themed -> Gdx.files.internal("common/$name.png")
        // Example: themeIndex 3 and name "panel" read data/skin3/panel.png from local storage;
        // theme 0 reads skin0/panel.png from the assets.
        themeIndex == 0 -> Gdx.files.internal("skin0/$name.png")
        else -> Gdx.files.local("data/skin$themeIndex/$name.png")
    }

    /** Frees every loaded texture, so the next game loads its own theme's art. */
    fun dispose() {
        // Each region owns its texture alone, because skin builds a new Texture for each key.
        for (region in regions.values) region.texture.dispose()
        regions.clear()
    }
}
