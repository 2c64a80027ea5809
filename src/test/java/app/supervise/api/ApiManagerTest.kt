/*
 * Checks that a GET sent to a port with nothing listening reaches onError with NetworkErrorCode.
 * The listener records each request id with the error code it received, and awaitMain waits until
 * request 7 shows up in that map.
 */
package app.supervise.api

import app.http.ErrorCodes
import app.http.HttpClient
import app.http.ResponseListener
import com.lzy.okgo.model.HttpParams
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.awaitMain
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class ApiManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val errors = mutableMapOf<Int, Int>()
    private val listener = object : ResponseListener {
        override fun onSuccess(requestID: Int, response: String) {}
        override fun onError(requestID: Int, errorCode: Int, message: String) { errors[requestID] = errorCode }
    }

    @Test
    fun serverThatIsDownGivesTheNetworkErrorCode() {
        // Binding to port 0 and closing at once yields a port that is very likely free, so the
        // connection attempt is refused.
        val port = ServerSocket(0).use { it.localPort }
        HttpClient.get(context, 7, "http://127.0.0.1:$port/psyt/basic/homePageImg", HttpParams(), listener)
        awaitMain("error") { errors.containsKey(7) }
        assertEquals(ErrorCodes.NetworkErrorCode.code(), errors[7])
    }
}
