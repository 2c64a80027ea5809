package com.fenvavex.psychologist.growup.bean

/** A row of the group list. */
data class SupvGroup(
    val group_id: Int,
    val group_name: String?,
    val supv_desc: SupvDesc?
)
