/*
 * Implemented by whoever starts a ZipFileDownloader; percentages arrive from 1 up to 99.
 */
package com.sylanix.apps.classic.snakes.utils

interface ZipFileDownloaderListener {
    fun zipFileDownloading(percentage: Int)
    fun zipFileDownloadCompleted()
    fun zipFileFailed()
}
