package com.fenvavex.psychologist.workbench.bean

/**
 * One day of the coming week; isSelected when the psychologist consults that day.
 */
class ConsServiceTime {
    var month: String? = null
    var day: String? = null
    var week: String? = null
    var isSelected: Boolean = false
}
