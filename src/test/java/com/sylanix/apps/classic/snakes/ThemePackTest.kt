/*
 * Robolectric tests of theme-pack downloads from the settings dialog, each against a local
 * ThemeServer whose base URL is passed through the theme.server.url property. A test opens the
 * dialog through TestGame, presses a pack's thumbnail and polls that pack's title label while the
 * download thread runs, idling the main looper so the progress it posts reaches the label. It then
 * checks the files left under filesDir/data, the game's themeIndex and the file ImageLoader took
 * the panel skin from. @After stops the server and clears the property.
 */
package com.sylanix.apps.classic.snakes

import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.badlogic.gdx.Files
import com.badlogic.gdx.graphics.glutils.FileTextureData
import com.sylanix.apps.classic.snakes.utils.ImageLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ThemePackTest {
    /**
     * One server per test instance on a free port; JUnit makes a new instance for each test
     * method.
     */
    private val server = ThemeServer()

    @After
    fun stopServer() {
        server.stop()
        // Cleared so a later TestGame in the same JVM does not point at a server that has stopped.
        System.clearProperty("theme.server.url")
    }

    /** The settings dialog opened with its key on Home, downloads pointed at the stand-in server. */
    private fun settingsOpen(): TestGame {
        System.setProperty("theme.server.url", server.url)
        // home waits for the Home menu; one tap on Settings then opens the dialog.
        return TestGame().apply { home(); tap(KeyType.Settings) }
    }

    /**
     * Finds a dialog view by its resource id name; the !! throws when the settings dialog is not
     * open.
     */
    private fun TestGame.view(name: String) = activity.settingsDialog!!.findViewById<View>(
        activity.resources.getIdentifier(name, "id", activity.packageName))

    /** Pack n (0..5) is the dialog's (n + 1)th thumbnail and title. */
    private fun TestGame.pressPack(n: Int) = view("img_pack${n + 1}_thumbnail").performClick()

    private fun TestGame.label(n: Int) = view("txt_pack${n + 1}_title") as TextView

    /**
     * Null when no alert dialog has been shown yet.
     */
    private fun alertTitle() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title.toString() }

    /** Downloads run on their own thread: let it work and run what it posts to the UI thread. */
    private fun waitFor(done: () -> Boolean) {
        var tries = 0
        // Gives up after 500 tries of 10 ms, about 5 s, and the assertTrue then fails.
        while (!done() && tries++ < 500) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(done())
    }

    private fun assertPackArt(n: Int) {
        // The panel's backing file shows where the art came from: a Local file under data/skin<n>
        // is the downloaded pack's copy.
        val file = (ImageLoader.skin("panel", true).texture.textureData as FileTextureData).fileHandle
        assertEquals(Files.FileType.Local, file.type())
        assertEquals("data/skin$n/panel.png", file.path())
    }

    @Test
    fun packDownloadsShowsProgressAppliesAndSurvivesRestart() {
        val t = settingsOpen()
        // Pack 2 is the dialog's third title.
        val label = t.label(2)
        val seen = ArrayList<String>()
        // Records every text the label takes, so the whole run of progress steps can be compared.
        label.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) { seen.add(s.toString()) }
        })

        t.pressPack(2)
        waitFor { label.text.toString() == "REBOOT" }  // with a watcher the text is an Editable
        // Each step from 0% to 99% shows once and in order before REBOOT; 100% never shows.
        assertEquals((0..99).map { "$it%" } + "REBOOT", seen)
        val data = File(t.activity.filesDir, "data")
        // Only the pack's folder is left under data, with no zip beside it.
        assertEquals(listOf("skin2"), data.list()!!.toList())
        // Downloading alone does not switch the theme.
        assertEquals(0, t.game.themeIndex)

        // Pressed again, the saved pack applies without a download: the game is rebuilt with it.
        t.pressPack(2)
        // restart re-creates whatever MainGame the activity now holds, so themeIndex is read from
        // the rebuilt game.
        t.restart()
        assertEquals(2, t.game.themeIndex)
        assertPackArt(2)
        assertEquals(listOf("skin2"), data.list()!!.toList())

        // The choice is kept: a new start comes up with theme 2 and its art.
        val again = TestGame()
        // A fresh activity in the same test reads the saved choice.
        assertEquals(2, again.game.themeIndex)
        assertPackArt(2)
    }

    @Test
    fun oneDownloadAtATimeAndFailedOnesLeaveNothingAndMayBeRetried() {
        val t = settingsOpen()
        val label = t.label(4)
        val pack = File(t.activity.filesDir, "data/skin4")
        // A missing file; a second press while it runs only gets a message.
        System.setProperty("theme.server.url", server.url.replace("classic_nokia", "missing"))
        t.pressPack(4)
        // 0% is shown as soon as performClick returns, before the looper is idled.
        assertEquals("0%", label.text)
        t.pressPack(5)
        assertEquals("Download in Progress", alertTitle())
        // Pack 5's title keeps DOWNLOAD, so the refused press started nothing.
        assertEquals("DOWNLOAD", t.label(5).text)
        // LaunchActivity passes -1 on failure and the dialog shows it as a percentage.
        waitFor { label.text == "-1%" }
        assertEquals("Download Failed", alertTitle())
        // A failed download leaves no skin4 folder.
        assertFalse(pack.exists())

        // A pack cut off midway is refused before anything is unzipped.
        val dir = java.nio.file.Files.createTempDirectory("packs").toFile()
        // Only the first 20000 bytes of the pack are served, so the zip is incomplete.
        File(dir, "skin4.zip").writeBytes(File("stubs/host/themes/skin4.zip").readBytes().copyOf(20000))
        // A second server on its own free port, serving the cut file from the temporary folder.
        val broken = ThemeServer(0, dir)
        System.setProperty("theme.server.url", broken.url)
        t.pressPack(4)
        waitFor { label.text == "-1%" }
        broken.stop()
        assertFalse(pack.exists())

        System.setProperty("theme.server.url", server.url)
        // With the working base URL the same pack now downloads; the two failures left nothing
        // that blocks it.
        t.pressPack(4)
        waitFor { label.text == "REBOOT" }
        assertTrue(File(pack, "button1Glow.png").isFile)
    }
}
