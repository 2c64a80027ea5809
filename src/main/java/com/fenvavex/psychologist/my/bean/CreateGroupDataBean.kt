/*
 * Holds the group_id that a reply carries, which may be null.
 */
package com.fenvavex.psychologist.my.bean

data class CreateGroupDataBean(
    val group_id: Int?
)
