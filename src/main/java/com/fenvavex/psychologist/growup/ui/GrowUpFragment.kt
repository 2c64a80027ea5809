package com.fenvavex.psychologist.growup.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.growup.group.list.GroupListFragment
import app.multistate.fragment.MultiStateFragment
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.event.EventMessage

/**
 * 主页"成长"标签: the user's supervision groups (GroupListFragment).
 */
class GrowUpFragment : MultiStateFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_growup, container, false)
    }

    override fun initView() {
        childFragmentManager.beginTransaction().replace(R.id.fl_group_list, GroupListFragment.newInstance()).commit()
    }

    override fun initData() {}

    override fun initListener() {}

    override fun onEventMessage(eventMessage: EventMessage) {}
}
