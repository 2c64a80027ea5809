/*
 * Holds one group record in read-only properties, with status, case and audit rule kept as raw
 * integers.
 */
package com.fenvavex.psychologist.growup.bean

/**
 * Creator, host, member and archive fields may be null, so callers must check them; every other
 * field is required.
 */
data class SupvDesc1 (
    val create_member: CreateMember?,
    val current_status: Int,
    val group_id: Int,
    val group_name: String,
    val host_member: Member?,
    val ordinary_members: List<Member>?,
    val start_time: String,
    val supv_archives: List<Archives>?,
    val supv_case: Int,
    val supv_id: Int,
    val supving_status: Int,
    val audit_rule: Int
)
