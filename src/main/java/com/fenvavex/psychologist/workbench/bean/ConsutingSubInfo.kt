package com.fenvavex.psychologist.workbench.bean

/**
 * One subscription: the visitor, the date and time, the service mode and the order code.
 */
class ConsutingSubInfo {
    var sub_id: Int = 0
    var user_header: String? = null
    var user_name: String? = null
    var sub_date: String? = null
    var sub_week: String? = null
    var sub_start_time: String? = null
    var sub_end_time: String? = null
    var server_mode: String? = null
    var sub_code: String? = null
}
