package com.fenvavex.psychologist.growup.bean

/**
 * The current supervision of a group in the group list; supv_id 0 when there is none.
 * supv_status 0 before, 1 during, 2 after it; join_rule 1 open, 2 with a password.
 */
data class SupvDesc(
    val supv_id: Int,
    val start_time: String?,
    val supv_member_list: List<String>?,
    val supv_status: Int,
    val is_join: Int,
    val is_member_full: Int,
    val join_rule: Int,
    val audit_rule: Int
)
