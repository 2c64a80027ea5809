package com.fenvavex.psychologist.growup

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.h5.links.UserInfoHolder
import app.http.ResponseCallback
import app.http.ResponseListener
import app.supervise.api.ApiManager
import com.fenvavex.psychologist.MainActivity
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.login.bean.UserInfoBean
import com.fenvavex.psychologist.network.gson.JsonUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.apiServer
import testsupport.awaitMain
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GrowUpTest {
    private val server = apiServer
    private val app = RuntimeEnvironment.getApplication()

    private fun signIn(phone: String): UserInfoBean {
        var reply: String? = null
        val listener = object : ResponseListener {
            override fun onSuccess(requestID: Int, response: String) { reply = response }
            override fun onError(requestID: Int, errorCode: Int, message: String) {}
        }
        ApiManager.sendVerificationCode(app, phone, "login", listener)
        awaitMain("code") { reply != null }
        reply = null
        ApiManager.register(app, phone, server.accounts.codeSentTo("login", phone), "", listener)
        awaitMain("login") { reply != null }
        return JsonUtils.gsonToResultBean(reply!!, UserInfoBean::class.java).data!!.also { UserInfoHolder.getInstance()?.userInfo = it }
    }

    private fun layOut() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /** Collects through the app's requests, as the case and programme pages do. */
    private fun collect(case: Boolean, id: Int) {
        var done = false
        val callback = object : ResponseCallback {
            override fun onSuccess(requestID: Int, response: String, map: Map<*, *>) { done = true }
            override fun onError(requestID: Int, errorCode: Int, message: String, map: Map<*, *>) {}
        }
        if (case) ApiManager.collectCase(app, id, "1", callback) else ApiManager.collectProgramme(app, id, "1", callback)
        awaitMain("collected") { done }
    }

    @Test
    fun collectedCasesAndProgrammesPageThrough() {
        signIn("13800010001")
        repeat(16) { collect(true, server.growUp.addCase("个案$it").case_id) }
        server.growUp.addCase("未收藏")
        repeat(2) { collect(false, server.growUp.addProgramme("方案$it").inte_id) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_growup).performClick()

        val cases = main.findViewById<RecyclerView>(R.id.rv_my_case_list)
        awaitMain("page 1") { layOut(); cases.adapter!!.itemCount == 15 }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.srl_my_case_list).visibility)
        assertTrue(main.findViewById<SmartRefreshLayout>(R.id.srl_my_case_list).autoLoadMore())
        awaitMain("page 2") { layOut(); cases.adapter!!.itemCount == 16 }
        layOut()
        assertFalse("no more pages", main.findViewById<SmartRefreshLayout>(R.id.srl_my_case_list).autoLoadMore())
        assertEquals("个案15", cases.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_name).text.toString())

        main.findViewById<View>(R.id.tv_my_programmes).performClick()
        awaitMain("programmes") { layOut(); main.findViewById<RecyclerView>(R.id.rv_my_intervention_program_list)?.adapter?.itemCount == 2 }
        assertFalse("one short page", main.findViewById<SmartRefreshLayout>(R.id.srl_my_intervention_program_list).autoLoadMore())
    }
}
