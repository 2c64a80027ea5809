package testsupport

import android.app.Activity
import android.os.Looper
import android.view.View
import app.h5.links.UserInfoHolder
import app.http.ResponseListener
import app.supervise.api.ApiManager
import com.fenvavex.psychologist.login.bean.UserInfoBean
import com.fenvavex.psychologist.network.gson.JsonUtils
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import psyt.server.ApiServer
import java.io.IOException
import java.time.Duration

/** The API server stand-in; started before ApiUrls is first read, so the app talks to it. */
val apiServer: ApiServer = ApiServer.startOnce()

/** Runs the main looper until done() holds: HTTP callbacks come from other threads. */
fun awaitMain(what: String, done: () -> Boolean) {
    // Ten seconds of wall time; a callback that has not come by then fails the test under the
    // given name instead of hanging it.
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
        // Runs the tasks that other threads have posted to the main looper so far. done() is
        // checked only after they have run.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // Gives the HTTP threads time to post more work without spinning.
        Thread.sleep(20)
    }
    throw AssertionError("timed out waiting for $what")
}

/** Waits until the latest toast says text. */
fun toastIs(text: String) = awaitMain("toast $text") { ShadowToast.getTextOfLatestToast() == text }

/** Measures and lays out the activity's window at 1080 x 1920, so its lists bind their rows. */
fun Activity.layOut() {
    val root = window.decorView
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 1080, 1920)
}

/** Signs phone in through the app's own requests (code from the server) and stores the user. */
fun signIn(phone: String): UserInfoBean {
    val app = RuntimeEnvironment.getApplication()
    val replies = mutableMapOf<Int, String>()
    val listener = object : ResponseListener {
        override fun onSuccess(requestID: Int, response: String) { replies[requestID] = response }
        override fun onError(requestID: Int, errorCode: Int, message: String) {}
    }
    ApiManager.sendVerificationCode(app, phone, "login", listener)
    // The code request must be answered before the login, because only then can the server tell
    // which code was sent to phone.
    awaitMain("sms") { replies.containsKey(ApiManager.sendCodeRequestId()) }
    ApiManager.register(app, phone, apiServer.accounts.codeSentTo("login", phone), "", listener)
    awaitMain("login") { replies.containsKey(ApiManager.userInfoRequestId()) }
    // The !! fails the test when the login answer carries no user data.
    val user = JsonUtils.gsonToResultBean(replies[ApiManager.userInfoRequestId()], UserInfoBean::class.java).data!!
    UserInfoHolder.getInstance()?.userInfo = user
    return user
}

/** Runs block with every request failing as if the phone were offline. */
fun offline(block: () -> Unit) {
    val online = OkGo.getInstance().okHttpClient
    // This interceptor always throws, so every call fails with an IOException. The finally puts
    // the old client back even when block fails an assertion.
    OkGo.getInstance().setOkHttpClient(online.newBuilder().addInterceptor { throw IOException("offline") }.build())
    try { block() } finally { OkGo.getInstance().setOkHttpClient(online) }
}

/** Offline, a pull-to-refresh of refresh ends. */
fun refreshEndsOffline(refresh: SmartRefreshLayout) = offline {
    // idleFor also moves the looper clock 500 ms ahead, so timed steps of the layout can finish
    // before its state is checked.
    val settled = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); refresh.state == RefreshState.None }
    awaitMain("idle", settled)
    // The layout is first left to reach None, so this call starts a new refresh rather than
    // meeting one still running.
    assertTrue(refresh.autoRefresh())
    awaitMain("offline", settled)
}
