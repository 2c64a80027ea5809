package com.fenvavex.psychologist.growup.bean

/** The voice room of a supervision: its group, host, members and current stage. */
data class SupvVoiceRoomInfoDataBean(
    val supv_desc: SupvRoomDesc?
)
