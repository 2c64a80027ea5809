package app.supervise.api

import app.http.ErrorCodes
import app.http.HttpClient
import app.http.ResponseListener
import com.fenvavex.psychologist.login.bean.HomePageImgDataBean
import com.fenvavex.psychologist.login.bean.UserInfoBean
import com.fenvavex.psychologist.network.gson.JsonUtils
import com.lzy.okgo.model.HttpParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.apiServer
import testsupport.awaitMain
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class ApiManagerTest {
    private val server = apiServer
    private val context = RuntimeEnvironment.getApplication()
    private val replies = mutableMapOf<Int, String>()
    private val errors = mutableMapOf<Int, Int>()
    private val listener = object : ResponseListener {
        override fun onSuccess(requestID: Int, response: String) { replies[requestID] = response }
        override fun onError(requestID: Int, errorCode: Int, message: String) { errors[requestID] = errorCode }
    }

    private fun reply(id: Int): String {
        awaitMain("reply $id") { replies.containsKey(id) }
        return replies.remove(id)!!
    }

    @Test
    fun codeLoginReturnsTheUserWithASid() {
        val phone = "13800000101"
        ApiManager.sendVerificationCode(context, phone, "login", listener)
        assertEquals(0, JsonUtils.gsonToResultBean(reply(ApiManager.sendCodeRequestId()), String::class.java).rt)

        ApiManager.register(context, phone, server.accounts.codeSentTo("login", phone), "", listener)
        val user = JsonUtils.gsonToResultBean(reply(ApiManager.userInfoRequestId()), UserInfoBean::class.java)
        assertEquals(0, user.rt)
        assertEquals(phone, user.data!!.cons_phone)
        assertTrue(user.data!!.sid!!.isNotEmpty())
    }

    @Test
    fun wrongCodeReachesTheListenerWithTheServersRtAndDesc() {
        val phone = "13800000102"
        ApiManager.sendVerificationCode(context, phone, "login", listener)
        reply(ApiManager.sendCodeRequestId())
        val wrong = if (server.accounts.codeSentTo("login", phone) == "000000") "111111" else "000000"

        ApiManager.register(context, phone, wrong, "", listener)
        val bean = JsonUtils.gsonToResultBean(reply(ApiManager.userInfoRequestId()), UserInfoBean::class.java)
        assertEquals(1, bean.rt)
        assertEquals("验证码错误", bean.desc)
    }

    @Test
    fun homePageImageLinksToTheServer() {
        ApiManager.requestHomePageImg(context, listener)
        val bean = JsonUtils.gsonToResultBean(reply(ApiManager.homePageImgRequestId()), HomePageImgDataBean::class.java)
        assertTrue(bean.data!!.home_page_img!!.img_link.startsWith(ApiUrls.baseUrl))
    }

    @Test
    fun serverThatIsDownGivesTheNetworkErrorCode() {
        val port = ServerSocket(0).use { it.localPort }
        HttpClient.get(context, 7, "http://127.0.0.1:$port/psyt/basic/homePageImg", HttpParams(), listener)
        awaitMain("error") { errors.containsKey(7) }
        assertEquals(ErrorCodes.NetworkErrorCode.code(), errors[7])
    }
}
