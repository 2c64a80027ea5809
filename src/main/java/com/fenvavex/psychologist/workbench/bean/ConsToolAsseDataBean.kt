package com.fenvavex.psychologist.workbench.bean

/**
 * The workbench's assessment tools.
 */
class ConsToolAsseDataBean {
    var tool_info: List<ConsToolInfo>? = null
}
