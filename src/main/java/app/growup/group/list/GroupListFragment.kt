/*
 * Shows a paged list of groups that the user can refresh, extend by loading more, tap to open, or
 * add to. Each request asks the server for page pageNo, and the reply comes back through the
 * ResponseListener callbacks on this fragment. onSuccess parses the reply and passes the groups to
 * showGroupList. showGroupList appends them to groupList, which the adapter reads directly, then
 * settles the refresh layout and the page state and advances pageNo. A refresh resets pageNo to 1,
 * so the next reply replaces the list instead of extending it.
 */
package app.growup.group.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvavex.psychologist.event.EventMessage
import app.growup.adapter.SupvGroupAdapter
import app.http.ResponseListener
import app.multistate.fragment.MultiStateFragment
import app.supervise.api.ApiManager
import app.supervise.api.ResultChecker
import app.ui.decor.BottomSpacingItemDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zy.multistatepage.MultiStateContainer
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.growup.bean.GroupListDataBean
import com.fenvavex.psychologist.growup.bean.SupvGroup
import com.fenvavex.psychologist.growup.ui.CreateGroupActivity
import com.fenvavex.psychologist.growup.ui.GroupDetailActivity
import com.fenvavex.psychologist.network.gson.JsonUtils
import com.fenvavex.psychologist.network.gson.RequestResultBean

class GroupListFragment : MultiStateFragment(), ResponseListener {

    companion object {
        @JvmStatic
        fun newInstance(): GroupListFragment {
            val fragment = GroupListFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Number of the next page to request. It starts at 1, goes back to 1 on refresh, and goes up
     * only after a reply is accepted. An error leaves it unchanged, so a retry asks for the same
     * page.
     */
    private var pageNo = 1
    /**
     * A reply shorter than this is taken as the last page.
     */
    private var pageSize = 15

    /**
     * This same list instance is handed to the adapter in initView, so changing it and calling
     * notifyDataSetChanged is what updates the screen. The item click handler also looks up
     * positions in it.
     */
    private var groupList = mutableListOf<SupvGroup>()
    private var groupAdapter: SupvGroupAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_my_group_list, container, false);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    /**
     * Sends whatever pageNo currently holds. The result arrives in onSuccess or onError, because
     * this fragment is passed as the listener.
     */
    private fun requestGroupList() {
        ApiManager.getGroupList(hostActivity, pageNo, pageSize, this)
    }

    private fun showGroupList(list: MutableList<SupvGroup>?) {
        // A refresh in progress means pageNo was reset to 1, so the old rows are dropped before
        // the fresh first page is added.
        if (requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_group).isRefreshing) {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_group).finishRefresh()
            groupList.clear()
        }
        list?.let {
            groupList.addAll(it)
            groupAdapter?.notifyDataSetChanged()
            if (it.size > 0) {
                /* - OnLoadMore -*/
                if (requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_group).isLoading) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_group).finishLoadMore()
                }
                // With pageSize 15, a reply of 15 groups leaves load-more open. A reply of 9
                // groups marks the end, so no further load-more request is made.
                if (it.size < pageSize) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_group).finishLoadMoreWithNoMoreData()
                }
                /* - Show MultiState - */
                if (pageNo == 1) {
                    requireView().findViewById<MultiStateContainer>(R.id.multiStateContainer).showSuccess()
                }
            } else {
                /* - OnLoadMore -*/
                if (requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_group).isLoading) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_group).finishLoadMoreWithNoMoreData()
                }
                if (pageNo == 1) {
                    requireView().findViewById<MultiStateContainer>(R.id.multiStateContainer).showEmpty()
                }
            }
        } ?: run {
            /* - OnLoadMore -*/
            if (requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_group).isLoading) {
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_group).finishLoadMoreWithNoMoreData()
            }
            if (pageNo == 1) {
                requireView().findViewById<MultiStateContainer>(R.id.multiStateContainer).showEmpty()
            }
        }
        // This runs for empty and null replies too, so the page counter moves past any page that
        // was accepted.
        pageNo += 1
    }

    override fun onEventMessage(eventMessage: EventMessage) {
    }

    override fun onStart(requestId: Int) {
    }

    override fun onError(requestId: Int, errorCode: Int, message: String) {
        // A failed request ends a running refresh or load-more; the next one asks for the same page.
        showToast(message)
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_group).finishRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_group).finishLoadMore(false)
    }

    override fun onSuccess(requestId: Int, s: String) {
        // Replies to other request ids are ignored here.
        if (requestId == ApiManager.groupListRequestId()) {
            try {
                val bean: RequestResultBean<GroupListDataBean> = JsonUtils.gsonToResultBean<GroupListDataBean>(s, GroupListDataBean::class.java)
                // A refused reply, or a null rt or desc that throws into the catch below, ends a
                // running refresh or load-more.
                if (ResultChecker.checkResult(hostActivity, bean.rt!!)) {
                    showGroupList(bean.data?.supv_group_list)
                } else {
                    showToast(bean.desc!!)
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_group).finishRefresh(false)
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_group).finishLoadMore(false)
                }
            } catch (e: Exception) {
                // Any parse failure, or a null rt or desc, lands here with a fixed message. pageNo
                // is left unchanged.
                showToast("请求出错，请重试...")
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_group).finishRefresh(false)
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_group).finishLoadMore(false)
            }
        }
    }

    override fun onFinish(requestId: Int) {
    }

    override fun initData() {
        requestGroupList()
    }

    override fun initListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_group).setOnRefreshListener {
            // Resetting the counter before the request is what makes showGroupList clear and
            // replace the list when the reply arrives.
            pageNo = 1
            requestGroupList()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_my_group).setOnLoadMoreListener {
            // Load-more reuses pageNo, which the previous accepted reply already advanced.
            requestGroupList()
        }
        // The position is used as an index into groupList, which works because the adapter shows
        // exactly that list.
        groupAdapter?.setOnItemClickListener { _, _, position ->
            GroupDetailActivity.start(hostActivity, groupList[position].group_id)
        }
        requireView().findViewById<View>(R.id.tv_new_group).setOnClickListener {
            CreateGroupActivity.start(hostActivity)
        }
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rv_my_group).layoutManager = LinearLayoutManager(hostActivity)
        requireView().findViewById<RecyclerView>(R.id.rv_my_group).addItemDecoration(BottomSpacingItemDecoration(resources.getDimensionPixelOffset(R.dimen.qb_px_20)))
        // The adapter is given groupList itself, not a copy made in this method.
        groupAdapter = SupvGroupAdapter(R.layout.item_group_list, groupList)
        requireView().findViewById<RecyclerView>(R.id.rv_my_group).adapter = groupAdapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
