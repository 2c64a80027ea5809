package com.fenvavex.psychologist.growup.bean

/** The supervision groups a keyword found. */
data class SearchResultDataBean(
    val supv_group_list: MutableList<SupvGroup>?
)
