package app.supervise.api

import android.content.Context
import app.h5.links.UserInfoHolder
import com.fenvavex.psychologist.login.ui.LoginActivity

/**
 * Reads the rt of a server reply.
 */
object ResultChecker {
    /** rt of a reply that did what was asked. */
    const val SUCCESS = 0

    /** rt of a request whose token names no signed-in user. */
    const val SIGNED_OUT = 2

    /**
     * True when rt is SUCCESS; otherwise the caller shows the reply's desc. SIGNED_OUT while a user
     * is stored also forgets that user and opens the login screen, once for the stale session.
     */
    fun checkResult(context: Context, rt: Int): Boolean {
        // The stored-user check opens the login screen once. Later SIGNED_OUT replies find no user
        // and just return false.
        if (rt == SIGNED_OUT && UserInfoHolder.getInstance()?.userInfo != null) {
            UserInfoHolder.getInstance()?.userInfo = null
            LoginActivity.launch(context)
        }
        return rt == SUCCESS
    }
}
