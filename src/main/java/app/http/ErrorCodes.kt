package app.http

/**
 * Error codes handed to the listeners beside the server's own rt values.
 */
enum class ErrorCodes(private val value: Int) {
    /** The request did not reach the server or got no usable answer. */
    NetworkErrorCode(-1);

    /**
     * The number passed as errorCode, for example -1 for NetworkErrorCode.
     */
    fun code(): Int = value
}
