/*
 * Covers the "my" tab of MainActivity and the screens it opens, each against the shared fake
 * server. It checks user info with hours and studio status, changing the phone, feedback with an
 * album image, the paged visitor list and a visitor's archives, and logging off. main is built by
 * the first myTab call and kept for the whole test, so screens opened later through open() start
 * from the same MainActivity, and changes they cause can be checked on its tab. open taps an
 * entry, asserts which class was started and builds that class from the very same intent. layOut
 * idles the main looper for 500 ms so that delayed posts and RecyclerView layouts run.
 */
package com.fenvavex.psychologist.my

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.h5.links.UserInfoHolder
import com.fenvavex.psychologist.MainActivity
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.login.bean.UserInfoBean
import com.fenvavex.psychologist.my.ui.ExchangePhoneActivity
import com.fenvavex.psychologist.login.ui.LoginActivity
import com.fenvavex.psychologist.my.ui.FeedBackActivity
import com.fenvavex.psychologist.my.ui.LogOffActivity
import com.fenvavex.psychologist.my.ui.MyFragment
import com.fenvavex.psychologist.my.ui.MyH5Activity
import com.fenvavex.psychologist.my.ui.MyVisitorListActivity
import com.fenvavex.psychologist.my.ui.VisitorArchivesActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import testsupport.toastIs
import testsupport.signIn
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MyAreaTest {
    private val server = apiServer
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Built once per test instance by myTab. The phone-change test needs the same instance to see
     * its tab refreshed, and the log-off test checks that this activity finishes.
     */
    private lateinit var main: MainActivity

    private fun myTab(): View {
        // The activity is built only the first time; later calls just click the tab again.
        if (!::main.isInitialized) main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_my).performClick()
        // Finds the MyFragment among the activity's fragments after the tab click. first throws if
        // the click did not add one.
        return main.supportFragmentManager.fragments.first { it is MyFragment }.requireView()
    }

    /** Taps an entry of the my tab and builds the screen it starts. */
    private fun <T : Activity> open(entry: Int, cls: Class<T>): T {
        myTab().findViewById<View>(entry).performClick()
        // nextStartedActivity takes the intent off the shadow's queue, so each entry click is
        // checked against its own intent only.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(cls.name, intent.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun layOut() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    @Test
    fun myTabShowsUserHoursAndStudioAndOpensTheCertificate() {
        val user = signIn("13700000201")
        // Seeds 12 case hours and 5 supervision hours for this user; the tab shows each number
        // followed by the hour suffix.
        server.my.addDuration(user.cons_id!!, 12, 5)
        // Studio status 1 is the value behind the studio text asserted below.
        server.my.setStudioStatus(user.cons_id!!, 1)

        val tab = myTab()
        assertEquals("13700000201", tab.findViewById<TextView>(R.id.tv_phone).text.toString())
        awaitMain("hours") { tab.findViewById<TextView>(R.id.tv_case_duration).text.toString() == "12小时" }
        assertEquals("5小时", tab.findViewById<TextView>(R.id.tv_supv_duration).text.toString())
        awaitMain("studio") { tab.findViewById<TextView>(R.id.tv_studio_status).text.toString() == "已开通" }

        tab.findViewById<View>(R.id.v_case_certificate).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(MyH5Activity::class.java.name, next.component?.className)
        // The certificate page's url ends with the prove path and takes the session sid as its
        // token.
        assertTrue(next.getStringExtra("url")!!.endsWith("/study/prove?token=${user.sid}"))
    }

    @Test
    fun myTabWithAnExpiredSessionShowsTheServersDesc() {
        // The server does not know this sid, so loading the tab is refused and the server's desc
        // is toasted.
        UserInfoHolder.getInstance()?.userInfo = UserInfoBean(sid = "expired", cons_id = 0, cons_phone = "13700000202")
        myTab()
        toastIs("登录已失效，请重新登录")
    }

    @Test
    fun exchangePhoneSendsACodeAndChangesTheStoredPhone() {
        signIn("13700000211")
        val activity = open(R.id.v_exchange_phone, ExchangePhoneActivity::class.java)
        val phone = activity.findViewById<EditText>(R.id.edt_phone_num)
        val timeButton = activity.findViewById<View>(R.id.tb_time)

        timeButton.performClick()
        // With no phone typed, the code request is refused before reaching the server.
        toastIs("手机号不能为空")

        phone.setText("13700000212")
        timeButton.performClick()
        awaitMain("countdown") { !timeButton.isEnabled }
        val code = server.accounts.codeSentTo("modify_phone", "13700000212")
        // Chooses a code that is sure to differ from the one sent, so the first submit is refused
        // with the wrong-code desc.
        activity.findViewById<EditText>(R.id.edt_code).setText(if (code == "000000") "111111" else "000000")
        activity.findViewById<View>(R.id.tv_modify).performClick()
        toastIs("验证码错误")

        // Entering the recorded code lets the change go through: the activity finishes and the
        // stored phone becomes the new number.
        activity.findViewById<EditText>(R.id.edt_code).setText(code)
        activity.findViewById<View>(R.id.tv_modify).performClick()
        awaitMain("phone changed") { activity.isFinishing }
        assertEquals("13700000212", UserInfoHolder.getInstance()?.userInfo?.cons_phone)
        // The posted event refreshed the my tab.
        awaitMain("my tab") { myTab().findViewById<TextView>(R.id.tv_phone).text.toString() == "13700000212" }
    }

    @Test
    fun feedbackUploadsContactContentAndAnAlbumImage() {
        signIn("13700000221")
        val activity = open(R.id.v_feedback, FeedBackActivity::class.java)
        activity.findViewById<EditText>(R.id.edt_content).setText("页面打不开")
        activity.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast())

        // The end tile opens the chooser; the album, the user's photos, answers with a picked image.
        layOut()
        // While no image has been added, position 0 is the tile that opens the chooser. layOut
        // runs first so that its view holder exists.
        activity.findViewById<RecyclerView>(R.id.rv_feedback).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        // The album entry in the popup window starts the pick.
        shadowOf(context).latestPopupWindow.contentView.findViewById<View>(R.id.tv_album).performClick()
        // This 2048-byte file is the picked image. Its name and size are what the server is later
        // checked to have received.
        val image = File(context.cacheDir, "screen.jpg").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        // The album choice started an activity for a result, aimed at the external images content
        // URI. The result sends the file's URI back.
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.data)
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        // Adding the picture raises the list from one item to two.
        awaitMain("image added") { activity.findViewById<RecyclerView>(R.id.rv_feedback).adapter!!.itemCount == 2 }

        activity.findViewById<EditText>(R.id.edt_contact).setText("wx-abc")
        activity.findViewById<View>(R.id.tv_submit).performClick()
        awaitMain("submitted") { activity.isFinishing }
        // The last feedback recorded by the fake server. Type "1" is the form opened from the my
        // tab entry.
        val feedback = server.my.feedbacks.last()
        assertEquals(listOf("1", "wx-abc", "页面打不开"), listOf(feedback.type, feedback.contact, feedback.content))
        assertEquals(listOf("screen.jpg"), feedback.imageNames)
        assertEquals(listOf(2048L), feedback.imageSizes)

        // The title's right button opens the information-security form (type 2).
        activity.findViewById<View>(R.id.ll_title_right).performClick()
        val security = Robolectric.buildActivity(FeedBackActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("信息安全反馈", security.findViewById<TextView>(R.id.tv_title_center).text.toString())
    }

    @Test
    fun visitorListPagesThenOpensAVisitorsArchives() {
        val user = signIn("13700000231")
        // Twenty visitors. Gender is i % 2, and the day of the birth date is i % 9 + 1. Visitor 1
        // gets gender 1 and education 6, the values behind the archive texts checked later.
        for (i in 1..20) server.my.addVisitor(user.cons_id!!, "来访$i", i % 2, "1990-01-0${i % 9 + 1}", 6, "1360000${1000 + i}")
        val activity = open(R.id.v_my_visitor, MyVisitorListActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.rv_my_visitor)
        // The first page holds 15 of the 20 visitors.
        awaitMain("page 1") { list.adapter!!.itemCount == 15 }

        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.srl_my_visitor)
        assertTrue(refresh.autoLoadMore())
        // Loading more brings the last 5. layOut inside the condition lets each poll lay out the
        // updated adapter.
        awaitMain("page 2") { layOut(); list.adapter!!.itemCount == 20 }
        layOut()
        // With all 20 shown, another load-more does not start.
        assertFalse("no more pages", refresh.autoLoadMore())

        layOut()
        // Row 0 is visitor 1, and its to-do button opens that visitor's archives.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_to_do).performClick()
        val archives = Robolectric.buildActivity(VisitorArchivesActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("来访1", archives.findViewById<TextView>(R.id.tvUserName).text.toString())
        assertEquals("男", archives.findViewById<TextView>(R.id.tvUserGender).text.toString())
        assertEquals("本科", archives.findViewById<TextView>(R.id.tvUserEducation).text.toString())
        // Without a visitor the profile keeps its layout defaults.
        val empty = Robolectric.buildActivity(VisitorArchivesActivity::class.java).setup().get()
        assertEquals("", empty.findViewById<TextView>(R.id.tvUserName).text.toString())

        // A refresh that fails offline ends, and so does one refused for a session that expired meanwhile.
        offline {
            assertTrue(refresh.autoRefresh())
            // The wait needs both the timeout toast and the refresh back in the None state, which
            // shows that the failure ended the refresh rather than leaving it running.
            awaitMain("offline") { layOut(); ShadowToast.getTextOfLatestToast() == "请求超时，请重试..." && refresh.state == RefreshState.None }
        }
        // Swapping in a sid the server does not know makes the next refresh refused.
        UserInfoHolder.getInstance()?.userInfo = UserInfoBean(sid = "expired", cons_id = 0, cons_phone = "13700000231")
        assertTrue(refresh.autoRefresh())
        awaitMain("refused") { layOut(); ShadowToast.getTextOfLatestToast() == "登录已失效，请重新登录" && refresh.state == RefreshState.None }
    }

    @Test
    fun logOffWithTheCodeClosesTheAppAndGoesBackToLogin() {
        signIn("13700000241")
        val activity = open(R.id.v_log_off, LogOffActivity::class.java)
        assertEquals("13700000241", activity.findViewById<TextView>(R.id.tv_phone_num).text.toString())
        activity.findViewById<View>(R.id.btn_log_off).performClick()
        // Submitting with no code is refused before reaching the server.
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast())

        val timeButton = activity.findViewById<View>(R.id.tb_time)
        timeButton.performClick()
        awaitMain("countdown") { !timeButton.isEnabled }
        // Uses the code the server recorded for the "cancellation" purpose and this user's phone.
        activity.findViewById<EditText>(R.id.edt_code).setText(server.accounts.codeSentTo("cancellation", "13700000241"))
        activity.findViewById<View>(R.id.btn_log_off).performClick()
        // The log-off request goes through the ok button of the confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()
        awaitMain("logged off") { activity.isFinishing }
        // Logging off also finishes main, the MainActivity this test started earlier.
        assertTrue("AppManager's exit", main.isFinishing)
        assertNull(UserInfoHolder.getInstance()?.userInfo)
        // The screen started last is LoginActivity, and the stored user has been cleared.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
