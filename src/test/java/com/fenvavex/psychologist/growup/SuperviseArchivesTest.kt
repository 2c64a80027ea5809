/*
 * Checks the supervision-archive plan screen, the archive picker dialog, uploading a planned
 * archive to a supervision, the archives tab, and an archives fragment built without an archive.
 * Archives are added on server.archives and put on the plan with the app's addArchiveToPlan
 * request, through one shared listener whose reply field is cleared before each send. The supv_id
 * extra passed to open sets the screen up: 7 gives the upload title, and a row click uploads,
 * while 0 is used for listing and picking.
 */
package com.fenvavex.psychologist.growup

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.growup.group.list.SuperviseArchivesFragment
import app.h5.links.WebLinks
import app.http.ResponseListener
import app.main.core.ui.dialog.SelectSuperviseArchivesDialog
import app.supervise.api.ApiManager
import com.fenvavex.psychologist.MainActivity
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.growup.ui.UploadSuperviseArchivesActivity
import com.fenvavex.psychologist.login.bean.UserInfoBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout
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
import testsupport.layOut
import testsupport.signIn

@RunWith(RobolectricTestRunner::class)
class SuperviseArchivesTest {
    private val server = apiServer
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shared by every request of a test. It is cleared before each call so the wait sees the new
     * reply, not the previous one.
     */
    private var reply: String? = null
    private val listener = object : ResponseListener {
        override fun onSuccess(requestID: Int, response: String) { reply = response }
        override fun onError(requestID: Int, errorCode: Int, message: String) {}
    }

    /** n archives of the user, each put on the plan through the app's request. */
    private fun plannedArchives(user: UserInfoBean, n: Int) = (1..n).map {
        // Ids are returned in creation order, for archives named 个案1 up to 个案n.
        val arcId = server.archives.addArchive(user.cons_id!!, "个案$it")
        reply = null
        ApiManager.addArchiveToPlan(app, arcId, listener)
        awaitMain("plan $it") { reply != null }
        arcId
    }

    private fun open(supvId: Int) = Robolectric.buildActivity(UploadSuperviseArchivesActivity::class.java,
        Intent(app, UploadSuperviseArchivesActivity::class.java).putExtra("supv_id", supvId)).setup().get()

    /**
     * Scrolling the position into range and re-laying out at the current bounds makes its holder
     * exist before it is read.
     */
    private fun RecyclerView.row(position: Int): View { layoutManager!!.scrollToPosition(position); layout(left, top, right, bottom); return findViewHolderForAdapterPosition(position)!!.itemView }

    private fun RecyclerView.name(position: Int) = row(position).findViewById<TextView>(R.id.tv_tip).text.toString()

    /**
     * Seventeen planned archives: page 1 shows 15, newest first, so 个案17 leads. The load-more
     * brings the count to 17, with 个案1 at position 16, and a further load-more finds nothing.
     */
    @Test
    fun plansListPageByPage() {
        plannedArchives(signIn("13800019001"), 17)
        val screen = open(0)
        val plans = screen.findViewById<RecyclerView>(R.id.rv_supervise_archives_plan)
        awaitMain("page 1") { plans.adapter!!.itemCount == 15 }
        assertEquals("个案17", plans.name(0))

        val refresh = screen.findViewById<SmartRefreshLayout>(R.id.srl_supervise_archives)
        screen.layOut()
        assertTrue(refresh.autoLoadMore())
        awaitMain("page 2") { screen.layOut(); plans.adapter!!.itemCount == 17 }
        assertEquals("个案1", plans.name(16))
        screen.layOut()
        assertFalse("no more pages", refresh.autoLoadMore())

        // A refresh that finds no plans (another user now) clears the rows; a stale row does nothing.
        val row = plans.getChildAt(0)
        signIn("13800019005")
        assertTrue(refresh.autoRefresh())
        awaitMain("empty page") { plans.adapter!!.itemCount == 0 }
        // This row view was taken before the refresh. Clicking its button once the data is gone
        // must start no activity.
        row.findViewById<View>(R.id.tv_to_do).performClick()
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    /**
     * The picker lists all of the user's archives, in the order shown. Picking one already on the
     * plan toasts a refusal and keeps the picker open. Picking the other closes the picker and
     * reloads the plan with the new archive first.
     */
    @Test
    fun aPickedArchiveIsAddedToThePlan() {
        val user = signIn("13800019002")
        plannedArchives(user, 1)
        server.archives.addArchive(user.cons_id!!, "新个案")
        val screen = open(0)
        val plans = screen.findViewById<RecyclerView>(R.id.rv_supervise_archives_plan)
        awaitMain("plan") { plans.adapter!!.itemCount == 1 }

        screen.findViewById<View>(R.id.iv_add).performClick()
        awaitMain("picker") { ShadowDialog.getLatestDialog() is SelectSuperviseArchivesDialog }
        val picker = ShadowDialog.getLatestDialog()
        val archives = picker.findViewById<RecyclerView>(R.id.rv_archives)
        assertEquals(listOf("个案1", "新个案"), (0..1).map { archives.name(it) })
        // An archive on the plan already is refused and the picker stays.
        archives.row(0).performClick()
        awaitMain("refusal") { ShadowToast.getTextOfLatestToast() == "该档案已在受督计划中" }
        assertTrue(picker.isShowing)

        archives.row(1).performClick()
        awaitMain("reloaded plan") { screen.layOut(); plans.adapter!!.itemCount == 2 && !picker.isShowing }
        assertEquals(listOf("新个案", "个案1"), (0..1).map { plans.name(it) })
    }

    /**
     * Opened for supervision 7, a row click uploads the archive, toasts success and finishes the
     * screen, and the server records its arc_id under 7. A second upload to the same supervision
     * is refused and the screen stays open.
     */
    @Test
    fun aPlannedArchiveUploadsToTheSupervision() {
        val arcId = plannedArchives(signIn("13800019003"), 1).single()
        val screen = open(7)
        assertEquals("上传档案", screen.findViewById<TextView>(R.id.tv_title_center).text.toString())
        val plans = screen.findViewById<RecyclerView>(R.id.rv_supervise_archives_plan)
        awaitMain("plan") { plans.adapter!!.itemCount == 1 }

        plans.row(0).performClick()
        awaitMain("upload") { screen.isFinishing }
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(arcId), server.archives.uploadedTo(7).map { it["arc_id"] })

        // One case per counsellor and supervision.
        val again = open(7)
        val rows = again.findViewById<RecyclerView>(R.id.rv_supervise_archives_plan)
        awaitMain("plan") { rows.adapter!!.itemCount == 1 }
        rows.row(0).performClick()
        awaitMain("refusal") { ShadowToast.getTextOfLatestToast() == "已上传过本次督导的个案" }
        assertFalse(again.isFinishing)
    }

    /**
     * Both the archive rows and the plan rows open the same case URL: the user's sid, supv_id 0,
     * and the archive id appended. Position 1 of the archives list is the archive not on the plan.
     */
    @Test
    fun theArchivesTabListsArchivesAndPlansAndOpensTheirCases() {
        val user = signIn("13800019004")
        val planned = plannedArchives(user, 1).single()
        val other = server.archives.addArchive(user.cons_id!!, "未计划")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tab_archives).performClick()
        val plans = main.findViewById<RecyclerView>(R.id.rv_archive_plan)
        val archives = main.findViewById<RecyclerView>(R.id.rv_archives)
        awaitMain("tab") { main.layOut(); plans.adapter!!.itemCount == 1 && archives.adapter!!.itemCount == 2 }
        assertEquals("查看个案", archives.row(1).findViewById<TextView>(R.id.tv_to_do).text.toString())

        val case = WebLinks.URL_SUPERVISION_CASE + "?token=${user.sid}&supv_id=0&arc_id="
        archives.row(1).findViewById<View>(R.id.tv_to_do).performClick()
        assertEquals(case + other, shadowOf(main).nextStartedActivity.getStringExtra("url"))
        plans.row(0).findViewById<View>(R.id.tv_to_do).performClick()
        assertEquals(case + planned, shadowOf(main).nextStartedActivity.getStringExtra("url"))

        // The plan screen opens in browse mode; its rows open their cases too.
        main.findViewById<View>(R.id.tv_all_plans).performClick()
        // The intent the tab button started is reused to build the plan screen, so it opens with
        // whatever extras the tab set.
        val intent = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(UploadSuperviseArchivesActivity::class.java, intent).setup().get()
        assertEquals("受督个案", screen.findViewById<TextView>(R.id.tv_title_center).text.toString())
        val rows = screen.findViewById<RecyclerView>(R.id.rv_supervise_archives_plan)
        awaitMain("plan") { rows.adapter!!.itemCount == 1 }
        rows.row(0).findViewById<View>(R.id.tv_to_do).performClick()
        assertEquals(case + planned, shadowOf(screen).nextStartedActivity.getStringExtra("url"))
    }

    /**
     * With a null archive and 7, the fragment must leave tv_name empty. commitNow adds the
     * fragment at once, so its view exists when read.
     */
    @Test
    fun anArchivesPageWithoutArchiveOpensBlank() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, SuperviseArchivesFragment.newInstance(null, 7)).commitNow()
        assertEquals("", host.findViewById<TextView>(R.id.tv_name).text.toString())
    }
}
