package com.fenvavex.psychologist.growup.bean

import java.io.Serializable

/**
 * The right to enter a supervision's voice room: is_audit 1 for a listener who is no member,
 * im_group the room, consSig the user's signature for it.
 */
data class SupvIntoAuthDataBean(
    val is_audit: Int,
    val is_supv_host: Int,
    val is_create: Int,
    val cons_code: String?,
    val im_group: String?,
    val consSig: String?,
    val supv_archive_ids: List<Archives?>?
) : Serializable
