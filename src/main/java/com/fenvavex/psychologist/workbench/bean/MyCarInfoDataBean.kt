package com.fenvavex.psychologist.workbench.bean

/**
 * The business card: the psychologist's photo, name, qualification, message, WeChat QR code and
 * areas of expertise.
 */
class MyCarInfoDataBean {
    var cons_header: String? = null
    var cons_name: String? = null
    var cons_qua: String? = null
    var cons_message: String? = null
    var wechat_qr: String? = null
    var cons_field: List<String>? = null
}
