/*
 * Exercises the supervision-group screens end to end against the shared API server. It covers
 * creating groups, listing and paging them in the grow-up tab, editing the notice, joining by
 * password, talking in and leaving the voice room, and ending a supervision. Fixtures are made
 * through the app's own ApiManager requests (reply, newGroup, join) or directly on server.groups.
 * The current user is switched between steps by signIn or by setting UserInfoHolder's userInfo.
 * Each request is followed by awaitMain on a value its callback sets, so every fixture exists
 * before the next screen is built.
 */
package com.fenvavex.psychologist.growup

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.growup.adapter.MemberAdapter
import app.growup.adapter.SupvGroupAdapter
import app.h5.links.UserInfoHolder
import app.http.ResponseCallback
import app.http.ResponseListener
import app.supervise.api.ApiManager
import com.fenvavex.psychologist.MainActivity
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.growup.ui.CreateGroupActivity
import com.fenvavex.psychologist.growup.ui.GroupDetailActivity
import com.fenvavex.psychologist.growup.ui.GrowUpH5Activity
import com.fenvavex.psychologist.growup.ui.VoiceRoomActivity
import com.fenvavex.psychologist.login.bean.UserInfoBean
import com.fenvavex.psychologist.my.bean.CreateGroupDataBean
import com.fenvavex.psychologist.network.gson.JsonUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.trtc.TRTCCloud
import com.yalantis.ucrop.UCrop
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
import testsupport.refreshEndsOffline
import testsupport.signIn
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GroupsTest {
    private val server = apiServer
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs a request with a listener that stores the success body, then waits for it. onError
     * leaves reply null, so an error reply never satisfies the wait.
     */
    private fun reply(request: (ResponseListener) -> Unit): String {
        var reply: String? = null
        request(object : ResponseListener {
            override fun onSuccess(requestID: Int, response: String) { reply = response }
            override fun onError(requestID: Int, errorCode: Int, message: String) {}
        })
        awaitMain("reply") { reply != null }
        return reply!!
    }

    /** A group of the signed-in user, created as CreateGroupActivity creates one. */
    private fun newGroup(name: String): Int =
        JsonUtils.gsonToResultBean(reply { ApiManager.createGroup(app, name, "file:///qr.jpg", it) }, CreateGroupDataBean::class.java).data!!.group_id!!

    private fun openDetail(groupId: Int): GroupDetailActivity {
        val activity = Robolectric.buildActivity(GroupDetailActivity::class.java, Intent().putExtra("groupId", groupId)).setup().get()
        // The detail counts as loaded once the group id text is filled in.
        awaitMain("group detail") { activity.findViewById<TextView>(R.id.tv_group_id).text.isNotEmpty() }
        return activity
    }

    /** Creates a group through CreateGroupActivity: name, QR picked from the album, compressed, cropped. */
    private fun createGroup(name: String): Int {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(CreateGroupActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.edt_name).setText(name)
        activity.findViewById<View>(R.id.iv_add_group_qrcode).performClick()
        // The album entry sits in the latest popup window, which the QR button opened.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_album).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        // The pick request must target the external image store. Its result then hands back a file
        // URI for a 40×40 PNG written to the cache directory.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.data)
        val picture = File(app.cacheDir, "qr.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        var crop: Intent? = null
        // peek leaves the uCrop intent in the queue. Its output URI extra is the path the app
        // expects the crop to fill.
        awaitMain("uCrop") { shadowOf(activity).peekNextStartedActivityForResult()?.also { crop = it.intent } != null }
        val cropped = crop!!.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        // The crop step is played by copying the picture to uCrop's output path and returning
        // RESULT_OK with that URI, so the app receives a real file.
        picture.copyTo(File(cropped.path!!))
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped))

        activity.findViewById<View>(R.id.tv_create_group).performClick()
        var next: Intent? = null
        awaitMain("the group's introduction page") {
            // Intents started before the introduction page are consumed and skipped. The loop
            // stops on the first GrowUpH5Activity intent.
            shadowOf(activity).nextStartedActivity?.also { next = it }?.component?.className == GrowUpH5Activity::class.java.name
        }
        // The '#' is removed before parsing because Uri treats everything after it as a fragment.
        // For a url like base#/intro?groupId=5, the query only becomes readable as
        // base/intro?groupId=5, which gives 5.
        return Uri.parse(next!!.getStringExtra("url")!!.replace("#", "")).getQueryParameter("groupId")!!.toInt()
    }

    /**
     * Sixteen groups made by request plus one made through the screen give 17, more than page 1
     * holds, so a load-more has to bring the rest. The screen-made group is expected as row 0.
     */
    @Test
    fun createdGroupIsInTheGrowUpTabAndOpensItsDetail() {
        signIn("13800007001")
        repeat(16) { newGroup("小组$it") }
        val groupId = createGroup("周三朋辈督导")

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_growup).performClick()
        val list = main.findViewById<RecyclerView>(R.id.rv_my_group)
        awaitMain("group list") { (list.adapter as SupvGroupAdapter).data.isNotEmpty() }
        val row = (list.adapter as SupvGroupAdapter).data[0]
        assertEquals("周三朋辈督导" to groupId, row.group_name to row.group_id)

        // Measuring and laying out the list at a phone-sized box makes it bind rows. Without this,
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(GroupDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(groupId, detail.getIntExtra("groupId", -1))

        // The new-group button must start CreateGroupActivity. Its intent is only consumed here,
        // not launched.
        main.findViewById<View>(R.id.tv_new_group).performClick()
        assertEquals(CreateGroupActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.findViewById<SmartRefreshLayout>(R.id.srl_my_group).autoLoadMore())
        awaitMain("page 2") { list.adapter!!.itemCount == 17 }
        refreshEndsOffline(main.findViewById(R.id.srl_my_group))
    }

    /**
     * A new group shows the placeholder notice first. The saved notice must show both on the open
     * page and on a freshly built detail for the same group id, so more than the local view is
     * checked.
     */
    @Test
    fun creatorChangesTheNotice() {
        signIn("13800007002")
        val detail = openDetail(newGroup("周四督导"))
        assertEquals("该督导小组暂无公告", detail.findViewById<TextView>(R.id.tv_group_notice).text.toString())

        detail.findViewById<View>(R.id.iv_edt_notice).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edt_notice).setText("本周讨论焦虑个案")
        dialog.findViewById<View>(R.id.tv_ok).performClick()
        // The dialog closing is the sign that the save reply came back.
        awaitMain("notice saved") { !dialog.isShowing }
        assertEquals("本周讨论焦虑个案", detail.findViewById<TextView>(R.id.tv_group_notice).text.toString())
        assertEquals("本周讨论焦虑个案", openDetail(detail.intent.getIntExtra("groupId", 0)).findViewById<TextView>(R.id.tv_group_notice).text.toString())
    }

    @Test
    fun memberJoinsWithThePasswordOnly() {
        signIn("13800007003")
        val groupId = newGroup("周五督导")
        // The supervision is made directly on the server with password 8866. A second user then
        // sees the password-join button.
        server.groups.createSupervision(groupId, "2024-05-10 19:00", "8866", 8, 1)
        signIn("13800007004")
        val detail = openDetail(groupId)
        val toDo = detail.findViewById<Button>(R.id.btn_to_do)
        assertEquals("密码加入", toDo.text.toString())

        toDo.performClick()
        // The first dialog must be agreed to before the password dialog appears. Each
        // getLatestDialog call returns the newest dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_agree).performClick()
        val password = ShadowDialog.getLatestDialog()
        password.findViewById<EditText>(R.id.edt_password).setText("1234")
        password.findViewById<View>(R.id.tv_join).performClick()
        // A wrong password only toasts and leaves the dialog open for another try.
        awaitMain("wrong password") { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertTrue(password.isShowing)

        password.findViewById<EditText>(R.id.edt_password).setText("8866")
        password.findViewById<View>(R.id.tv_join).performClick()
        awaitMain("joined") { toDo.text.toString() == "已加入" }
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast())
        assertFalse(password.isShowing)
    }

    /**
     * Joins a supervision as whoever is signed in, passing an empty string and 0 as the other
     * arguments. Only onSuccess ends the wait.
     */
    private fun join(supvId: Int) {
        var done = false
        ApiManager.requestJoinSupervisor(app, supvId, "", 0, object : ResponseCallback {
            override fun onSuccess(requestID: Int, response: String, map: Map<*, *>) { done = true }
            override fun onError(requestID: Int, errorCode: Int, message: String, map: Map<*, *>) {}
        })
        awaitMain("join") { done }
    }

    /** The creator's running supervision in groupId: members joined, the first one chosen as host. */
    private fun runningSupervision(creator: UserInfoBean, groupId: Int, vararg members: String): Pair<Int, List<UserInfoBean>> {
        // Each member signs in and joins in turn. The creator is then made the current user again,
        // because starting the supervision is done as the creator, with the first joined member's
        // cons_id as host.
        val supvId = server.groups.createSupervision(groupId, "2024-05-11 19:00", "", 8, 1)
        val joined = members.map { signIn(it).also { join(supvId) } }
        UserInfoHolder.getInstance()?.userInfo = creator
        reply { ApiManager.startSupervise(app, supvId, joined[0].cons_id!!, it) }
        return supvId to joined
    }

    /** Enters the voice room from the group's detail, as the signed-in user. */
    private fun enterRoom(groupId: Int, action: String): VoiceRoomActivity {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val detail = openDetail(groupId)
        assertEquals(action, detail.findViewById<Button>(R.id.btn_to_do).text.toString())
        detail.findViewById<View>(R.id.btn_to_do).performClick()
        var room: Intent? = null
        awaitMain("voice room") { shadowOf(detail).nextStartedActivity?.also { room = it } != null }
        return Robolectric.buildActivity(VoiceRoomActivity::class.java, room).setup().get()
    }

    /**
     * Robolectric records which resource id a drawable was made from. This returns that id for the
     * ImageView with the given id.
     */
    private fun View.drawableRes(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    /**
     * Measuring to 1080×400 and laying out makes the list create row views, so the holder for the
     * position exists.
     */
    private fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 400)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun memberTalksInTheVoiceRoomAndLeaves() {
        val creator = signIn("13800007011")
        val groupId = newGroup("周六督导")
        val (supvId, users) = runningSupervision(creator, groupId, "13800007012", "13800007013", "13800007014")
        val (host, other, me) = users
        UserInfoHolder.getInstance()?.userInfo = me
        openDetail(groupId).findViewById<View>(R.id.iv_host_img).performClick()
        // A non-creator tapping the host picture must open no dialog.
        assertNull("only the creator chooses the host", ShadowDialog.getLatestDialog())
        val room = enterRoom(groupId, "立即督导")
        awaitMain("microphone on") { room.window.decorView.drawableRes(R.id.iv_start_stop_mic) == R.mipmap.ic_start_microphone }

        // Two remote users are put into the room named supv_ plus the supervision id. Idling the
        // looper for 300 ms lets queued main-thread work run before the member list is read.
        TRTCCloud.putRemoteUser("supv_$supvId", other.cons_code, 30)
        TRTCCloud.putRemoteUser("supv_$supvId", host.cons_code, 50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val members = room.findViewById<RecyclerView>(R.id.rv_member_list)
        // Row 0 is expected to be the other member, not the host. Its voicing indicator is
        // visible, while row 1's is invisible.
        val otherRow = members.row(0)
        assertEquals(other.cons_code, otherRow.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals(R.mipmap.ic_start_microphone, otherRow.drawableRes(R.id.iv_mic_state))
        assertEquals(View.VISIBLE, otherRow.findViewById<View>(R.id.iv_voicing).visibility)
        assertEquals(View.INVISIBLE, members.row(1).findViewById<View>(R.id.iv_voicing).visibility)
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.iv_voicing).visibility)
        (members.adapter as MemberAdapter).apply { data[0].cons_name = ""; notifyDataSetChanged() }
        assertEquals("", members.row(0).findViewById<TextView>(R.id.tv_name).text.toString())

        // A tap on the bottom bar switches the user's own microphone icon to the stop image.
        room.findViewById<View>(R.id.cl_bottom).performClick()
        assertEquals(R.mipmap.ic_stop_microphone, room.window.decorView.drawableRes(R.id.iv_start_stop_mic))

        room.findViewById<View>(R.id.iv_title_left).performClick()
        // Leaving asks in a dialog, and its tv_cancel button is what ends with the room finishing.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        awaitMain("left the room") { room.isFinishing }
        // entered, microphone off, left: the others received each
        assertEquals(listOf("3", "9", "4"), TRTCCloud.receivedIn("supv_$supvId").map { it.substringBefore(",") })
    }

    /**
     * The creator has not joined, so the detail offers the other action, and a microphone tap only
     * toasts. Ending from the title's right button and confirming finishes the room. The ended
     * supervision then shows once in the past list, and cl_new_emp_supervise becomes visible.
     */
    @Test
    fun creatorListensAndEndsTheSupervision() {
        val creator = signIn("13800007015")
        val groupId = newGroup("周日督导")
        runningSupervision(creator, groupId, "13800007016")
        val room = enterRoom(groupId, "立即旁听")
        room.findViewById<View>(R.id.cl_bottom).performClick()
        assertEquals("旁听者没有权限开启", ShadowToast.getTextOfLatestToast())

        room.findViewById<View>(R.id.ll_title_right).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()
        awaitMain("supervision ended") { room.isFinishing }
        val detail = openDetail(groupId)
        awaitMain("past supervisions") { detail.findViewById<RecyclerView>(R.id.rv_supervise_list).adapter!!.itemCount == 1 }
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.cl_new_emp_supervise).visibility)

        // Fifteen more supervisions are started and ended, making 16 past ones in all. Each call
        // rejoins the same member and switches back to the creator before ending.
        repeat(15) { reply { ApiManager.endSupervision(app, runningSupervision(creator, groupId, "13800007016").first, it) } }
        // autoLoadMore returning true means a load-more started. Page 2 must bring the count to
        // 16.
        val past = openDetail(groupId).also { assertTrue(it.findViewById<SmartRefreshLayout>(R.id.srl_group_detail).autoLoadMore()) }
        awaitMain("page 2") { past.findViewById<RecyclerView>(R.id.rv_supervise_list).adapter!!.itemCount == 16 }
        refreshEndsOffline(past.findViewById(R.id.srl_group_detail))
    }
}
