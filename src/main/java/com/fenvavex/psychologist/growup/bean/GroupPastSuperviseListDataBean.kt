/*
 * Response body listing a group's past supervisions, each as a SupvDesc1.
 */
package com.fenvavex.psychologist.growup.bean

data class GroupPastSuperviseListDataBean(
    val past_supv_list: List<SupvDesc1>?
)
