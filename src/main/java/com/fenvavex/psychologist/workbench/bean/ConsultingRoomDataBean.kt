package com.fenvavex.psychologist.workbench.bean

/**
 * The consulting room: its services and the days of the coming week.
 */
class ConsultingRoomDataBean {
    var service_mode_list: List<ServiceMode>? = null
    var service_time_list: List<ConsServiceTime>? = null
}
