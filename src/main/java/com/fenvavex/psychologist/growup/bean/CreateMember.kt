package com.fenvavex.psychologist.growup.bean

/** The psychologist who created the group of a supervision. */
data class CreateMember(
    val cons_id: Int,
    val cons_name: String?
)
