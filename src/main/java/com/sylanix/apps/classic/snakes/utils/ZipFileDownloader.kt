/*
 * execute starts a new thread that runs download, then unzip when asked, then posts the outcome to
 * the UI thread. Any exception from either step is caught in one place: the zip is deleted and
 * zipFileFailed is posted, so the listener gets exactly one of completed or failed. progress runs
 * on the worker thread inside the read loop and keeps the only mutable state, the last percentage
 * posted. The folder and file paths are fixed by the constructor, and the URL alone is given to
 * execute.
 */
package com.sylanix.apps.classic.snakes.utils

import android.app.Activity
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipFile

/**
 * Downloads a file on a background thread into <filesDir>/<folder>/<fileName>. With unzip set, the
 * zip is extracted into the same folder and then deleted. The listener is always called on the UI
 * thread: each whole percentage up to 99 once, then completed or failed.
 */
class ZipFileDownloader(
    private val activity: Activity,
    private val fileName: String,
    private val folder: String,
    private val expectedSize: Int,
    private val listener: ZipFileDownloaderListener,
    private val unzip: Boolean
) {

    /**
     * Only the worker thread changes this and it only grows, so a repeated or lower percentage
     * posts nothing.
     */
    private var reported = 0

    fun execute(url: String) {
        Thread {
            val dir = File(activity.filesDir, folder)
            val zip = File(dir, fileName)
            try {
                download(url, dir, zip)
                if (unzip) {
                    unzip(zip, dir)
                    // If unzip throws, the catch deletes the zip as well; files already written
                    // before the failure stay in the folder.
                    zip.delete()
                }
                activity.runOnUiThread { listener.zipFileDownloadCompleted() }
            } catch (e: Exception) {
                e.printStackTrace()
                zip.delete()
                activity.runOnUiThread { listener.zipFileFailed() }
            }
        }.start()
    }

    private fun download(url: String, dir: File, zip: File) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            // Any status other than 200 becomes an IOException, so no file is written and execute
            // posts failure.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("HTTP ${connection.responseCode} for $url")
            }
            // Without a length from the server the expected size stands in. Progress stops at 99:
            // 100 comes with completion, once the pack is unzipped and usable.
            val length = connection.contentLengthLong.takeIf { it > 0 } ?: expectedSize.toLong()
            // The folder is made only once the server has answered 200.
            dir.mkdirs()
            var received = 0L
            connection.inputStream.use { input ->
                zip.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var count = input.read(buffer)
                    while (count >= 0) {
                        output.write(buffer, 0, count)
                        received += count
                        // Example: with a length of 200,000 bytes, 50,000 received gives 25 and
                        // posts 1 through 25; more bytes than the length still cap at 99.
                        progress(minOf(99L, received * 100 / length).toInt())
                        count = input.read(buffer)
                    }
                }
            }
        } finally {
            // Runs after the streams are closed by use, and also when the status check throws.
            connection.disconnect()
        }
    }

    /**
     * Reports every whole percentage above the last one reported, up to percentage.
     */
    private fun progress(percentage: Int) {
        while (reported < percentage) {
            // Captured into a val so each posted lambda shows its own number, not whatever
            // reported holds when the UI thread runs it.
            val value = ++reported
            activity.runOnUiThread { listener.zipFileDownloading(value) }
        }
    }

    /**
     * ZipFile reads the zip's central directory first, so a cut-off or non-zip file is refused
     * before anything is extracted.
     */
    private fun unzip(zip: File, dir: File) {
        // use closes the ZipFile even when an entry fails partway.
        ZipFile(zip).use { file ->
            for (entry in file.entries()) {
                val target = File(dir, entry.name)
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    // Parent folders are made for each file, since a file entry may come before
                    // its folder entry or with none at all.
                    target.parentFile?.mkdirs()
                    file.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
                }
            }
        }
    }
}
