/*
 * Shows the user's cases as a paged list inside a pull-to-refresh layout, with a multi-state
 * container that switches between the content and empty views. initView builds a CaseAdapter over
 * the shared caseList, and initData requests the first page. Replies arrive in onSuccess: the JSON
 * is parsed, its result code is checked, and the rows go to showCaseList. That method merges the
 * rows, closes the refresh or load-more indicator and advances pageNo. Pull-to-refresh resets
 * pageNo to 1, and load-more requests whatever page comes next.
 */
package app.growup.group.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.growup.bean.Case
import com.fenvavex.psychologist.growup.bean.MyCollectDataBean
import com.fenvavex.psychologist.network.gson.JsonUtils
import app.config.AppIds
import com.fenvavex.psychologist.event.EventMessage
import app.growup.adapter.CaseAdapter
import app.h5.links.WebLinks
import app.http.ResponseListener
import app.multistate.fragment.MultiStateFragment
import app.supervise.api.ApiManager
import app.supervise.api.ResultChecker
import app.ui.decor.BottomSpacingItemDecoration
import com.zy.multistatepage.MultiStateContainer

/**
 * The fragment passes itself as the ResponseListener for its requests, so replies come back into
 * onSuccess and onError here.
 */
class MyCaseListFragment : MultiStateFragment(), ResponseListener {

    /**
     * Stays null until initView creates it, so the null-safe calls do nothing before that.
     */
    private var adapter: CaseAdapter? = null
    /**
     * Next page to request, starting at 1. Each handled reply advances it, and a refresh sets it
     * back to 1.
     */
    private var pageNo = 1
    /**
     * A reply shorter than this marks the end of the data. For example, 9 rows against 15 stops
     * load-more, while exactly 15 keeps it enabled.
     */
    private var pageSize = 15
    /**
     * The adapter holds this same list instance, so edits show after notifyDataSetChanged, and
     * click positions index into it directly.
     */
    private var caseList: MutableList<Case> = ArrayList()

    companion object {
        @JvmStatic
        fun newInstance(): MyCaseListFragment {
            val args = Bundle()
            val fragment = MyCaseListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Later lookups go through requireView by id, so they only work once this view exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_case_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Asks for the current pageNo, and the reply comes back tagged with
     * ApiManager.caseListRequestId().
     */
    private fun loadCases() {
        ApiManager.requestCaseList(hostActivity, 2, pageNo, pageSize, this)
    }

    /**
     * The old rows are cleared only when the reply arrives during a refresh, so they stay visible
     * while it runs and the new first page replaces them instead of being appended.
     */
    private fun showCaseList(list: List<Case>?) {
        if (requireView().findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_case_list).isRefreshing) {
            requireView().findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_case_list).finishRefresh()
            caseList.clear()
        }
        if (list != null) {
            if (list.size > 0) {
                caseList.addAll(list)
                adapter?.notifyDataSetChanged()
                if (requireView().findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_case_list).isLoading) {
                    requireView().findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_case_list).finishLoadMore()
                }
                // When a full page of 15 arrives, the next load-more returns no rows and the empty
                // branch below ends loading.
                if (list.size < pageSize) {
                    requireView().findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_case_list).finishLoadMoreWithNoMoreData()
                }
                // This branch runs when rows did arrive, so on the first page it shows the
                // content state.
                if (pageNo == 1) {
                    requireView().findViewById<MultiStateContainer>(AppIds.ViewIds.multiStateContainer).showSuccess()
                }
            } else {
                if (requireView().findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_case_list).isLoading) {
                    requireView().findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_case_list).finishLoadMoreWithNoMoreData()
                }
                if (pageNo == 1) {
                    requireView().findViewById<MultiStateContainer>(AppIds.ViewIds.multiStateContainer).showEmpty()
                }
            }
        } else {
            if (requireView().findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_case_list).isLoading) {
                requireView().findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_case_list).finishLoadMoreWithNoMoreData()
            }
            if (pageNo == 1) {
                requireView().findViewById<MultiStateContainer>(AppIds.ViewIds.multiStateContainer).showEmpty()
            }
        }
        // This runs for every handled reply, empty or not. For example, after a refresh reply for
        // page 1, the next load-more asks for page 2.
        pageNo++
    }

    override fun initData() {
        loadCases()
    }

    override fun initListener() {
        requireView().findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_case_list).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Only resets the counter; the list is cleared in showCaseList because the layout
                // is still refreshing when the reply arrives.
                pageNo = 1
                loadCases()
            }
        })
        requireView().findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_case_list).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Uses the pageNo already advanced by the previous reply.
                loadCases()
            }
        })
        // Runs after initView has created the adapter; if the adapter were still null, no click
        // listener would be set.
        adapter?.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The adapter's position maps straight onto caseList because both share one list.
                WebLinks.openCaseDetail(hostActivity, caseList[position].case_id)
            }
        })
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(AppIds.ViewIds.rv_my_case_list).layoutManager = LinearLayoutManager(hostActivity)
        requireView().findViewById<RecyclerView>(AppIds.ViewIds.rv_my_case_list).addItemDecoration(
                BottomSpacingItemDecoration(resources.getDimensionPixelOffset(R.dimen.qb_px_20)))
        // Gets caseList itself, not a copy, which is what lets showCaseList update the view.
        adapter = CaseAdapter(R.layout.item_case_list, caseList)
        requireView().findViewById<RecyclerView>(AppIds.ViewIds.rv_my_case_list).adapter = adapter
    }

    override fun onSuccess(requestID: Int, s: String) {
        // Replies with any other request id are ignored.
        if (requestID == ApiManager.caseListRequestId()) {
            try {
                val bean = JsonUtils.gsonToResultBean(s, MyCollectDataBean::class.java)
                // A refused reply, or a null rt or desc that throws into the catch below, ends a
                // running refresh or load-more.
                if (ResultChecker.checkResult(hostActivity, bean.rt!!)) {
                    // A null data object passes null on, which shows the empty state on page 1.
                    val dataBean = bean.data
                    showCaseList(dataBean?.collect_case_list)
                } else {
                    showToast(bean.desc!!)
                    requireView().findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_case_list).finishRefresh(false)
                    requireView().findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_case_list).finishLoadMore(false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any parse or processing exception shows a fixed retry toast, and pageNo is left
                // unchanged.
                showToast("请求出错，请重试...")
                requireView().findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_case_list).finishRefresh(false)
                requireView().findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_case_list).finishLoadMore(false)
            }
        }
    }

    /**
     * Request start and finish need no handling here.
     */
    override fun onStart(requestID: Int) {}
    override fun onFinish(requestID: Int) {}
    // A failed request ends a running refresh or load-more; the next one asks for the same page.
    override fun onError(requestID: Int, errorCode: Int, message: String) {
        showToast(message)
        requireView().findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_case_list).finishRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_case_list).finishLoadMore(false)
    }

    /**
     * Event-bus messages are accepted but ignored.
     */
    override fun onEventMessage(eventMessage: EventMessage) {
    }



}
