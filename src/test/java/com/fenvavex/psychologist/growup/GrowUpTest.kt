/*
 * Drives the grow-up tab's lists of collected cases and programmes, the group search, and the
 * open-supervision list against the shared API server. It checks paging, joining with and without
 * a password, and the stored search keywords. Fixtures come from server.growUp and server.groups,
 * or from ApiManager requests whose callbacks set a flag that awaitMain waits on. layOut idles the
 * main looper between checks so that posted binding and loading run before rows are read.
 */
package com.fenvavex.psychologist.growup

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.h5.links.UserInfoHolder
import app.http.ResponseCallback
import app.http.ResponseListener
import app.supervise.api.ApiManager
import com.fenvavex.psychologist.MainActivity
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.growup.ui.SearchActivity
import com.fenvavex.psychologist.growup.ui.SupervisorListActivity
import com.fenvavex.psychologist.login.bean.UserInfoBean
import com.google.gson.JsonParser
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.apiServer
import testsupport.awaitMain
import testsupport.offline
import testsupport.refreshEndsOffline
import testsupport.toastIs
import testsupport.signIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GrowUpTest {
    private val server = apiServer
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Idles the main looper for 500 ms so posted layout, binding and load-more work runs before
     * rows are read.
     */
    private fun layOut() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /** Collects through the app's requests, as the case and programme pages do. */
    private fun collect(case: Boolean, id: Int) {
        // Only onSuccess sets done, so the wait ends only when the collect request succeeds.
        var done = false
        val callback = object : ResponseCallback {
            override fun onSuccess(requestID: Int, response: String, map: Map<*, *>) { done = true }
            override fun onError(requestID: Int, errorCode: Int, message: String, map: Map<*, *>) {}
        }
        // The case flag picks between the case and programme requests. The third argument is "1"
        // in both.
        if (case) ApiManager.collectCase(app, id, "1", callback) else ApiManager.collectProgramme(app, id, "1", callback)
        awaitMain("collected") { done }
    }

    /**
     * Sixteen collected cases give a full page of 15 plus 1 on page 2. The case that was added but
     * never collected must not appear. Rows come newest first, so the last one added, 个案15, heads
     * the list. Two programmes fit in one short page, so no load-more starts.
     */
    @Test
    fun collectedCasesAndProgrammesPageThrough() {
        signIn("13800010001")
        repeat(16) { collect(true, server.growUp.addCase("个案$it").case_id) }
        server.growUp.addCase("未收藏")
        repeat(2) { collect(false, server.growUp.addProgramme("方案$it").inte_id) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_growup).performClick()
        main.findViewById<View>(R.id.tv_my_cases).performClick()

        awaitMain("page 1") { layOut(); main.findViewById<RecyclerView>(R.id.rv_my_case_list)?.adapter?.itemCount == 15 }
        val cases = main.findViewById<RecyclerView>(R.id.rv_my_case_list)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.srl_my_case_list).visibility)
        assertTrue(main.findViewById<SmartRefreshLayout>(R.id.srl_my_case_list).autoLoadMore())
        awaitMain("page 2") { layOut(); cases.adapter!!.itemCount == 16 }
        layOut()
        // With 16 of 16 shown, autoLoadMore must return false.
        assertFalse("no more pages", main.findViewById<SmartRefreshLayout>(R.id.srl_my_case_list).autoLoadMore())
        assertEquals("个案15", cases.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_name).text.toString())
        refreshEndsOffline(main.findViewById(R.id.srl_my_case_list))

        main.findViewById<View>(R.id.tv_my_programmes).performClick()
        awaitMain("programmes") { layOut(); main.findViewById<RecyclerView>(R.id.rv_my_intervention_program_list)?.adapter?.itemCount == 2 }
        assertFalse("one short page", main.findViewById<SmartRefreshLayout>(R.id.srl_my_intervention_program_list).autoLoadMore())
        refreshEndsOffline(main.findViewById(R.id.srl_my_intervention_program_list))
    }

    /** The signed-in user creates a group with a supervision not started yet; a password makes it "密码加入". */
    private fun openSupervision(name: String, password: String?) {
        var reply: String? = null
        ApiManager.createGroup(app, name, "qr.png", object : ResponseListener {
            override fun onSuccess(requestID: Int, response: String) { reply = response }
            override fun onError(requestID: Int, errorCode: Int, message: String) {}
        })
        awaitMain("group") { reply != null }
        // Reads group_id from the data object of the createGroup reply. A null password leaves the
        // supervision open to join with a single tap.
        val groupId = JsonParser.parseString(reply).asJsonObject["data"].asJsonObject["group_id"].asInt
        server.groups.createSupervision(groupId, "2030-01-01 10:00", password, 10, 1)
    }

    /**
     * The join tip of a row. Its text shows the row's join state, and it is what gets clicked to
     * join.
     */
    private fun RecyclerView.tip(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.tv_add_tip)

    /**
     * A second user searches by part of the group name. The wrong password 0000 must be refused
     * and 1234 accepted, after which the tip shows the joined state.
     */
    @Test
    fun searchFindsGroupsByKeywordAndJoinsWithTheirPassword() {
        signIn("13800010002")
        openSupervision("搜索密码组", "1234")
        signIn("13800010003")
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        search.findViewById<EditText>(R.id.edt_keyword).setText("搜索密码")
        search.findViewById<View>(R.id.tv_search).performClick()
        val rows = search.findViewById<RecyclerView>(R.id.rv_search_result)
        awaitMain("found") { layOut(); rows.adapter!!.itemCount == 1 }
        assertEquals("密码加入", rows.tip(0).text.toString())

        for (password in listOf("0000", "1234")) {
            rows.tip(0).performClick()
            ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edt_password).setText(password)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_join).performClick()
            toastIs(if (password == "0000") "密码错误" else "加入成功")
        }
        layOut()
        assertEquals("已加入", rows.tip(0).text.toString())
    }

    /**
     * Sixteen open groups give the list more than one page. Three searches for the shared name
     * come first, so that name shows as the first keyword chip, which must start an activity
     * carrying it as the keyword extra.
     */
    @Test
    fun supervisorListPagesOpenSupervisionsShowsKeywordsAndJoins() {
        signIn("13800010004")
        repeat(16) { openSupervision("列表组$it", null) }
        repeat(3) {
            var done = false
            ApiManager.requestSearch(app, "列表组", object : ResponseListener {
                override fun onSuccess(requestID: Int, response: String) { done = true }
                override fun onError(requestID: Int, errorCode: Int, message: String) {}
            })
            awaitMain("search") { done }
        }
        val user = signIn("13800010005")
        val list = Robolectric.buildActivity(SupervisorListActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.rv_supervisor_list)
        awaitMain("page 1") { layOut(); rows.adapter!!.itemCount == 15 }
        assertEquals("列表组15", rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_name).text.toString())
        // Offline, a load-more ends (and leaves the list scrolled by the footer).
        offline {
            assertTrue(list.findViewById<SmartRefreshLayout>(R.id.srl_supervisor_list).autoLoadMore())
            awaitMain("offline") { layOut(); list.findViewById<SmartRefreshLayout>(R.id.srl_supervisor_list).state == RefreshState.None }
        }
        // Scrolling back to the top undoes the footer offset left by the offline load-more, so row
        // 0 can be read later.
        rows.scrollToPosition(0)
        // Other tests open supervisions on the same server: page on until the layout has no more.
        val refresh = list.findViewById<SmartRefreshLayout>(R.id.srl_supervisor_list)
        // A load-more refused for a session that expired meanwhile ends; signed in again, paging goes on.
        UserInfoHolder.getInstance()?.userInfo = UserInfoBean(sid = "expired", cons_id = 0)
        assertTrue(refresh.autoLoadMore())
        awaitMain("refused") { layOut(); ShadowToast.getTextOfLatestToast() == "登录已失效，请重新登录" && refresh.state == RefreshState.None }
        UserInfoHolder.getInstance()?.userInfo = user
        // autoLoadMore returns false once there are no more pages, so this pages to the end
        // however many groups other tests added. Each pass waits until loading stops.
        while (refresh.autoLoadMore()) {
            layOut()
            awaitMain("next page") { layOut(); !refresh.isLoading }
        }
        // The check is at least 16 because the shared server may hold more open supervisions than
        // these 16.
        assertTrue(rows.adapter!!.itemCount >= 16)

        // A group without a password joins on a single tap, with no dialog.
        rows.tip(0).performClick()
        toastIs("加入成功")
        layOut()
        assertEquals("已加入", rows.tip(0).text.toString())

        val keyword = list.findViewById<LinearLayout>(R.id.ll_keywords).getChildAt(0) as TextView
        assertEquals("列表组", keyword.text.toString())
        keyword.performClick()
        assertEquals("列表组", shadowOf(list).nextStartedActivity.getStringExtra("keyword"))
    }
}
