package com.fenvavex.psychologist.growup.bean

/** One page of the user's collection: cases (type 2) or intervention programmes (type 3). */
data class MyCollectDataBean(
    val collect_case_list: MutableList<Case>?,
    val collect_inte_list: MutableList<InterveneProgramme>?
)
