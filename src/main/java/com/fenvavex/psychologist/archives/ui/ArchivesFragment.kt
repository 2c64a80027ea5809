/*
 * Shows two lists on the archives tab: the first plan entries and every archive.
 * ArchivePlanPresenter fills both through the ArchiveContract view callbacks. The presenter is
 * created in initData, and both lists are requested again on each onResume; until the presenter
 * exists, refreshPlan and refreshArchive do nothing. A tap on a row's to-do button opens that
 * row's case in the web view outside any supervision. The all-plans link opens the plan screen.
 */
package com.fenvavex.psychologist.archives.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.growup.adapter.ArchivesAdapter
import app.growup.contract.ArchiveContract
import app.growup.presenter.ArchivePlanPresenter
import app.h5.links.WebLinks
import app.main.core.growup.adapter.SupvArchivesPlanAdapter
import app.multistate.fragment.MultiStateFragment
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.event.EventMessage
import com.fenvavex.psychologist.growup.bean.Archives
import com.fenvavex.psychologist.growup.bean.SupvArchivePlan
import com.fenvavex.psychologist.growup.ui.UploadSuperviseArchivesActivity

/**
 * 主页"档案"标签: the first plans of cases to bring to supervision (all of them on the plan
 * screen) and all of the user's archives; each row opens its case.
 */
class ArchivesFragment : MultiStateFragment(), ArchiveContract.ArchiveView {
    /**
     * Page size of the plan preview: refreshPlan asks for page 1 with this size.
     */
    private val planLength = 3
    private var presenter: ArchivePlanPresenter? = null
    private val planAdapter = SupvArchivesPlanAdapter(R.layout.item_supv_archives_plan_list, null)
    private val archivesAdapter = ArchivesAdapter(R.layout.item_archives_list, null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_archives, container, false)
    }

    override fun initView() {
        // Both lists get the same setup. Only taps on the tv_to_do child view are reported, so a
        // tap elsewhere on a row does nothing.
        for ((id, adapter) in listOf(R.id.rv_archive_plan to planAdapter, R.id.rv_archives to archivesAdapter)) {
            val recyclerView = requireView().findViewById<RecyclerView>(id)
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            recyclerView.adapter = adapter
            adapter.addChildClickViewIds(R.id.tv_to_do)
        }
    }

    override fun initData() {
        presenter = ArchivePlanPresenter(requireContext(), this)
    }

    /** Both lists load whenever the tab comes back, e.g. from the plan screen. */
    override fun onResume() {
        super.onResume()
        refreshPlan()
        refreshArchive()
    }

    override fun initListener() {
        requireView().findViewById<View>(R.id.tv_all_plans).setOnClickListener {
            UploadSuperviseArchivesActivity.start(requireContext(), 0)
        }
        // The row is read from the adapter's current data at tap time, so it matches whatever
        // showArchivePlanList or showAllArchives last set.
        planAdapter.setOnItemChildClickListener { _, _, position -> openCase(planAdapter.data[position].arc_id) }
        archivesAdapter.setOnItemChildClickListener { _, _, position -> openCase(archivesAdapter.data[position].arc_id) }
    }

    /** A case outside any supervision: supv_id 0. */
    private fun openCase(arcId: Int) {
        WebLinks.openSupervisionCase(requireContext(), 0, arcId)
    }

    override fun showArchivePlanList(list: List<SupvArchivePlan>?) {
        // A null list empties the adapter.
        planAdapter.setList(list)
    }

    override fun showAllArchives(list: List<Archives>?) {
        archivesAdapter.setList(list)
    }

    override fun refreshArchive() {
        presenter?.loadAllArchives()
    }

    override fun refreshPlan() {
        presenter?.loadPlanPage(1, planLength)
    }

    override fun showMessage(msg: String) {
        showToast(msg)
    }

    /**
     * Nothing is kept here; the presenter used is the one created in initData.
     */
    override fun attachPresenter(presenter: Any) {}

    override fun onEventMessage(eventMessage: EventMessage) {}
}
