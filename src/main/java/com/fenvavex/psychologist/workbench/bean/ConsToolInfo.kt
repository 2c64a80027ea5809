package com.fenvavex.psychologist.workbench.bean

/**
 * One assessment tool of the workbench.
 */
class ConsToolInfo {
    var tool_id: Int = 0
    var tool_name: String? = null
}
