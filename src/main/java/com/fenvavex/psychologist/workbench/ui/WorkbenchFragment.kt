/*
 * The workbench tab lists the subscriptions of one of three statuses in pages of ten, with
 * pull-to-refresh and load-more. It also shows the assessment tools, fills the consulting room's
 * services and week days, and opens the card screen or H5 pages. A ConsultingPresenter, built with
 * this fragment as view, is asked for subscription pages and tools, and the results are shown by
 * showSubList and showToolInfo. The room data arrives as raw JSON in onSuccess through ApiManager.
 * subStatus and startPage are shared by the tabs, refresh, load-more and the failure path in
 * showMessage.
 */
package com.fenvavex.psychologist.workbench.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.consulting.presenter.ConsultingPresenter
import app.consulting.view.ConsultingContract
import app.consulting.view.ConsultingView
import app.h5.links.WebLinks
import app.http.ResponseListener
import app.multistate.fragment.MultiStateFragment
import app.supervise.api.ApiManager
import app.supervise.api.ResultChecker
import app.workbench.adapter.ConsServiceTimeAdapter
import app.workbench.adapter.ConsultingSubAdapter
import app.workbench.adapter.ServiceModeAdapter
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.event.EventMessage
import com.fenvavex.psychologist.network.gson.JsonUtils
import com.fenvavex.psychologist.workbench.bean.ConsServiceTime
import com.fenvavex.psychologist.workbench.bean.ConsToolInfo
import com.fenvavex.psychologist.workbench.bean.ConsultingRoomDataBean
import com.fenvavex.psychologist.workbench.bean.ConsutingSubInfo
import com.fenvavex.psychologist.workbench.bean.ConsutingSubListDataBean
import com.fenvavex.psychologist.workbench.bean.ServiceMode
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 主页"工作台"标签: the consulting room (services and the coming week), the tools, the
 * subscriptions by status page by page, the business card and the workbench pages.
 */
class WorkbenchFragment : MultiStateFragment(), ConsultingView.View, ConsultingContract.RoomDataCallback,
    ResponseListener, View.OnClickListener {
    /**
     * Each id gets this fragment as click listener, and onClick maps it to a screen or page.
     */
    private val entries = intArrayOf(R.id.v_my_card, R.id.v_practice_info, R.id.tv_service_setup, R.id.tv_time_setup,
        R.id.iv_room_explain, R.id.iv_time_explain, R.id.iv_evaluation_explain)
    /**
     * The tab at index i selects status i + 1, so the third tab loads status 3.
     */
    private val statusTabs = intArrayOf(R.id.tv_sub_status1, R.id.tv_sub_status2, R.id.tv_sub_status3)
    /**
     * Page size asked for; showSubList also uses it to detect the last page.
     */
    private val pageLength = 10
    private var subStatus = 1
    /**
     * Page number, counted from 1, of the latest page asked for. Page 1 makes showSubList replace
     * the list rather than append to it.
     */
    private var startPage = 1
    private var presenter: ConsultingPresenter? = null
    private val subList = mutableListOf<ConsutingSubInfo>()
    private val serviceModes = mutableListOf<ServiceMode>()
    private val serviceTimes = mutableListOf<ConsServiceTime>()
    /**
     * The adapters hold these list objects, so the lists are changed in place and the adapters are
     * then notified.
     */
    private val subAdapter = ConsultingSubAdapter(R.layout.item_consulting_sub_list, subList)
    private val serviceModeAdapter = ServiceModeAdapter(R.layout.item_consulting_service_mode_list, serviceModes)
    private val serviceTimeAdapter = ConsServiceTimeAdapter(R.layout.item_service_day_list, serviceTimes)

    /**
     * Looked up on each use, so it works only while the view exists.
     */
    private val refresh get() = requireView().findViewById<SmartRefreshLayout>(R.id.srl_workbench)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_workbench, container, false)
    }

    override fun initView() {
        bind(R.id.rv_sub_list, subAdapter, LinearLayoutManager(requireContext()))
        bind(R.id.rv_service_mode, serviceModeAdapter, LinearLayoutManager(requireContext()))
        // The week days scroll sideways.
        bind(R.id.rv_service_time, serviceTimeAdapter, LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false))
        // Taps on tv_add_archives inside a row go to the child click listener instead of the row
        // click listener.
        subAdapter.addChildClickViewIds(R.id.tv_add_archives)
        // Marks the first tab and passes the starting status to the adapter before any data
        // arrives.
        showStatusTab()
    }

    private fun bind(id: Int, adapter: RecyclerView.Adapter<*>, layoutManager: RecyclerView.LayoutManager) {
        val recyclerView = requireView().findViewById<RecyclerView>(id)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    override fun initData() {
        // The presenter must exist before loadAll, whose calls on it would otherwise be skipped.
        presenter = ConsultingPresenter(requireContext(), this)
        loadAll()
    }

    /** The first page of the subscriptions, the tools and the room. */
    private fun loadAll() {
        loadFirstPage()
        presenter?.loadToolList()
        // The room reply comes back to this fragment's onSuccess or onError as the
        // ResponseListener.
        ApiManager.requestRoomData(requireContext(), this)
    }

    private fun loadFirstPage() {
        // Going back to page 1 makes the next page replace the list. Clearing no-more-data lets
        // load-more run again after the last page of an earlier status or refresh.
        startPage = 1
        refresh.setNoMoreData(false)
        presenter?.loadSubList(subStatus, startPage, pageLength)
    }

    override fun initListener() {
        entries.forEach { requireView().findViewById<View>(it).setOnClickListener(this) }
        statusTabs.forEach { requireView().findViewById<View>(it).setOnClickListener(this) }
        refresh.setOnRefreshListener { loadAll() }
        // The page number is raised before the request, for example from 2 to 3, and showMessage
        // lowers it again if that load fails.
        refresh.setOnLoadMoreListener { presenter?.loadSubList(subStatus, ++startPage, pageLength) }
        // The position indexes subList, the adapter's own data, so it names the tapped
        // subscription.
        subAdapter.setOnItemClickListener { _, _, position -> WebLinks.openUserInfo(requireContext(), subList[position].sub_id) }
        subAdapter.setOnItemChildClickListener { _, _, position -> WebLinks.openCaseArchives(requireContext(), subList[position].sub_id) }
    }

    override fun onClick(v: View?) {
        when (val id = v?.id ?: 0) {
            R.id.v_my_card -> MyCardActivity.start(requireContext())
            R.id.v_practice_info -> WebLinks.openPracticeInfo(requireContext())
            R.id.tv_service_setup -> WebLinks.openConsultationSetup(requireContext())
            R.id.tv_time_setup -> WebLinks.openConsultationTime(requireContext())
            R.id.iv_room_explain -> WebLinks.openConsultationRoomExplain(requireContext())
            R.id.iv_time_explain -> WebLinks.openTimeConfigExplain(requireContext())
            R.id.iv_evaluation_explain -> WebLinks.openEvaluationExplain(requireContext())
            in statusTabs -> {
                // The id matched statusTabs, so indexOf finds it and the status is 1, 2 or 3.
                subStatus = statusTabs.indexOf(id) + 1
                showStatusTab()
                // A new status starts again at its page 1.
                loadFirstPage()
            }
        }
    }

    /** Marks the tab of the status shown; the rows show that status' badges. */
    private fun showStatusTab() {
        // Only the tab whose index + 1 equals subStatus is selected.
        statusTabs.forEachIndexed { i, id -> requireView().findViewById<View>(id).isSelected = i + 1 == subStatus }
        subAdapter.type = subStatus
    }

    override fun showSubList(data: ConsutingSubListDataBean?) {
        // A null reply counts as an empty page, so on page 1 it empties the list.
        val page = data?.cons_sub_list ?: emptyList()
        // Page 1 replaces the list and ends a pull-to-refresh, while later pages are appended.
        if (startPage == 1) {
            subList.clear()
            refresh.finishRefresh()
        }
        // For example, 23 subscriptions come as pages of 10, 10 and 3, and the page of 3 ends
        // load-more. With exactly 20, the third request returns an empty page, which ends it.
        subList.addAll(page)
        subAdapter.notifyDataSetChanged()
        // A page shorter than pageLength is the last one.
        if (page.size < pageLength) refresh.finishLoadMoreWithNoMoreData() else refresh.finishLoadMore()
    }

    override fun showToolInfo(toolInfo: List<ConsToolInfo>?) {
        val tools = requireView().findViewById<LinearLayout>(R.id.ll_tools)
        // Old tool views are removed first so that a refresh does not repeat them. A null list
        // leaves the row empty.
        tools.removeAllViews()
        toolInfo?.forEach { tool ->
            val name = layoutInflater.inflate(R.layout.item_consulting_tool, tools, false) as TextView
            name.text = tool.tool_name
            tools.addView(name)
        }
    }

    override fun onRoomDataLoaded(bean: ConsultingRoomDataBean?) {
        // A null bean or list empties the matching list.
        serviceModes.clear()
        serviceModes.addAll(bean?.service_mode_list ?: emptyList())
        serviceModeAdapter.notifyDataSetChanged()
        serviceTimes.clear()
        serviceTimes.addAll(bean?.service_time_list ?: emptyList())
        serviceTimeAdapter.notifyDataSetChanged()
    }

    override fun onSuccess(requestID: Int, response: String) {
        // Only the room request is handled here, and other request ids are ignored.
        if (requestID == ApiManager.roomDataRequestId()) {
            val resultBean = JsonUtils.gsonToResultBean(response, ConsultingRoomDataBean::class.java)
            // ResultChecker judges rt. A reply it does not accept has its desc shown through
            // showMessage, which also ends a running refresh.
            if (ResultChecker.checkResult(requireContext(), resultBean.rt!!)) {
                onRoomDataLoaded(resultBean.data)
            } else {
                showMessage(resultBean.desc!!)
            }
        }
    }

    override fun onError(requestID: Int, errorCode: Int, message: String) {
        // A failure of any request goes to showMessage, so it also ends refresh and load-more.
        showMessage(message)
    }

    override fun attachPresenter(presenter: Any) {}

    override fun showMessage(msg: String) {
        showToast(msg)
        // A failed or refused request ends a running refresh or load-more; a failed page is asked
        // for again by the next load-more.
        if (refresh.isLoading) startPage--
        refresh.finishRefresh(false)
        refresh.finishLoadMore(false)
    }

    /**
     * Events are ignored here.
     */
    override fun onEventMessage(eventMessage: EventMessage) {}
}
