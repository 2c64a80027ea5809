package app.http

/**
 * Events of a multipart upload: progress while the body is sent, then the server's reply or the
 * failure.
 */
interface UploadFileCallback {
    fun onProgress(requestID: Int, currentSize: Long, totalSize: Long, progress: Float, networkSpeed: Long)

    fun onSuccess(requestID: Int, response: String)

    /**
     * Unlike DownloadFileCallback, failures here carry an error code.
     */
    fun onError(requestID: Int, errorCode: Int, message: String)
}
