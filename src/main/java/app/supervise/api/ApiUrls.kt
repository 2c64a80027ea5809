package app.supervise.api

/**
 * 所有 API 地址：基础域名 + 路径。
 */
object ApiUrls {
    // The host is a setting (system property psyt.api.host), so runs and tests can point the app at
    // another server.
    private val host = System.getProperty("psyt.api.host") ?: "https://api.example"
    /** 基础域名 */
    val baseUrl = host
    /** 登录 */
    val loginUrl = "${host}/psyt/consultant/login"
    /** 报告列表 */
    val userReportsUrl = "${host}/psyt/cons_asse/userReportsGet"
    /** 发短信 */
    val sendSmsUrl = "${host}/psyt/consultant/sendSms"
    /** 退出 */
    val logoutUrl = "${host}/psyt/consultant/logout"
    /** 注销发短信 */
    val cancellationSendSmsUrl = "${host}/psyt/consultant/cancellationSendSms"
    /** 注销 */
    val consCancellationUrl = "${host}/psyt/consultant/consCancellation"
    /** 修改手机号 */
    val modifyPhoneUrl = "${host}/psyt/consultant/modifyPhone"
    /** 时长统计 */
    val durationQueryUrl = "${host}/psyt/consultant/durationQuery"
    /** 获取状态 */
    val consStudioStatusUrl = "${host}/psyt/consultant/consStudioStatus"
    /** 潜在来访 */
    val consPotentialUserUrl = "${host}/psyt/consultant/consPotentialUserGet"
    /** 反馈 */
    val consGiveFeedbackUrl = "${host}/psyt/consultant/consGiveFeedback"
    /** 工作室详情 */
    val studioDetailsUrl = "${host}/psyt/studio/studioDetails"
    /** 个人成长 */
    val personalGrowthUrl = "${host}/psyt/basic/personalGrowth"
    /** 预约 */
    val consSubscribeUrl = "${host}/psyt/studio/consSubscribe"
    /** 工作室名片 */
    val consBusinessCardUrl = "${host}/psyt/studio/consBusinessCard"
    /** 首页图 */
    val homePageImgUrl = "${host}/psyt/basic/homePageImg"
    /** 评估类型 */
    val consAssTypesUrl = "${host}/psyt/cons_asse/assTypes"
    /** 评估列表 */
    val consAssListUrl = "${host}/psyt/cons_asse/assList"
    /** 配置 */
    val basicConfigUrl = "${host}/psyt/basic/basicConfigAndroid"
    /** 工具评估 */
    val consToolAsseUrl = "${host}/psyt/studio/consToolAsse"
    /** 群组信息 更新 */
    val supvGroupUpdateUrl = "${host}/psyt/supv/supvGroupUpdate"
    /** 群组公告 添加 */
    val supvGroupUpdateNoticeUrl = "${host}/psyt/supv/supvGroupUpdateNotice"
    /** 案例 收藏 */
    val caseCollectUrl = "${host}/psyt/supv/caseCollect"
    /** 干预方案 收藏 */
    val interProgrammeCollectUrl = "${host}/psyt/supv/interProgrammeCollect"
    /** 我的督导的 成长 收藏 */
    val myGrowUpCollectUrl = "${host}/psyt/supv/myGrowUpCollect"
    /** 我的督导的 成长 search */
    val myGrowUpSearchUrl = "${host}/psyt/supv/myGrowUpSearch"
    /** 我的督导组 列表 */
    val mySupvGroupsListUrl = "${host}/psyt/supv/mySupvGroupsList"
    /** 加入督导 */
    val supvMemberJoinUrl = "${host}/psyt/supv/supvMemberJoin"
    /** 搜索关键词 列表 */
    val searchKeywordsUrl = "${host}/psyt/supv/searchKeywords"
    /** 进入督导 鉴权 */
    val supvIntoAuthUrl = "${host}/psyt/supv/supvIntoAuth"
    /** 督导成员 在线 */
    val supvMemberOnlineUrl = "${host}/psyt/supv/supvMemberOnline"
    /** 全部档案 列表 */
    val consArchivesUrl = "${host}/psyt/supv/consArchivesGet"
    /** 来访档案 列表 */
    val consArchiveUserUrl = "${host}/psyt/archive/consArchiveUserGet"
    /** 督导档案 上传 */
    val supvArchiveUploadUrl = "${host}/psyt/supv/supvArchiveUpload"
    /** 督导档案计划 添加 */
    val supvArchivePlanAddUrl = "${host}/psyt/supv/supvArchivePlanAdd"
    /** 督导档案计划 获取 */
    val supvArchivePlanGetUrl = "${host}/psyt/supv/supvArchivePlanGet"
    /** 群组 列表 */
    val supvGroupsListUrl = "${host}/psyt/supv/supvGroupsList"
    /** 群组 当前督导 */
    val groupCurrentSupvUrl = "${host}/psyt/supv/groupCurrentSupvGet"
    /** 群组 历史督导 列表 */
    val groupPastSupvsUrl = "${host}/psyt/supv/groupPastSupvsGet"
    /** 督导语音房间信息 */
    val supvIntoUrl = "${host}/psyt/supv/supvInto"
    /** 督导成员 添加 */
    val supvdAddUrl = "${host}/psyt/supv/supvdAdd"
    /** 群组 创建 */
    val supvGroupCreateUrl = "${host}/psyt/supv/supvGroupCreate"
    /** 结束督导 */
    val supvHangUpUrl = "${host}/psyt/supv/supvHangUp"
    /** 督导主持人 更换 */
    val supvHostChangeUrl = "${host}/psyt/supv/supvHostChange"
    /** 群组 进度切换 */
    val supvChangeProgressUrl = "${host}/psyt/supv/supvChangeProgress"
    /** 提醒督导 上线 */
    val supvRemindOnlineUrl = "${host}/psyt/supv/supvRemindOnline"
    /** 群组 归档提醒 */
    val supvRemindUploadArcUrl = "${host}/psyt/supv/supvRemindUploadArc"

}
