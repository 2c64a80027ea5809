/*
 * Shows the user's intervention programmes as a paged list with pull-to-refresh and load-more, and
 * opens a detail web page when an item is tapped. initData asks for the first page. Refresh and
 * load-more each send a request for the current pageNumber, and this fragment receives the reply
 * as the ResponseListener. A successful reply goes through handleProgramList, which merges the
 * page into interventionPrograms, updates the refresh layout and the multi-state view, and
 * advances pageNumber.
 */
package app.growup.group.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.http.ResponseListener
import app.ui.decor.BottomSpacingItemDecoration
import com.fenvavex.psychologist.event.EventMessage
import app.multistate.fragment.MultiStateFragment
import app.growup.adapter.InterventionProgramAdapter
import app.h5.links.WebLinks
import app.supervise.api.ApiManager
import app.supervise.api.ResultChecker
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.growup.bean.InterveneProgramme
import com.fenvavex.psychologist.growup.bean.MyCollectDataBean
import com.fenvavex.psychologist.network.gson.JsonUtils
import kotlinx.android.synthetic.main.fragment_my_intervention_program.*

class MyInterventionProgramFragment : MultiStateFragment(), ResponseListener {
    // Built in initView over interventionPrograms itself, so items added to or cleared from that
    // list appear after notifyDataSetChanged.
    private var interventionAdapter: InterventionProgramAdapter? = null
    // The 1-based page sent with the next request. Refresh resets it to 1, and it only advances
    // once a successful reply is handled, so a failed request repeats the same page.
    private var pageNumber = 1
    // Sent as the page size and also used as the end-of-data test: with 15, a page of 15 items
    // leaves load-more open, while a page of 9 marks no more data.
    private var pageSize = 15
    // The adapter and the click handler share this list, so a tapped position indexes it directly.
    private var interventionPrograms: MutableList<InterveneProgramme> = mutableListOf()

    companion object {
        @JvmStatic
        fun create(): MyInterventionProgramFragment {
            // The bundle is empty, and onCreate reads nothing from it.
            return MyInterventionProgramFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_intervention_program, container, false)
    }

    override fun initListener() {
        srl_my_intervention_program_list.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Old items are not cleared here. handleProgramList clears them only when the
                // first page arrives, so the current list stays visible during the refresh.
                pageNumber = 1
                loadInterventionPrograms()
            }
        })
        srl_my_intervention_program_list.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Asks for pageNumber, which the previous successful reply has already advanced to
                // the next page.
                loadInterventionPrograms()
            }
        })

        // interventionAdapter is non-null here only if initView has already run. Otherwise
        // no click listener is attached.
        interventionAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The position is valid for interventionPrograms because the adapter displays that
                // same list.
                WebLinks.openProgrammeDetail(
                    hostActivity,
                    interventionPrograms[position].inte_id,
                    interventionPrograms[position].inte_name
                )
            }
        })
    }

    override fun initView() {
        rv_my_intervention_program_list.layoutManager = LinearLayoutManager(hostActivity)
        rv_my_intervention_program_list.addItemDecoration(
            BottomSpacingItemDecoration(
                resources.getDimensionPixelOffset(R.dimen.qb_px_20)
            )
        )
        interventionAdapter = InterventionProgramAdapter(R.layout.item_intervention_program_list, interventionPrograms)
        rv_my_intervention_program_list.adapter = interventionAdapter
    }

    override fun onSuccess(requestID: Int, s: String) {
        when (requestID) {
            // Only replies carrying this request id are handled; any other id is ignored.
            ApiManager.interventionProgramsRequestId() -> {
                try {
                    val resp = JsonUtils.gsonToResultBean(s, MyCollectDataBean::class.java)
                    // A refused reply, or a null rt or desc that throws at the !! operators into
                    // the catch below, leaves the list unchanged and ends a running refresh or
                    // load-more.
                    if (ResultChecker.checkResult(hostActivity, resp.rt!!)) {
                        val data = resp.data
                        handleProgramList(data?.collect_inte_list)
                    } else {
                        showToast(resp.desc!!)
                        srl_my_intervention_program_list.finishRefresh(false)
                        srl_my_intervention_program_list.finishLoadMore(false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    showToast("请求出错，请重试...")
                    srl_my_intervention_program_list.finishRefresh(false)
                    srl_my_intervention_program_list.finishLoadMore(false)
                }
            }
        }
    }

    // A failed request ends a running refresh or load-more; the next one asks for the same page.
    override fun onError(requestID: Int, errorCode: Int, message: String) {
        showToast(message)
        srl_my_intervention_program_list.finishRefresh(false)
        srl_my_intervention_program_list.finishLoadMore(false)
    }

    override fun onStart(requestID: Int) {
    }

    override fun onFinish(requestID: Int) {
    }

    override fun onEventMessage(eventMessage: EventMessage) {
    }

    override fun initData() {
        loadInterventionPrograms()
    }

    private fun loadInterventionPrograms() {
        // Whichever trigger runs, replies come back to this fragment's onSuccess or onError.
        ApiManager.requestInterventionPrograms(hostActivity, 3, pageNumber, pageSize, this)
    }

    private fun handleProgramList(programs: MutableList<InterveneProgramme>?) {
        // A running refresh means this reply is page 1, so it replaces the old items. A load-more
        // reply is appended to them instead.
        if (srl_my_intervention_program_list.isRefreshing) {
            srl_my_intervention_program_list.finishRefresh()
            interventionPrograms.clear()
        }
        if (programs != null) {
            if (programs.isNotEmpty()) {
                interventionPrograms.addAll(programs)
                interventionAdapter?.notifyDataSetChanged()
                // The load-more spinner is stopped only for a non-empty page. A short page is then
                // also flagged as the last one just below.
                if (srl_my_intervention_program_list.isLoading) {
                    srl_my_intervention_program_list.finishLoadMore()
                }
                if (programs.size < pageSize) {
                    srl_my_intervention_program_list.finishLoadMoreWithNoMoreData()
                }
                // Only the first page switches the multi-state view. Later pages leave the current
                // state as it is.
                if (pageNumber == 1) {
                    multiStateContainer.showSuccess()
                }
            } else {
                // An empty page during load-more ends paging. An empty first page shows the empty
                // state instead.
                if (srl_my_intervention_program_list.isLoading) {
                    srl_my_intervention_program_list.finishLoadMoreWithNoMoreData()
                }
                if (pageNumber == 1) {
                    multiStateContainer.showEmpty()
                }
            }
        } else {
            // A null list gets the same handling as an empty one.
            if (srl_my_intervention_program_list.isLoading) {
                srl_my_intervention_program_list.finishLoadMoreWithNoMoreData()
            }
            if (pageNumber == 1) {
                multiStateContainer.showEmpty()
            }
        }
        // Advances after every handled reply, including empty or null ones. For example, after
        // page 1 arrives pageNumber becomes 2, which the next load-more then requests.
        pageNumber++
    }
}
