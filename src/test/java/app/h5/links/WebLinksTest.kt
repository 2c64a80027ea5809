/*
 * Checks that each WebLinks opener starts the expected H5 host activity with the expected url and
 * title extras, and that the started page loads that url into its WebView. A table of triples
 * pairs each opener lambda with the activity class it must start and the url and title it must
 * send. The loop runs every entry against one host activity and reads back the intent Robolectric
 * recorded for it. The sid stored in UserInfoHolder becomes the token query parameter of every
 * url, so it is set before any url is built or read.
 */
package app.h5.links

import android.app.Activity
import android.content.Context
import android.webkit.WebView
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.WebViewActivity
import com.fenvavex.psychologist.archives.ui.ArchivesH5Activity
import com.fenvavex.psychologist.growup.ui.GrowUpH5Activity
import com.fenvavex.psychologist.login.bean.UserInfoBean
import com.fenvavex.psychologist.my.ui.MyH5Activity
import com.fenvavex.psychologist.workbench.ui.WorkBenchH5Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebLinksTest {
    /**
     * One plain activity, built up to resumed, is the Context for every opener. Robolectric
     * records each startActivity made on it, and nextStartedActivity pops those starts oldest
     * first.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun everyOpenerStartsItsPageOnItsRouteWithTheCurrentSid() {
        // Every expected url carries token=sid-9, so the sid must be stored before the first
        // opener runs.
        UserInfoHolder.getInstance()?.userInfo = UserInfoBean(sid = "sid-9")
        val base = WebLinks.H5_BASE
        val t = "token=sid-9"
        // Each entry holds an opener, the activity class it must start, and its expected url and
        // title. Arguments show up as query parameters: openCaseArchives(c, 3) must give
        // H5_BASE/studio/archives?token=sid-9&sub_id=3. The "fromCreateGroup" argument of
        // openCreateSupervision does not appear in its url. An empty expected title means the
        // title extra must be the empty string, not null.
        val openers: List<Triple<(Context) -> Unit, Class<out Activity>, Pair<String, String>>> = listOf(
            Triple({ c -> WebLinks.openProgrammeSettings(c) }, GrowUpH5Activity::class.java, "$base/study/programme?$t" to "心理干预方案"),
            Triple({ c -> WebLinks.openCaseArchives(c, 3) }, WorkBenchH5Activity::class.java, "$base/studio/archives?$t&sub_id=3" to "填写档案"),
            Triple({ c -> WebLinks.openArchivesView(c, "u9") }, ArchivesH5Activity::class.java, "$base/archives/archives?$t&uid=u9" to "查看档案"),
            Triple({ c -> WebLinks.openNameCardExplain(c) }, WebViewActivity::class.java, "$base/explain/show2?$t" to "名片说明"),
            Triple({ c -> WebLinks.openProveCertificate(c) }, MyH5Activity::class.java, "$base/study/prove?$t" to ""),
            Triple({ c -> WebLinks.openCreateArchives(c) }, ArchivesH5Activity::class.java, "${base}supervision/createCase1?$t" to "创建档案"),
            Triple({ c -> WebLinks.openCreateSupervision(c, 4, "fromCreateGroup") }, GrowUpH5Activity::class.java, "$base/supervision/create?$t&groupId=4" to "创建督导"),
            Triple({ c -> WebLinks.openPracticeInfo(c) }, WorkBenchH5Activity::class.java, "$base/studio/message?$t" to "设置执业信息"),
            Triple({ c -> WebLinks.openConsultationSetup(c) }, WorkBenchH5Activity::class.java, "$base/studio/consultationSetup?$t" to "设置咨询服务"),
            Triple({ c -> WebLinks.openConsultationTime(c) }, WorkBenchH5Activity::class.java, "$base/studio/timeSet?$t" to "设置咨询时间"),
            Triple({ c -> WebLinks.openEvaluationExplain(c) }, WebViewActivity::class.java, "$base/explain/show1?$t" to "测评使用说明"),
            Triple({ c -> WebLinks.openEvaluationReport(c, 8) }, ArchivesH5Activity::class.java, "$base/result/result2?$t&uar_id=8" to "测评报告"),
            Triple({ c -> WebLinks.openProgrammeDetail(c, 5, "正念方案") }, GrowUpH5Activity::class.java, "$base/study/programmeDetail?$t&id=5" to "正念方案"),
            Triple({ c -> WebLinks.openEditSupervision(c, 4, 6) }, GrowUpH5Activity::class.java, "$base/supervision/create?$t&groupId=4&id=6" to "修改督导信息"),
            Triple({ c -> WebLinks.openMyUploadedCases(c) }, GrowUpH5Activity::class.java, "$base/study/myCaselist?$t" to "我上传的个案"),
            Triple({ c -> WebLinks.openTimeConfigExplain(c) }, WebViewActivity::class.java, "$base/explain/show3?$t" to "时间配置说明"),
            Triple({ c -> WebLinks.openCaseDetail(c, 7) }, GrowUpH5Activity::class.java, "$base/study/case?$t&id=7" to "个案详情"),
            Triple({ c -> WebLinks.openCaseStudy(c) }, GrowUpH5Activity::class.java, "$base/study/caselist?$t" to "个案学习"),
            Triple({ c -> WebLinks.openSupervisionCase(c, 2, 9) }, GrowUpH5Activity::class.java, "${base}supervision/case?$t&supv_id=2&arc_id=9" to ""),
            Triple({ c -> WebLinks.openSupvCertification(c) }, MyH5Activity::class.java, "$base/study/prove2?$t" to ""),
            Triple({ c -> WebLinks.openUserInfo(c, 3) }, WorkBenchH5Activity::class.java, "$base/studio/userInformation?$t&sub_id=3" to "用户信息"),
            Triple({ c -> WebLinks.openConsultationRoomExplain(c) }, WebViewActivity::class.java, "$base/explain/show4?$t" to "咨询室说明"),
        )
        for ((open, page, urlAndTitle) in openers) {
            val (url, title) = urlAndTitle
            open(host)
            // Popping the oldest start gives this iteration the intent its own opener just sent.
            // An opener that started nothing would fail here. One that started two would leave an
            // extra intent for the next entry.
            val intent = shadowOf(host).nextStartedActivity
            // The url is passed as the assertion message, so a failure names the opener that
            // broke.
            assertEquals(url, page.name, intent.component?.className)
            assertEquals(url, intent.getStringExtra("url"))
            assertEquals(url, title, intent.getStringExtra("title"))
            // The page itself starts and loads the link.
            val activity = Robolectric.buildActivity(page, intent).setup().get()
            assertEquals(url, shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        }
        // buildJoinSupervisionUrl only returns a string and starts nothing. For id 6 the string
        // must end in supervision/join?token=sid-9&id=6.
        assertEquals("${base}supervision/join?$t&id=6", WebLinks.buildJoinSupervisionUrl(host, 6))
        UserInfoHolder.getInstance()?.userInfo = UserInfoBean(sid = "sid-10")
        // URL_EDIT_MY_INFO is read after the sid has changed to sid-10, and it must carry the new
        // token. This means its value is expected to be built at each read, not fixed when
        // WebLinks first loads.
        assertEquals("$base/studio/message?token=sid-10", WebLinks.URL_EDIT_MY_INFO)
    }
}
