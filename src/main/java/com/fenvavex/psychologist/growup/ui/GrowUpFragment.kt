/*
 * Runs the growth tab. Three entries swap the list in the lower frame, while the search and
 * supervisor-list entries start screens of their own. show() replaces the frame's fragment with a
 * fresh instance each time and highlights only the matching entry of lists, so each switch starts
 * the chosen list anew. initView shows the groups list first.
 */
package com.fenvavex.psychologist.growup.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.growup.group.list.GroupListFragment
import app.growup.group.list.MyCaseListFragment
import app.growup.group.list.MyInterventionProgramFragment
import app.multistate.fragment.MultiStateFragment
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.event.EventMessage

/**
 * 主页"成长"标签: the entries on top pick the list shown below (the user's supervision groups,
 * collected cases, collected programmes) or open the search and the supervisor list.
 */
class GrowUpFragment : MultiStateFragment(), View.OnClickListener {
    /**
     * The entries that choose a list. Search and supervisor list are added only to get click
     * listeners, so they never take the selected mark.
     */
    private val lists = intArrayOf(R.id.tv_my_groups, R.id.tv_my_cases, R.id.tv_my_programmes)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_growup, container, false)
    }

    override fun initView() {
        show(R.id.tv_my_groups, GroupListFragment.newInstance())
    }

    override fun initData() {}

    override fun initListener() {
        for (id in lists + intArrayOf(R.id.tv_search, R.id.tv_supervisor_list)) {
            requireView().findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_my_groups -> show(v.id, GroupListFragment.newInstance())
            R.id.tv_my_cases -> show(v.id, MyCaseListFragment.newInstance())
            R.id.tv_my_programmes -> show(v.id, MyInterventionProgramFragment.create())
            R.id.tv_search -> SearchActivity.start(requireContext(), null)
            R.id.tv_supervisor_list -> SupervisorListActivity.start(requireContext())
        }
    }

    /** Shows the list in the frame and marks its entry selected. */
    private fun show(entryId: Int, list: Fragment) {
        for (id in lists) {
            requireView().findViewById<View>(id).isSelected = id == entryId
        }
        // replace() with commit() is applied asynchronously, so the new list appears after this
        // returns; the old fragment is removed, not hidden.
        childFragmentManager.beginTransaction().replace(R.id.fl_group_list, list).commit()
    }

    override fun onEventMessage(eventMessage: EventMessage) {}
}
