package com.fenvavex.psychologist.growup.bean

/**
 * A supervision as its voice room shows it; supving_status is the stage (1 case report, 2 peer
 * supervision, 3 peer feedback, 4 supervisee feedback), members' into_group 1 while in the room.
 */
data class SupvRoomDesc(
    val supv_id: Int,
    val group_id: Int,
    val group_name: String?,
    val group_notice: String?,
    val supving_status: Int,
    val host_member: Member?,
    val ordinary_members: List<Member>?
)
