package app.http

import java.io.File

/**
 * Events of a download: progress, then the written file or the failure.
 */
interface DownloadFileCallback {
    fun onProgress(requestID: Int, currentSize: Long, totalSize: Long, progress: Float, networkSpeed: Long)

    fun onSuccess(requestID: Int, file: File)

    /**
     * Failures carry only a message, with no error code.
     */
    fun onError(requestID: Int, message: String)
}
