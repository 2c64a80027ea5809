package com.fenvavex.psychologist.growup.bean

/** One page of the user's plan of cases to bring to supervision. */
data class SupvArchivePlanDataBean(
    val supv_archive_plan_list: List<SupvArchivePlan>?
)
