/*
 * Drives HttpClient against a real HttpServer bound to loopback, created for each test instance.
 * The /echo route returns the raw query, /missing answers 404, and /upload echoes the Content-Type
 * header and the request body. Listener callbacks append strings to events, with a tag added when
 * a callback arrives off the main looper. awaitEvent polls until an event with the given prefix
 * appears, idling the paused main looper on each pass. Each test then compares the whole ordered
 * event list, so a missing, extra, reordered or off-main callback fails it.
 */
package app.http

import android.os.Looper
import com.lzy.okgo.model.HttpParams
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class HttpClientTest {
    private val context = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()
    /**
     * Port 0 lets the OS choose a free port, which url() reads back. The cached thread pool lets
     * the server answer while the test thread sleeps inside awaitEvent.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/echo") { reply(it, 200, it.requestURI.rawQuery) }
        createContext("/missing") { reply(it, 404, "no") }
        createContext("/upload") { reply(it, 200, it.requestHeaders.getFirst("Content-Type") + "\n" + String(it.requestBody.readBytes())) }
        executor = Executors.newCachedThreadPool()
        start()
    }

    private fun reply(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        // The declared length must equal the number of bytes written, because a positive length
        // fixes Content-Length for the response.
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /** Records an event, marking whether it came on the main thread. */
    private fun record(event: String) {
        // Every expected string in the tests has no suffix, so a callback delivered on a
        // background thread fails the comparison.
        events += event + if (Looper.myLooper() == Looper.getMainLooper()) "" else " (off main)"
    }

    private fun awaitEvent(prefix: String) {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            // Under Robolectric the main looper does not run by itself. Idling it runs the
            // callbacks the client posted there, which is why record then sees the main looper.
            shadowOf(Looper.getMainLooper()).idle()
            if (events.any { it.startsWith(prefix) }) return
            Thread.sleep(20)
        }
        // If the 10-second deadline passes, the error message lists every event seen so far.
        throw AssertionError("no $prefix in $events")
    }

    private val listener = object : ResponseListener {
        override fun onStart(requestID: Int) = record("start $requestID")
        override fun onSuccess(requestID: Int, response: String) = record("success $requestID $response")
        override fun onFinish(requestID: Int) = record("finish $requestID")
        override fun onError(requestID: Int, errorCode: Int, message: String) = record("error $requestID $errorCode")
    }

    @After
    fun stop() {
        server.stop(0)
    }

    @Test
    fun getSendsParamsInQueryAndCallsBackOnMainThread() {
        // The space in "a b" is sent as %20, and parameters keep their insertion order, so the
        // server must see q=a%20b&page=2.
        HttpClient.get(context, 1, url("/echo"), HttpParams().apply { put("q", "a b"); put("page", 2) }, listener)
        awaitEvent("finish")
        assertEquals(listOf("start 1", "success 1 q=a%20b&page=2", "finish 1"), events)
    }

    @Test
    fun non200AnswerGoesToOnErrorWithNetworkErrorCode() {
        HttpClient.get(context, 2, url("/missing"), HttpParams(), listener)
        awaitEvent("finish")
        // A 404 never reaches onSuccess. onError receives NetworkErrorCode, and onFinish still
        // follows it.
        assertEquals(listOf("start 2", "error 2 ${ErrorCodes.NetworkErrorCode.code()}", "finish 2"), events)
    }

    @Test
    fun postUploadSendsMultipartAndReportsProgress() {
        val file = File.createTempFile("note", ".txt").apply { writeText("x".repeat(50_000)) }
        var last = 0f
        HttpClient.postUpload(context, 3, url("/upload"), HttpParams().apply { put("name", "doc"); put("file", file) },
            object : UploadFileCallback {
                override fun onProgress(requestID: Int, currentSize: Long, totalSize: Long, progress: Float, networkSpeed: Long) { last = progress }
                override fun onSuccess(requestID: Int, response: String) = record("success $response")
                override fun onError(requestID: Int, errorCode: Int, message: String) = record("error $message")
            })
        awaitEvent("success")
        // single() also proves that no error was recorded, because both callbacks write into the
        // same list.
        val body = events.single()
        assertTrue(body, body.startsWith("success multipart/form-data; boundary="))
        // The file part must carry the temp file's own name and a text/plain content type.
        assertTrue(body, body.contains("name=\"file\"; filename=\"${file.name}\"") && body.contains("Content-Type: text/plain"))
        // The last progress reported must be exactly 1, meaning the whole body was counted as
        // sent.
        assertEquals(1f, last)
    }
}
