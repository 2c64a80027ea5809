package app.http

/**
 * Receives the events of one GET or POST started through HttpClient, tagged with its request id.
 */
interface ResponseListener {
    /**
     * onStart and onFinish have empty defaults, so they are optional.
     */
    fun onStart(requestID: Int) {}

    fun onSuccess(requestID: Int, response: String)

    fun onFinish(requestID: Int) {}

    fun onError(requestID: Int, errorCode: Int, message: String)
}
