package app.h5.links

/**
 * The app's keys, ids and fixed links. Keys and ids are placeholders: the real ones are not part of
 * the sources.
 */
object AppConfig {
    val wechatAppId = "WECHAT_APP_ID"
    val weixinSecret = "WECHAT_APP_SECRET"
    val qqAppId = "QQ_APP_ID"
    val qqAppKey = "QQ_APP_KEY"
    val umengAppKey = "UMENG_APP_KEY"
    val umVerifySdkInfo = "UMVERIFY_SDK_INFO"

    /** The WeChat mini program page that shows a group's QR code. */
    val miniProgramPath = "pages/index/index"

    /** Channels whose users must tick the agreements before signing in. */
    val primaryAgreementChannel = "huawei"
    /**
     * Second channel with the same agreement rule as primaryAgreementChannel.
     */
    val secondaryAgreementChannel = "xiaomi"

    /** Education levels by code; code 1 is the first. */
    val educationList = listOf("小学", "初中", "高中", "中专", "大专", "本科", "硕士", "博士")

    /** The link a shared business card copies. */
    val copyUrl = "https://h5.example/card"

    /**
     * The agreement pages are fixed links, built anew on each call.
     */
    fun userAgreementUrl() = "https://h5.example/agreement/user"

    fun privacyAgreementUrl() = "https://h5.example/agreement/privacy"

    fun logOffAgreementUrl() = "https://h5.example/agreement/logoff"

    /** The voice room service's app id. */
    fun sdkAppId() = 0
}
