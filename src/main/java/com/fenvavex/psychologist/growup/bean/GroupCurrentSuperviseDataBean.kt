/*
 * Response body pairing a group's own data with its supervision's description.
 */
package com.fenvavex.psychologist.growup.bean

data class GroupCurrentSuperviseDataBean(
    val group_desc: GroupDesc?,
    val supv_desc: SupvDesc1?
)
