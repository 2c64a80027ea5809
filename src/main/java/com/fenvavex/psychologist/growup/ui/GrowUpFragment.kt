package com.fenvavex.psychologist.growup.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.growup.group.list.MyCaseListFragment
import app.growup.group.list.MyInterventionProgramFragment
import app.multistate.fragment.MultiStateFragment
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.event.EventMessage

/**
 * 主页"成长"标签: the entries on top pick the list shown below (collected cases, collected
 * programmes).
 */
class GrowUpFragment : MultiStateFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_growup, container, false)
    }

    override fun initView() {
        show(R.id.tv_my_cases, MyCaseListFragment.newInstance())
    }

    override fun initData() {}

    override fun initListener() {
        for (id in intArrayOf(R.id.tv_my_cases, R.id.tv_my_programmes)) {
            requireView().findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_my_cases -> show(v.id, MyCaseListFragment.newInstance())
            R.id.tv_my_programmes -> show(v.id, MyInterventionProgramFragment.create())
        }
    }

    /** Shows the list in the frame and marks its entry selected. */
    private fun show(entryId: Int, list: Fragment) {
        for (id in intArrayOf(R.id.tv_my_cases, R.id.tv_my_programmes)) {
            requireView().findViewById<View>(id).isSelected = id == entryId
        }
        childFragmentManager.beginTransaction().replace(R.id.fl_growup_list, list).commit()
    }

    override fun onEventMessage(eventMessage: EventMessage) {}
}
