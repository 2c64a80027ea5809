package app.supervise.api

/**
 * 所有 API 地址：基础域名 + 路径。
 */
object ApiUrls {
    // The host is a setting (system property psyt.api.host), so runs and tests can point the app at
    // another server.
    private val D = System.getProperty("psyt.api.host") ?: "https://api.example"
    /** 基础域名 */
    val baseUrl = D
    /** 登录 */
    val loginUrl = "${D}/psyt/consultant/login"
    /** 报告列表 */
    val userReportsUrl = "${D}/psyt/cons_asse/userReportsGet"
    /** 发短信 */
    val sendSmsUrl = "${D}/psyt/consultant/sendSms"
    /** 退出 */
    val logoutUrl = "${D}/psyt/consultant/logout"
    /** 注销发短信 */
    val cancellationSendSmsUrl = "${D}/psyt/consultant/cancellationSendSms"
    /** 注销 */
    val consCancellationUrl = "${D}/psyt/consultant/consCancellation"
    /** 修改手机号 */
    val modifyPhoneUrl = "${D}/psyt/consultant/modifyPhone"
    /** 时长统计 */
    val durationQueryUrl = "${D}/psyt/consultant/durationQuery"
    /** 获取状态 */
    val consStudioStatusUrl = "${D}/psyt/consultant/consStudioStatus"
    /** 潜在来访 */
    val consPotentialUserUrl = "${D}/psyt/consultant/consPotentialUserGet"
    /** 反馈 */
    val consGiveFeedbackUrl = "${D}/psyt/consultant/consGiveFeedback"
    /** 工作室详情 */
    val studioDetailsUrl = "${D}/psyt/studio/studioDetails"
    /** 个人成长 */
    val personalGrowthUrl = "${D}/psyt/basic/personalGrowth"
    /** 预约 */
    val consSubscribeUrl = "${D}/psyt/studio/consSubscribe"
    /** 工作室名片 */
    val consBusinessCardUrl = "${D}/psyt/studio/consBusinessCard"
    /** 首页图 */
    val homePageImgUrl = "${D}/psyt/basic/homePageImg"
    /** 评估类型 */
    val consAssTypesUrl = "${D}/psyt/cons_asse/assTypes"
    /** 评估列表 */
    val consAssListUrl = "${D}/psyt/cons_asse/assList"
    /** 配置 */
    val basicConfigUrl = "${D}/psyt/basic/basicConfigAndroid"
    /** 工具评估 */
    val consToolAsseUrl = "${D}/psyt/studio/consToolAsse"
    /** 群组信息 更新 */
    val supvGroupUpdateUrl = "${D}/psyt/supv/supvGroupUpdate"
    /** 群组公告 添加 */
    val supvGroupUpdateNoticeUrl = "${D}/psyt/supv/supvGroupUpdateNotice"
    /** 案例 收藏 */
    val caseCollectUrl = "${D}/psyt/supv/caseCollect"
    /** 干预方案 收藏 */
    val interProgrammeCollectUrl = "${D}/psyt/supv/interProgrammeCollect"
    /** 我的督导的 成长 收藏 */
    val myGrowUpCollectUrl = "${D}/psyt/supv/myGrowUpCollect"
    /** 我的督导的 成长 search */
    val myGrowUpSearchUrl = "${D}/psyt/supv/myGrowUpSearch"
    /** 我的督导组 列表 */
    val mySupvGroupsListUrl = "${D}/psyt/supv/mySupvGroupsList"
    /** 加入督导 */
    val supvMemberJoinUrl = "${D}/psyt/supv/supvMemberJoin"
    /** 搜索关键词 列表 */
    val searchKeywordsUrl = "${D}/psyt/supv/searchKeywords"
    /** 进入督导 鉴权 */
    val supvIntoAuthUrl = "${D}/psyt/supv/supvIntoAuth"
    /** 督导成员 在线 */
    val supvMemberOnlineUrl = "${D}/psyt/supv/supvMemberOnline"
    /** 全部档案 列表 */
    val consArchivesUrl = "${D}/psyt/supv/consArchivesGet"
    /** 来访档案 列表 */
    val consArchiveUserUrl = "${D}/psyt/archive/consArchiveUserGet"
    /** 督导档案 上传 */
    val supvArchiveUploadUrl = "${D}/psyt/supv/supvArchiveUpload"
    /** 督导档案计划 添加 */
    val supvArchivePlanAddUrl = "${D}/psyt/supv/supvArchivePlanAdd"
    /** 督导档案计划 获取 */
    val supvArchivePlanGetUrl = "${D}/psyt/supv/supvArchivePlanGet"
    /** 群组 列表 */
    val supvGroupsListUrl = "${D}/psyt/supv/supvGroupsList"
    /** 群组 当前督导 */
    val groupCurrentSupvUrl = "${D}/psyt/supv/groupCurrentSupvGet"
    /** 群组 历史督导 列表 */
    val groupPastSupvsUrl = "${D}/psyt/supv/groupPastSupvsGet"
    /** 督导语音房间信息 */
    val supvIntoUrl = "${D}/psyt/supv/supvInto"
    /** 督导成员 添加 */
    val supvdAddUrl = "${D}/psyt/supv/supvdAdd"
    /** 群组 创建 */
    val supvGroupCreateUrl = "${D}/psyt/supv/supvGroupCreate"
    /** 结束督导 */
    val supvHangUpUrl = "${D}/psyt/supv/supvHangUp"
    /** 督导主持人 更换 */
    val supvHostChangeUrl = "${D}/psyt/supv/supvHostChange"
    /** 群组 进度切换 */
    val supvChangeProgressUrl = "${D}/psyt/supv/supvChangeProgress"
    /** 提醒督导 上线 */
    val supvRemindOnlineUrl = "${D}/psyt/supv/supvRemindOnline"
    /** 群组 归档提醒 */
    val supvRemindUploadArcUrl = "${D}/psyt/supv/supvRemindUploadArc"

}
