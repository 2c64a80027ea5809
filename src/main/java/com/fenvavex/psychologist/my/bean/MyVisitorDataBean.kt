package com.fenvavex.psychologist.my.bean

/**
 * One page of the potential visitors.
 */
class MyVisitorDataBean {
    /**
     * Null when the reply carries no list.
     */
    var cons_potential_user_list: List<VisitorBean>? = null
}
