/*
 * Response body holding the rows of the supervision group list.
 */
package com.fenvavex.psychologist.growup.bean

data class GroupListDataBean(
    val supv_group_list: MutableList<SupvGroup>?
)
