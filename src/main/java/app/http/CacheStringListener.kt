package app.http

/**
 * ResponseListener for cached requests: onCacheSuccess brings the cached body, onSuccess the
 * network one.
 */
interface CacheStringListener {
    /**
     * onStart and onFinish have empty defaults; only the three result methods must be implemented.
     */
    fun onStart(requestID: Int) {}

    fun onCacheSuccess(requestID: Int, response: String)

    fun onSuccess(requestID: Int, response: String)

    fun onFinish(requestID: Int) {}

    fun onError(requestID: Int, errorCode: Int, message: String)
}
