package com.fenvavex.psychologist.workbench.bean

/**
 * One page of the subscriptions of a status.
 */
class ConsutingSubListDataBean {
    var cons_sub_list: List<ConsutingSubInfo>? = null
}
