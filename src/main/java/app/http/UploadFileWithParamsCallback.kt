package app.http

/**
 * UploadFileCallback with the caller's map handed back on every event.
 */
interface UploadFileWithParamsCallback {
    /**
     * Progress events carry no map; only the final events hand it back.
     */
    fun onProgress(requestID: Int, currentSize: Long, totalSize: Long, progress: Float, networkSpeed: Long)

    fun onSuccess(requestID: Int, response: String, map: Map<*, *>)

    fun onError(requestID: Int, errorCode: Int, message: String, map: Map<*, *>)
}
