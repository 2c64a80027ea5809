package com.fenvavex.psychologist.growup

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.h5.links.UserInfoHolder
import app.http.ResponseListener
import app.supervise.api.ApiManager
import com.fenvavex.psychologist.MainActivity
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.login.bean.UserInfoBean
import com.fenvavex.psychologist.network.gson.JsonUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

    /** Waits for the rows, then pulls up for the next page; false when the layout has no more to load. */
    private fun loadMore(main: MainActivity, srl: Int, rv: Int, rows: Int): Boolean {
        awaitMain("$rows rows") { main.findViewById<RecyclerView>(rv).adapter!!.itemCount == rows }
        val layout = main.findViewById<SmartRefreshLayout>(srl)
        if (!layout.autoLoadMore()) return false
        // The layouts hold no footer, so the pull is ended in the loading state the footer would reach.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        SmartRefreshLayout::class.java.getDeclaredMethod("setStateLoading", Boolean::class.javaPrimitiveType)
            .apply { isAccessible = true }.invoke(layout, true)
        return true
    }

    @Test
    fun collectedCasesAndProgrammesPageThrough() {
        val user = signIn("13800010001")
        repeat(16) { server.growUp.collectCase(user.cons_id!!, server.growUp.addCase("个案$it").case_id) }
        server.growUp.addCase("未收藏")
        repeat(2) { server.growUp.collectProgramme(user.cons_id!!, server.growUp.addProgramme("方案$it").inte_id) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_growup).performClick()

        assertEquals(true, loadMore(main, R.id.srl_my_case_list, R.id.rv_my_case_list, 15))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.srl_my_case_list).visibility)
        assertFalse(loadMore(main, R.id.srl_my_case_list, R.id.rv_my_case_list, 16))

        main.findViewById<View>(R.id.tv_my_programmes).performClick()
        assertFalse(loadMore(main, R.id.srl_my_intervention_program_list, R.id.rv_my_intervention_program_list, 2))
    }
}
