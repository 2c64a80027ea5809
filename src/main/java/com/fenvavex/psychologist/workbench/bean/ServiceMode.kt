package com.fenvavex.psychologist.workbench.bean

/**
 * One consulting service: its name, length in minutes, fee and the ways it is held.
 */
class ServiceMode {
    var server_name: String = ""
    var cons_duration: String? = null
    var cons_fee: String? = null
    var cons_mode: List<String>? = null
}
