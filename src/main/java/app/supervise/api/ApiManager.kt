/*
 * Builds each request from params(), which puts the stored user's sid under token and then the
 * given pairs. It then hands the request to HttpClient with a fixed request id and an ApiUrls
 * address. Replies go to the caller's ResponseListener, ResponseCallback or UploadFileCallback
 * together with that id, and callers match it against the getters below. The postWithMap and
 * getWithMap calls also pass a small map of values that the caller gets back with the reply.
 */
package app.supervise.api

import android.content.Context
import app.h5.links.UserInfoHolder
import app.http.HttpClient
import app.http.ResponseCallback
import app.http.ResponseListener
import app.http.UploadFileCallback
import com.fenvavex.psychologist.my.bean.FeedbackImgBean
import com.lzy.okgo.model.HttpParams
import java.io.File

/**
 * Every request the app sends: its request id, its params and its address in ApiUrls. The signed-in
 * user's sid goes along as token.
 */
object ApiManager {
    /**
     * Request ids. A request's id need not match its name: sendLogOffCode sends BIND_STATUS,
     * startSupervise REFRESH_SUPERVISE, requestSupvdCons RELOAD_SUPERVISE, remindOnline
     * REFRESH_ROOM and endSupervision HIDE_LOADING.
     */
    private const val SEND_CODE = 1
    /**
     * Shared by register and loginWithToken, so a listener gets the same id from both logins.
     */
    private const val USER_INFO = 2
    private const val HOME_PAGE_IMG = 3
    private const val MODIFY_PHONE = 4
    private const val BIND_STATUS = 5
    private const val SUBMIT_CODE = 6
    private const val CERTIFICATION_DURATION = 7
    private const val CONS_STUDIO_STATUS = 8
    /**
     * The id submitFeedback passes to HttpClient.postUpload.
     */
    private const val FEEDBACK = 9
    private const val MY_VISITOR_LIST = 10
    private const val CARD_INFO = 11
    private const val GROUP_LIST = 12
    private const val GROUP_INFO = 13
    private const val PAST_SUPERVISE = 14
    private const val INTO_AUTH = 15
    private const val JOIN_SUPERVISOR = 16
    private const val REFRESH_SUPERVISE = 17
    private const val RELOAD_SUPERVISE = 18
    private const val MEMBER_UPDATE = 19
    private const val REFRESH_LIST = 20
    private const val CREATE_GROUP = 21
    private const val UPDATE_GROUP = 22
    private const val INTO_GROUP = 23
    private const val SUPVING_STATUS = 24
    private const val SUPV_VOICE_ROOM_INFO = 25
    private const val REFRESH_ROOM = 26
    private const val HIDE_LOADING = 27
    /**
     * SUPV_ARCHIVE_PLAN_LIST through PLAN serve the plan screen's four requests: plan list, all
     * archives, upload to a supervision, and add to the plan.
     */
    private const val SUPV_ARCHIVE_PLAN_LIST = 28
    private const val ALL_SUPV_ARCHIVES = 29
    private const val ARCHIVE = 30
    private const val PLAN = 31
    private const val CASE_LIST = 32
    private const val INTERVENTION_PROGRAMS = 33
    private const val SEARCH_RESULT = 34
    private const val SEARCH_KEYWORDS = 35
    private const val SUPERVISOR_LIST = 36
    private const val SUB_LIST = 37
    private const val TOOL_LIST = 38
    /**
     * Shared by collectCase and collectProgramme; the map sent with each hands back only the
     * collect value, not which kind of item it was.
     */
    private const val COLLECT = 39
    private const val ROOM_DATA = 40

    /**
     * Each getter returns its constant unchanged; a listener compares them with the requestID of a
     * reply to pick the branch that parses it.
     */
    fun sendCodeRequestId() = SEND_CODE
    fun userInfoRequestId() = USER_INFO
    fun homePageImgRequestId() = HOME_PAGE_IMG
    fun modifyPhoneRequestId() = MODIFY_PHONE
    fun bindStatusRequestId() = BIND_STATUS
    fun submitCodeRequestId() = SUBMIT_CODE
    fun certificationDurationRequestId() = CERTIFICATION_DURATION
    fun consStudioStatusRequestId() = CONS_STUDIO_STATUS
    fun getMyVisitorListRequestId() = MY_VISITOR_LIST
    fun getCardInfoRequestId() = CARD_INFO
    fun groupListRequestId() = GROUP_LIST
    fun groupInfoRequestId() = GROUP_INFO
    fun pastSuperviseRequestId() = PAST_SUPERVISE
    fun intoAuthRequestId() = INTO_AUTH
    fun joinSupervisorRequestId() = JOIN_SUPERVISOR
    fun refreshSuperviseRequestId() = REFRESH_SUPERVISE
    fun reloadSuperviseRequestId() = RELOAD_SUPERVISE
    fun memberUpdateRequestId() = MEMBER_UPDATE
    fun refreshListRequestId() = REFRESH_LIST
    fun createGroupRequestId() = CREATE_GROUP
    fun updateGroupRequestId() = UPDATE_GROUP
    fun getIntoGroupId() = INTO_GROUP
    fun getSupvingStatusId() = SUPVING_STATUS
    fun getSupvVoiceRoomInfoId() = SUPV_VOICE_ROOM_INFO
    fun getRefreshRoomId() = REFRESH_ROOM
    fun getHideLoadingId() = HIDE_LOADING
    fun getSupvArchivePlanListId() = SUPV_ARCHIVE_PLAN_LIST
    fun getAllSupvArchivesId() = ALL_SUPV_ARCHIVES
    /**
     * getArchiveRequestId matches uploadSupvArchive replies and getPlanRequestId matches
     * addArchiveToPlan replies.
     */
    fun getArchiveRequestId() = ARCHIVE
    fun getPlanRequestId() = PLAN
    fun caseListRequestId() = CASE_LIST
    fun interventionProgramsRequestId() = INTERVENTION_PROGRAMS
    fun searchResultRequestId() = SEARCH_RESULT
    fun searchKeywordsRequestId() = SEARCH_KEYWORDS
    fun supervisorListRequestId() = SUPERVISOR_LIST
    fun subListRequestId() = SUB_LIST
    fun toolListRequestId() = TOOL_LIST
    fun roomDataRequestId() = ROOM_DATA

    /** The params of a request: the token of the signed-in user, then the given pairs. */
    private fun params(vararg pairs: Pair<String, Any>): HttpParams {
        // A fresh HttpParams on each call, so one request's values do not carry into the next.
        val params = HttpParams()
        // With no stored user, or a user without a sid, the request goes out without a token.
        UserInfoHolder.getInstance()?.userInfo?.sid?.let { params.put("token", it) }
        for ((key, value) in pairs) {
            // Int values use the Int overload of put; any other value goes in as its toString.
            // Example: params("supv_id" to 5, "join_password" to "ab") holds token, then supv_id
            // 5, then join_password ab.
            if (value is Int) params.put(key, value) else params.put(key, value.toString())
        }
        return params
    }

    // 登录
    /** Sends an SMS code to phone; type is what the code is for ("login", "modify_phone"). */
    fun sendVerificationCode(context: Context, phone: String, type: String, listener: ResponseListener) =
        HttpClient.post(context, SEND_CODE, ApiUrls.sendSmsUrl, params("phone" to phone, "type" to type), listener)

    /** Logs in with an SMS code; the reply holds the user's info. */
    fun register(context: Context, phone: String, code: String, registerId: String, listener: ResponseListener) =
        HttpClient.post(context, USER_INFO, ApiUrls.loginUrl, params("phone" to phone, "code" to code, "register_id" to registerId), listener)

    /** Logs in with a one-click login token; the reply holds the user's info. */
    fun loginWithToken(context: Context, loginToken: String, registerId: String, listener: ResponseListener) =
        HttpClient.post(context, USER_INFO, ApiUrls.loginUrl, params("login_token" to loginToken, "register_id" to registerId), listener)

    /**
     * Requests built with an empty params() carry only the token, or nothing when no user is
     * stored.
     */
    fun requestHomePageImg(context: Context, listener: ResponseListener) =
        HttpClient.get(context, HOME_PAGE_IMG, ApiUrls.homePageImgUrl, params(), listener)

    // 我的
    fun modifyPhone(context: Context, phone: String, code: String, listener: ResponseListener) =
        HttpClient.post(context, MODIFY_PHONE, ApiUrls.modifyPhoneUrl, params("phone" to phone, "code" to code), listener)

    /** Sends the log-off SMS code to the user's bound phone. */
    fun sendLogOffCode(context: Context, listener: ResponseListener) =
        HttpClient.post(context, BIND_STATUS, ApiUrls.cancellationSendSmsUrl, params(), listener)

    /** Logs the user off with the code sent by sendLogOffCode. */
    fun submitCode(context: Context, code: String, listener: ResponseListener) =
        HttpClient.post(context, SUBMIT_CODE, ApiUrls.consCancellationUrl, params("code" to code), listener)

    /**
     * The certification duration, like the studio status below, is fetched with the token alone.
     */
    fun getCertificationDuration(context: Context, listener: ResponseListener) =
        HttpClient.get(context, CERTIFICATION_DURATION, ApiUrls.durationQueryUrl, params(), listener)

    fun getConsStudioStatus(context: Context, listener: ResponseListener) =
        HttpClient.get(context, CONS_STUDIO_STATUS, ApiUrls.consStudioStatusUrl, params(), listener)

    /** Uploads the feedback with its images (the end tile of the grid is not an image). */
    fun submitFeedback(context: Context, type: String, contact: String, content: String, images: List<FeedbackImgBean>, callback: UploadFileCallback) {
        // The text fields go in through params() first, so the token travels with the upload too.
        val params = params("type" to type, "contact" to contact, "content" to content)
        // Items with a null imgPath are dropped before the paths become Files: three items, one
        // without a path, send two files under the one key images.
        params.addFileParams("images", images.mapNotNull { it.imgPath }.map { File(it) })
        // The result goes to an UploadFileCallback, not to a ResponseListener.
        HttpClient.postUpload(context, FEEDBACK, ApiUrls.consGiveFeedbackUrl, params, callback)
    }

    /**
     * start_page and page_length are Ints, so params() uses the Int overload for them; each paged
     * request below does the same.
     */
    fun requestMyVisitorList(context: Context, startPage: Int, pageLength: Int, listener: ResponseListener) =
        HttpClient.get(context, MY_VISITOR_LIST, ApiUrls.consPotentialUserUrl, params("start_page" to startPage, "page_length" to pageLength), listener)

    // 工作台
    fun getCardInfo(context: Context, listener: ResponseListener) =
        HttpClient.get(context, CARD_INFO, ApiUrls.consBusinessCardUrl, params(), listener)

    /**
     * sub_status goes along with the page, and replies come tagged SUB_LIST.
     */
    fun requestSubList(context: Context, subStatus: Int, startPage: Int, pageLength: Int, listener: ResponseListener) =
        HttpClient.get(context, SUB_LIST, ApiUrls.consSubscribeUrl, params("sub_status" to subStatus, "start_page" to startPage, "page_length" to pageLength), listener)

    /**
     * The tool list takes no params beyond the token.
     */
    fun requestToolList(context: Context, listener: ResponseListener) =
        HttpClient.get(context, TOOL_LIST, ApiUrls.consToolAsseUrl, params(), listener)

    /** The consulting room: its services and the days of the coming week. */
    fun requestRoomData(context: Context, listener: ResponseListener) =
        HttpClient.get(context, ROOM_DATA, ApiUrls.studioDetailsUrl, params(), listener)

    // 督导小组
    fun getGroupList(context: Context, startPage: Int, pageLength: Int, listener: ResponseListener) =
        HttpClient.get(context, GROUP_LIST, ApiUrls.mySupvGroupsListUrl, params("start_page" to startPage, "page_length" to pageLength), listener)

    /**
     * Unlike getGroupList above, this uses another address, filters by group_type, and tags its
     * replies SUPERVISOR_LIST rather than GROUP_LIST.
     */
    fun requestGroupList(context: Context, groupType: String, startPage: Int, pageLength: Int, listener: ResponseListener) =
        HttpClient.get(context, SUPERVISOR_LIST, ApiUrls.supvGroupsListUrl, params("group_type" to groupType, "start_page" to startPage, "page_length" to pageLength), listener)

    /**
     * The search keywords take no params beyond the token; the search itself, below, adds keyword.
     */
    fun requestSearchKeywords(context: Context, listener: ResponseListener) =
        HttpClient.get(context, SEARCH_KEYWORDS, ApiUrls.searchKeywordsUrl, params(), listener)

    /**
     * Replies come tagged SEARCH_RESULT.
     */
    fun requestSearch(context: Context, keyword: String, listener: ResponseListener) =
        HttpClient.get(context, SEARCH_RESULT, ApiUrls.myGrowUpSearchUrl, params("keyword" to keyword), listener)

    /** Joins a supervision; position comes back in the map under "postion". */
    fun requestJoinSupervisor(context: Context, supvId: Int, joinPassword: String, position: Int, callback: ResponseCallback) =
        HttpClient.postWithMap(context, JOIN_SUPERVISOR, ApiUrls.supvMemberJoinUrl, params("supv_id" to supvId, "join_password" to joinPassword), mapOf("postion" to position), callback)

    /**
     * createGroup sends a name and a QR address; updateGroup below sends only a new qr_url for
     * groupId.
     */
    fun createGroup(context: Context, groupName: String, qrUrl: String, listener: ResponseListener) =
        HttpClient.post(context, CREATE_GROUP, ApiUrls.supvGroupCreateUrl, params("group_name" to groupName, "qr_url" to qrUrl), listener)

    fun updateGroup(context: Context, groupId: Int, qrUrl: String, listener: ResponseListener) =
        HttpClient.post(context, UPDATE_GROUP, ApiUrls.supvGroupUpdateUrl, params("group_id" to groupId, "qr_url" to qrUrl), listener)

    /**
     * The group's current supervision; loadPastSupervise below pages through that group's past
     * ones under another id.
     */
    fun loadGroupInfo(context: Context, groupId: Int, listener: ResponseListener) =
        HttpClient.get(context, GROUP_INFO, ApiUrls.groupCurrentSupvUrl, params("group_id" to groupId), listener)

    fun loadPastSupervise(context: Context, groupId: Int, startPage: Int, pageLength: Int, listener: ResponseListener) =
        HttpClient.get(context, PAST_SUPERVISE, ApiUrls.groupPastSupvsUrl, params("group_id" to groupId, "start_page" to startPage, "page_length" to pageLength), listener)

    /**
     * Replies come tagged INTO_AUTH, matched by intoAuthRequestId, from supvIntoAuthUrl.
     */
    fun loadSuperviseStatus(context: Context, supvId: Int, listener: ResponseListener) =
        HttpClient.get(context, INTO_AUTH, ApiUrls.supvIntoAuthUrl, params("supv_id" to supvId), listener)

    /**
     * A notice update comes back tagged REFRESH_LIST.
     */
    fun updateNotice(context: Context, groupId: Int, groupNotice: String, listener: ResponseListener) =
        HttpClient.post(context, REFRESH_LIST, ApiUrls.supvGroupUpdateNoticeUrl, params("group_id" to groupId, "group_notice" to groupNotice), listener)

    /** Starts the supervision with hostConsId as its host. */
    fun startSupervise(context: Context, supvId: Int, hostConsId: Int, listener: ResponseListener) =
        HttpClient.post(context, REFRESH_SUPERVISE, ApiUrls.supvHostChangeUrl, params("supv_id" to supvId, "host_cons_id" to hostConsId), listener)

    /** Adds supvdConsId as the supervised member. */
    fun requestSupvdCons(context: Context, supvId: Int, supvdConsId: Int, listener: ResponseListener) =
        HttpClient.post(context, RELOAD_SUPERVISE, ApiUrls.supvdAddUrl, params("supv_id" to supvId, "supvd_cons_id" to supvdConsId), listener)

    /** Reminds member consId to upload the archive for the supervision. */
    fun remindUploadArchive(context: Context, supvId: Int, consId: Int, listener: ResponseListener) =
        HttpClient.post(context, MEMBER_UPDATE, ApiUrls.supvRemindUploadArcUrl, params("supv_id" to supvId, "cons_id" to consId), listener)

    // 督导语音房间
    /** Enters (1) or leaves (0) the voice room; intoGroup comes back in the map under "into_group". */
    fun requestIntoGroup(context: Context, supvId: Int, intoGroup: Int, callback: ResponseCallback) =
        HttpClient.postWithMap(context, INTO_GROUP, ApiUrls.supvMemberOnlineUrl, params("supv_id" to supvId, "into_group" to intoGroup), mapOf("into_group" to intoGroup), callback)

    /**
     * supving_status is sent and also put in the map, so the callback receives the step it asked
     * for.
     */
    fun requestSupvingStatus(context: Context, supvId: Int, supvingStatus: Int, callback: ResponseCallback) =
        HttpClient.postWithMap(context, SUPVING_STATUS, ApiUrls.supvChangeProgressUrl, params("supv_id" to supvId, "supving_status" to supvingStatus), mapOf("supving_status" to supvingStatus), callback)

    fun requestSupvVoiceRoomInfo(context: Context, supvId: Int, todo: String, callback: ResponseCallback) =
        HttpClient.getWithMap(context, SUPV_VOICE_ROOM_INFO, ApiUrls.supvIntoUrl, params("supv_id" to supvId), mapOf("todo" to todo), callback)

    /** Reminds member consId to come online in the room. */
    fun remindOnline(context: Context, supvId: Int, consId: Int, listener: ResponseListener) =
        HttpClient.post(context, REFRESH_ROOM, ApiUrls.supvRemindOnlineUrl, params("supv_id" to supvId, "cons_id" to consId), listener)

    /** Ends the supervision. */
    fun endSupervision(context: Context, supvId: Int, listener: ResponseListener) =
        HttpClient.post(context, HIDE_LOADING, ApiUrls.supvHangUpUrl, params("supv_id" to supvId), listener)

    // 督导档案
    fun requestSupvArchivePlans(context: Context, startPage: Int, pageLength: Int, listener: ResponseListener) =
        HttpClient.get(context, SUPV_ARCHIVE_PLAN_LIST, ApiUrls.supvArchivePlanGetUrl, params("start_page" to startPage, "page_length" to pageLength), listener)

    /**
     * All of the user's archives, unpaged; the plan screen turns them into SupvArchivePlan rows.
     */
    fun requestAllArchives(context: Context, listener: ResponseListener) =
        HttpClient.get(context, ALL_SUPV_ARCHIVES, ApiUrls.consArchivesUrl, params(), listener)

    /** Adds archive arcId to the plan of cases to bring to supervision. */
    fun addArchiveToPlan(context: Context, arcId: Int, listener: ResponseListener) =
        HttpClient.post(context, PLAN, ApiUrls.supvArchivePlanAddUrl, params("arc_id" to arcId), listener)

    /** Uploads archive arcId to supervision supvId. */
    fun uploadSupvArchive(context: Context, supvId: Int, arcId: Int, listener: ResponseListener) =
        HttpClient.post(context, ARCHIVE, ApiUrls.supvArchiveUploadUrl, params("supv_id" to supvId, "arc_id" to arcId), listener)

    // 成长
    /** The user's collection of one type (2 cases, 3 intervention programmes), page by page. */
    fun requestCaseList(context: Context, type: Int, startPage: Int, pageLength: Int, listener: ResponseListener) =
        HttpClient.get(context, CASE_LIST, ApiUrls.myGrowUpCollectUrl, params("type" to type, "start_page" to startPage, "page_length" to pageLength), listener)

    /**
     * Goes to the same address as requestCaseList; only the request id and the type param tell
     * their replies apart.
     */
    fun requestInterventionPrograms(context: Context, type: Int, startPage: Int, pageLength: Int, listener: ResponseListener) =
        HttpClient.get(context, INTERVENTION_PROGRAMS, ApiUrls.myGrowUpCollectUrl, params("type" to type, "start_page" to startPage, "page_length" to pageLength), listener)

    /** Collects ("1") or drops ("0") a case. */
    fun collectCase(context: Context, caseId: Int, collect: String, callback: ResponseCallback) =
        HttpClient.postWithMap(context, COLLECT, ApiUrls.caseCollectUrl, params("case_id" to caseId, "collect" to collect), mapOf("collect" to collect), callback)

    /** Collects ("1") or drops ("0") an intervention programme. */
    fun collectProgramme(context: Context, programmeId: Int, collect: String, callback: ResponseCallback) =
        HttpClient.postWithMap(context, COLLECT, ApiUrls.interProgrammeCollectUrl, params("inte_id" to programmeId, "collect" to collect), mapOf("collect" to collect), callback)
}
