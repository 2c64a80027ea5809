package com.fenvavex.psychologist.login.bean

/**
 * The signed-in psychologist: sid is the session token the H5 pages get.
 */
class UserInfoBean(
    var sid: String? = null,
    var cons_id: Int? = null,
    var cons_code: String? = null,
    var cons_phone: String? = null
)
