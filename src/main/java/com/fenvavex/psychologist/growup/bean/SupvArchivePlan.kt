package com.fenvavex.psychologist.growup.bean

/** One case of the user's plan of cases to bring to supervision. */
data class SupvArchivePlan(
    val arc_id: Int,
    val arc_name: String?
)
