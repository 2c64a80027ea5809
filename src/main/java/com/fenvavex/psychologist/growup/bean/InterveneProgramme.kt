package com.fenvavex.psychologist.growup.bean

/** A collected intervention programme. */
data class InterveneProgramme(
    val inte_id: Int,
    val inte_name: String
)
