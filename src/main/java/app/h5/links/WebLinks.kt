/*
 * Builds URLs for H5 pages that live under one shared base address, and opens them in several
 * in-app web activities. Each opener appends the current session's sid as a token, and some add
 * caller-supplied IDs as query parameters. It then passes the URL and a page title to the activity
 * that hosts that page. All URLs are properties of this one object, so the openers read any
 * reassigned value on their next call. Nothing checks for a login first: an absent sid becomes the
 * literal text "null" in the token.
 */
package app.h5.links

import android.content.Context
import com.fenvavex.psychologist.WebViewActivity
import com.fenvavex.psychologist.archives.ui.ArchivesH5Activity
import com.fenvavex.psychologist.growup.ui.GrowUpH5Activity
import com.fenvavex.psychologist.my.ui.MyH5Activity
import com.fenvavex.psychologist.workbench.ui.WorkBenchH5Activity

object WebLinks {
    /**
     * The base ends in "#", so every path after it is a fragment route, and the parameters the
     * openers add sit inside that fragment. For example, openPracticeInfo builds
     * "...v1.3.2/#/studio/message?token=<sid>".
     */
    val H5_BASE = "https://h5.example/index/v1.3.2/#"
    /**
     * This value is shared by openPracticeInfo and the URL_EDIT_MY_INFO getter, so the
     * practice-info and my-info pages load the same route.
     */
    val URL_EDIT_PRACTICE_INFO = "$H5_BASE/studio/message"
    /**
     * This value is computed on each read, so it carries the sid of the current login, like the
     * openers below.
     */
    val URL_EDIT_MY_INFO get() = "$URL_EDIT_PRACTICE_INFO?token=${UserInfoHolder.getInstance()?.userInfo?.sid}"
    val URL_EDIT_CONSULTING_SERVICE_INFO = "$H5_BASE/studio/consultationSetup"
    val URL_EDIT_CONSULTING_SERVICE_TIME = "$H5_BASE/studio/timeSet"
    val URL_ARCHIVES_INFO = "$H5_BASE/archives/archives"
    val URL_ADD_ARCHIVES_INFO = "$H5_BASE/studio/archives"
    val URL_VISITOR_INFO = "$H5_BASE/studio/userInformation"
    val URL_CONS_INFO = "$H5_BASE/user/master&id=1"
    val URL_CARD_EXPLAIN = "$H5_BASE/explain/show2"
    val URL_EVALUATION_EXPLAIN = "$H5_BASE/explain/show1"
    val URL_CONSULTING_TIME_EXPLAIN = "$H5_BASE/explain/show3"
    val URL_WORK_BENCH_EXPLAIN = "$H5_BASE/explain/show4"
    val URL_EVALUATION_REPORT_RESULT = "$H5_BASE/result/result2"
    /**
     * This is a var that serves both openCreateSupervision and openEditSupervision, so reassigning
     * it changes the target of both. The edit opener differs only in adding an id parameter.
     */
    var URL_CREATE_GROUP = "$H5_BASE/supervision/create"

    val URL_CREATE_ARCHIVES = "${H5_BASE}supervision/createCase1"
    val URL_STUDY_CASE_LIST = "$H5_BASE/study/caselist"
    val URL_STUDY_PROGRAMME = "$H5_BASE/study/programme"
    val URL_STUDY_CASE = "$H5_BASE/study/case"
    val URL_PROGRAMME_DETAIL = "$H5_BASE/study/programmeDetail"
    val URL_CASE_CERTIFICATION_DURATION = "$H5_BASE/study/prove"
    val URL_SUPV_CERTIFICATION_DURATION = "$H5_BASE/study/prove2"
    val URL_STUDY_MY_CASELIST = "$H5_BASE/study/myCaselist"

    // Intentionally empty.
    fun placeholder() = Unit

    // Intentionally empty.
    fun reserved() = Unit

    /**
     * Each opener reads the sid on every call, so it uses the current session. If the holder,
     * user or sid is absent, the Kotlin template writes "null" into the token parameter rather
     * than failing.
     */
    fun openProgrammeSettings(context: Context) {
        // The fourth argument to GrowUpH5Activity.launch is empty here and in every other GrowUp
        // opener except openCreateSupervision, which forwards its caller's from value.
        GrowUpH5Activity.launch(context, "${URL_STUDY_PROGRAMME}?token=${UserInfoHolder.getInstance()?.userInfo?.sid}", "心理干预方案", "")

    }

    fun openCaseArchives(context: Context,subId:Int) {
        // The subId is sent as sub_id, the same parameter name openUserInfo uses for the visitor
        // page.
        WorkBenchH5Activity.start(context, "${URL_ADD_ARCHIVES_INFO}?token=${UserInfoHolder.getInstance()?.userInfo?.sid}&sub_id=${subId}", "填写档案")

    }

    fun openArchivesView(context: Context, uid: String) {
        ArchivesH5Activity.launch(context, "${URL_ARCHIVES_INFO}?token=${UserInfoHolder.getInstance()?.userInfo?.sid}&uid=${uid}", "查看档案")

    }

    fun openNameCardExplain(context: Context) {
        WebViewActivity.start(context, "${URL_CARD_EXPLAIN}?token=${UserInfoHolder.getInstance()?.userInfo?.sid}", "名片说明")

    }

    fun openProveCertificate(context: Context) {
        MyH5Activity.start(context, "${URL_CASE_CERTIFICATION_DURATION}?token=${UserInfoHolder.getInstance()?.userInfo?.sid}", "")

    }

    fun openCreateArchives(context: Context) {
        ArchivesH5Activity.launch(context, "${URL_CREATE_ARCHIVES}?token=${UserInfoHolder.getInstance()?.userInfo?.sid}", "创建档案")

    }

    fun openCreateSupervision(context: Context, groupId: Int, from: String) {
        // Both the groupId and the caller's from value are forwarded, so the activity gets the
        // opening context along with the group.
        GrowUpH5Activity.launch(context, "${URL_CREATE_GROUP}?token=${UserInfoHolder.getInstance()?.userInfo?.sid}&groupId=${groupId}", "创建督导", from)

    }

    fun openPracticeInfo(context: Context) {
        WorkBenchH5Activity.start(context, "${URL_EDIT_PRACTICE_INFO}?token=${UserInfoHolder.getInstance()?.userInfo?.sid}", "设置执业信息")

    }

    fun openConsultationSetup(context: Context) {
        WorkBenchH5Activity.start(context, "${URL_EDIT_CONSULTING_SERVICE_INFO}?token=${UserInfoHolder.getInstance()?.userInfo?.sid}", "设置咨询服务")

    }

    fun openConsultationTime(context: Context) {
        WorkBenchH5Activity.start(context, "${URL_EDIT_CONSULTING_SERVICE_TIME}?token=${UserInfoHolder.getInstance()?.userInfo?.sid}", "设置咨询时间")

    }

    fun openEvaluationExplain(context: Context) {
        WebViewActivity.start(context, "${URL_EVALUATION_EXPLAIN}?token=${UserInfoHolder.getInstance()?.userInfo?.sid}", "测评使用说明")

    }

    /**
     * The uarId argument is sent as the uar_id parameter.
     */
    fun openEvaluationReport(context: Context, uarId: Int) {
        // Unlike the explanation pages, the report is hosted by ArchivesH5Activity rather than
        // WebViewActivity.
        ArchivesH5Activity.launch(context, "${URL_EVALUATION_REPORT_RESULT}?token=${UserInfoHolder.getInstance()?.userInfo?.sid}&uar_id=${uarId}", "测评报告")

    }

    fun openProgrammeDetail(context: Context,  inteId: Int, title: String) {
        // The inteId is sent as id, and the page title comes from the caller instead of being a
        // fixed string as in the other openers.
        GrowUpH5Activity.launch(context, "${URL_PROGRAMME_DETAIL}?token=${UserInfoHolder.getInstance()?.userInfo?.sid}&id=${inteId}", title, "")

    }

    fun openEditSupervision(context: Context,groupId: Int, supvId: Int) {
        // Adding supvId as id is the only difference from the create URL. For example, groupId 3
        // and supvId 9 give "...supervision/create?token=<sid>&groupId=3&id=9".
        GrowUpH5Activity.launch(context, "${URL_CREATE_GROUP}?token=${UserInfoHolder.getInstance()?.userInfo?.sid}&groupId=${groupId}&id=${supvId}", "修改督导信息", "")

    }

    fun openMyUploadedCases(context: Context) {
        GrowUpH5Activity.launch(context, "${URL_STUDY_MY_CASELIST}?token=${UserInfoHolder.getInstance()?.userInfo?.sid}", "我上传的个案", "")

    }

    fun openTimeConfigExplain(context: Context) {
        WebViewActivity.start(context,"${URL_CONSULTING_TIME_EXPLAIN}?token=${UserInfoHolder.getInstance()?.userInfo?.sid}","时间配置说明")

    }

    fun openCaseDetail(context: Context,caseId: Int) {
        GrowUpH5Activity.launch(context,   "${URL_STUDY_CASE}?token=${UserInfoHolder.getInstance()?.userInfo?.sid}&id=${caseId}","个案详情","")

    }

    fun openCaseStudy(context: Context) {
        GrowUpH5Activity.launch(context, "${URL_STUDY_CASE_LIST}?token=${UserInfoHolder.getInstance()?.userInfo?.sid}", "个案学习", "")

    }

    fun openSupervisionCase(context: Context,supvId:Int?, arc_id: Int) {
        // URL_SUPERVISION_CASE is declared further down, but object properties are initialized
        // before any method can run, so it is set by now. supvId is nullable, and a null produces
        // "supv_id=null".
        GrowUpH5Activity.launch(context,  "${URL_SUPERVISION_CASE}?token=${UserInfoHolder.getInstance()?.userInfo?.sid}&supv_id=${supvId}&arc_id=${arc_id}", "", "")

    }

    fun openSupvCertification(context: Context) {
        MyH5Activity.start(context, "${URL_SUPV_CERTIFICATION_DURATION}?token=${UserInfoHolder.getInstance()?.userInfo?.sid}", "")

    }

    fun openUserInfo(context: Context,subId:Int) {
        WorkBenchH5Activity.start(context, "${URL_VISITOR_INFO}?token=${UserInfoHolder.getInstance()?.userInfo?.sid}&sub_id=${subId}", "用户信息")

    }

    fun openConsultationRoomExplain(context: Context) {
        WebViewActivity.start(context, "${URL_WORK_BENCH_EXPLAIN}?token=${UserInfoHolder.getInstance()?.userInfo?.sid}", "咨询室说明")

    }

    /**
     * This is a var that buildJoinSupervisionUrl reads on every call, so reassigning it redirects
     * all later join links.
     */
    var URL_RECRUIT_SUPERVISE_MEMBER = "${H5_BASE}supervision/join"



    var URL_SUPERVISION_CASE = "${H5_BASE}supervision/case"

    /**
     * Unlike the openers, this returns the URL instead of launching an activity. For example,
     * supvId 7 yields "...supervision/join?token=<sid>&id=7".
     */
    fun buildJoinSupervisionUrl(context: Context,supvId: Int):String {

        return "${URL_RECRUIT_SUPERVISE_MEMBER}?token=${UserInfoHolder.getInstance()?.userInfo?.sid}&id=${supvId}"

    }
}
