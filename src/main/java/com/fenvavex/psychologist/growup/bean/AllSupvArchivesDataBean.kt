package com.fenvavex.psychologist.growup.bean

/** All of the user's case archives. */
data class AllSupvArchivesDataBean(
    val archive_list: List<Archives>?
)
