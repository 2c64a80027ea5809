package app.http

/**
 * Like ResponseListener, but each event also carries the map the caller handed to the request.
 */
interface ResponseCallback {
    /**
     * onStart and onFinish have empty defaults; only onSuccess and onError must be implemented.
     */
    fun onStart(requestID: Int, map: Map<*, *>) {}

    fun onSuccess(requestID: Int, response: String, map: Map<*, *>)

    fun onFinish(requestID: Int, map: Map<*, *>) {}

    fun onError(requestID: Int, errorCode: Int, message: String, map: Map<*, *>)
}
