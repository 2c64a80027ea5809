/*
 * Tests the workbench tab of MainActivity against the fake server. It covers subscriptions
 * filtered by status and loaded page by page, the tools, the service modes, the weekly consulting
 * days, and the page each entry opens. list, settle and row are shortcuts. settle idles the main
 * looper for 500 ms and then calls layOut. row asks the layout manager for the position, then
 * returns the view holder's item view and throws if none is bound. Most waits call layOut or
 * settle inside the awaitMain condition, so every poll runs the layout work that the new adapter
 * data needs.
 */
package com.fenvavex.psychologist.workbench

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.h5.links.WebLinks
import com.fenvavex.psychologist.MainActivity
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.WebViewActivity
import com.fenvavex.psychologist.workbench.ui.MyCardActivity
import com.fenvavex.psychologist.workbench.ui.WorkBenchH5Activity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.apiServer
import testsupport.awaitMain
import testsupport.layOut
import testsupport.offline
import testsupport.signIn
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class WorkbenchFragmentTest {
    private val server = apiServer

    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)

    private fun Activity.settle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); layOut() }

    private fun RecyclerView.row(position: Int): View { layoutManager!!.findViewByPosition(position); return findViewHolderForAdapterPosition(position)!!.itemView }

    @Test
    fun subscriptionsLoadByStatusPageByPage() {
        val user = signIn("13800012001")
        // Twelve subscriptions with the default status, plus one set to status 3. The default list
        // shows the 12 over two pages, 10 and then 2; the status 3 one appears only under
        // tv_sub_status3.
        for (i in 1..12) server.workbench.subscribe(user.cons_id!!, "来访$i", "2030-01-07", "09:00", "10:00", "视频咨询")
        server.workbench.subscribe(user.cons_id!!, "已完成", "2030-01-08", "14:00", "15:00", "面对面").status = 3
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val subs = main.list(R.id.rv_sub_list)
        awaitMain("page 1") { subs.adapter!!.itemCount == 10 }

        val refresh = main.findViewById<SmartRefreshLayout>(R.id.srl_workbench)
        // A load-more that fails offline ends, and the next one asks for the same page.
        offline {
            assertTrue(refresh.autoLoadMore())
            // settle runs inside the condition so that the failed request's reply and the end of
            // the refresh get processed on each poll.
            awaitMain("offline") { main.settle(); ShadowToast.getTextOfLatestToast() == "请求超时，请重试..." && refresh.state == RefreshState.None }
        }
        assertTrue(refresh.autoLoadMore())
        // Twelve is the 10 from before plus 2, which shows that the repeated request asked for
        // page 2 again rather than skipping it.
        awaitMain("page 2") { main.layOut(); subs.adapter!!.itemCount == 12 }
        main.layOut()
        // With every subscription shown, another load-more does not start.
        assertFalse("no more pages", refresh.autoLoadMore())
        // The time text joins the date, the weekday and the start and end hours, with a dash
        // between the hours.
        assertEquals("2030-01-07 周一 09:00-10:00", subs.row(0).findViewById<TextView>(R.id.tv_time).text.toString())

        main.findViewById<View>(R.id.tv_sub_status3).performClick()
        // The status 3 filter returns only the finished subscription. Its row shows the finish
        // mark and hides the add-archives button.
        awaitMain("done") { main.layOut(); subs.adapter!!.itemCount == 1 }
        assertEquals("已完成", subs.row(0).findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals(View.VISIBLE, subs.row(0).findViewById<View>(R.id.iv_finish).visibility)
        assertEquals(View.GONE, subs.row(0).findViewById<View>(R.id.tv_add_archives).visibility)
    }

    @Test
    fun toolsAndRoomShowWhatTheServerHolds() {
        val user = signIn("13800012002")
        server.workbench.addTool(user.cons_id!!, "SCL-90")
        server.workbench.addTool(user.cons_id!!, "抑郁自评量表")
        val mode = server.workbench.addServiceMode(user.cons_id!!, "个体心理咨询（成人）", 50, "300", "视频", "语音", "面对面")
        // Only today's weekday is set as a consulting day.
        server.workbench.setConsultingDays(user.cons_id!!, LocalDate.now().dayOfWeek)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tools = main.findViewById<LinearLayout>(R.id.ll_tools)
        val days = main.list(R.id.rv_service_time)
        // Waits for both lists: two tool views and seven day items, one per weekday.
        awaitMain("tools and room") { main.layOut(); tools.childCount == 2 && days.adapter!!.itemCount == 7 }

        assertEquals(listOf("SCL-90", "抑郁自评量表"), (0 until 2).map { (tools.getChildAt(it) as TextView).text.toString() })
        val service = main.list(R.id.rv_service_mode).row(0)
        // The 10-character service name is shown as its first 8 characters followed by three dots.
        assertEquals("个体心理咨询（成...", service.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("50分钟", service.findViewById<TextView>(R.id.tv_time_length).text.toString())
        // The price string is shown after a currency sign and a space. The three modes given to
        // addServiceMode become three items in the inner list.
        assertEquals("¥ 300", service.findViewById<TextView>(R.id.tv_price).text.toString())
        assertEquals(3, service.findViewById<RecyclerView>(R.id.rv_type_list).adapter!!.itemCount)
        // Refreshed without modes, the rebound row shows none of the earlier ones.
        mode.server_name = "团体咨询"
        // Changing the same server object means the refresh returns the renamed mode with no modes
        // list.
        mode.cons_mode = null
        assertTrue(main.findViewById<SmartRefreshLayout>(R.id.srl_workbench).autoRefresh())
        val row = { main.list(R.id.rv_service_mode).row(0) }
        awaitMain("refreshed") { main.settle(); row().findViewById<TextView>(R.id.tv_name).text.toString() == "团体咨询" }
        // ?: 0 counts an inner list with no adapter as empty.
        assertEquals(0, row().findViewById<RecyclerView>(R.id.rv_type_list).adapter?.itemCount ?: 0)
        // Today is a consulting day; tomorrow is not.
        val weekColour = { i: Int -> days.row(i).findViewById<TextView>(R.id.tv_week).currentTextColor }
        // Row 0 is today, drawn in white because today is a consulting day. Row 1 keeps the
        // color_003460 colour.
        assertEquals(android.graphics.Color.WHITE, weekColour(0))
        assertEquals(main.getColor(R.color.color_003460), weekColour(1))
        // Row 0's day number is today's day of the month, so the list starts from the current
        // date.
        assertEquals(LocalDate.now().dayOfMonth.toString(), days.row(0).findViewById<TextView>(R.id.tv_day).text.toString())
    }

    @Test
    fun everyWorkbenchEntryOpensItsPage() {
        val user = signIn("13800012003")
        val sub = server.workbench.subscribe(user.cons_id!!, "来访", "2030-01-07", "09:00", "10:00", "语音咨询")
        sub.status = 2
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Every H5 url carries the session sid as its token query.
        val token = "?token=${user.sid}"
        // Maps each entry id to the activity class it must start and the expected url extra. null
        // means the url is not checked, as for the card page.
        val pages = mapOf(
            R.id.v_my_card to (MyCardActivity::class.java to null),
            R.id.v_practice_info to (WorkBenchH5Activity::class.java to WebLinks.URL_EDIT_PRACTICE_INFO + token),
            R.id.tv_service_setup to (WorkBenchH5Activity::class.java to WebLinks.URL_EDIT_CONSULTING_SERVICE_INFO + token),
            R.id.tv_time_setup to (WorkBenchH5Activity::class.java to WebLinks.URL_EDIT_CONSULTING_SERVICE_TIME + token),
            R.id.iv_room_explain to (WebViewActivity::class.java to WebLinks.URL_WORK_BENCH_EXPLAIN + token),
            R.id.iv_time_explain to (WebViewActivity::class.java to WebLinks.URL_CONSULTING_TIME_EXPLAIN + token),
            R.id.iv_evaluation_explain to (WebViewActivity::class.java to WebLinks.URL_EVALUATION_EXPLAIN + token))
        for ((id, page) in pages) {
            main.findViewById<View>(id).performClick()
            // nextStartedActivity takes the intent off the queue, so each click is checked against
            // its own intent alone.
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(page.first.name, intent.component!!.className)
            if (page.second != null) assertEquals(page.second, intent.getStringExtra("url"))
        }

        // A subscription opens the visitor; its archive button the archive form.
        main.findViewById<View>(R.id.tv_sub_status2).performClick()
        val subs = main.list(R.id.rv_sub_list)
        awaitMain("subscription") { main.layOut(); subs.adapter!!.itemCount == 1 }
        subs.row(0).performClick()
        // Both the visitor page and the archive form add the subscription's sub_id after the
        // token.
        assertEquals(WebLinks.URL_VISITOR_INFO + token + "&sub_id=${sub.sub_id}", shadowOf(main).nextStartedActivity.getStringExtra("url"))
        subs.row(0).findViewById<View>(R.id.tv_add_archives).performClick()
        assertEquals(WebLinks.URL_ADD_ARCHIVES_INFO + token + "&sub_id=${sub.sub_id}", shadowOf(main).nextStartedActivity.getStringExtra("url"))
    }
}
