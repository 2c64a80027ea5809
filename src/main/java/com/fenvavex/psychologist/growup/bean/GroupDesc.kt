package com.fenvavex.psychologist.growup.bean

/** A group's own data; is_create is 1 for its creator. */
data class GroupDesc(
    val group_id: Int,
    val group_name: String?,
    var group_notice: String?,
    val is_create: Int,
    val wechat_qr: String?
)
