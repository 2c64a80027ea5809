package com.fenvavex.psychologist.growup.bean

import java.io.Serializable

/**
 * A member of a supervision. into_group is 1 while the member is in the voice room; isStartMic and
 * volume are the room's own state of the member, not sent by the server.
 */
class Member(
    var cons_id: Int = 0,
    var cons_code: String? = null,
    var cons_name: String = "",
    var cons_header: String? = null,
    var into_group: Int = 0
) : Serializable {
    /**
     * Outside the constructor, a new Member starts with the mic off and volume 0 until the room
     * sets them.
     */
    var isStartMic = false
    var volume = 0
}
