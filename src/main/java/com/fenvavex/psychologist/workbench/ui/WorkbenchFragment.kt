package com.fenvavex.psychologist.workbench.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.multistate.fragment.MultiStateFragment
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.event.EventMessage

/**
 * 主页"工作台"标签
 */
class WorkbenchFragment : MultiStateFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_workbench, container, false)
    }

    override fun initView() {}

    override fun initData() {}

    override fun initListener() {
        requireView().findViewById<View>(R.id.v_my_card).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.v_my_card -> MyCardActivity.start(requireContext())
        }
    }

    override fun onEventMessage(eventMessage: EventMessage) {}
}
