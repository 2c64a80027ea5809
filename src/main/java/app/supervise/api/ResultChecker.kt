package app.supervise.api

import android.content.Context

/**
 * Reads the rt of a server reply.
 */
object ResultChecker {
    /** rt of a reply that did what was asked. */
    const val SUCCESS = 0

    /** True when rt is SUCCESS; otherwise the caller shows the reply's desc. */
    fun checkResult(context: Context, rt: Int): Boolean {
        return rt == SUCCESS
    }
}
