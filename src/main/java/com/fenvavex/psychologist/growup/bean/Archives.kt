package com.fenvavex.psychologist.growup.bean

import java.io.Serializable

/** One supervisee's case in a supervision; arc_id 0 while no case has been uploaded. */
data class Archives(
    val arc_id: Int,
    val arc_name: String?,
    val cons_header: String?,
    val cons_id: Int
) : Serializable
