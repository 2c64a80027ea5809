/*
 * Shows a paged list of visitors with pull-to-refresh and load-more. initView builds the adapter
 * over visitorList, initListener wires refresh, load-more, retry and row clicks, and initData asks
 * for the first page. Replies come back through the ResponseListener callbacks: onSuccess parses
 * and checks the result, then handleVisitorData merges the page into visitorList and settles the
 * refresh layout and the state container. pageNo is the shared cursor: refresh and retry set it to
 * 1, and it moves on only after a non-empty page arrives.
 */
package com.fenvavex.psychologist.my.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import app.http.ResponseListener
import app.config.AppIds
import com.fenvavex.psychologist.R
import app.multistate.fragment.BaseStateActivity
import com.fenvavex.psychologist.event.EventMessage
import com.fenvavex.psychologist.my.adapter.MyVisitorListAdapter
import com.fenvavex.psychologist.my.bean.MyVisitorDataBean
import com.fenvavex.psychologist.my.bean.VisitorBean
import com.fenvavex.psychologist.network.gson.JsonUtils
import com.fenvavex.psychologist.network.gson.RequestResultBean
import com.fenvavex.psychologist.views.MytitleBar
import app.supervise.api.ApiManager
import app.supervise.api.ResultChecker
import com.zy.multistatepage.MultiStateContainer
import com.zy.multistatepage.OnRetryEventListener

class MyVisitorListActivity : BaseStateActivity(), ResponseListener {

    /**
     * Built in initView; the calls in initListener use ?. and do nothing while it is still null.
     */
    private var mMyVisitorListAdapter : MyVisitorListAdapter? = null
    /**
     * Holds every loaded page in order; click positions index into it.
     */
    private var visitorList: MutableList<VisitorBean> = ArrayList()
    /**
     * Page to request next, starting at 1.
     */
    private var pageNo = 1
    /**
     * Sent to the server and compared with the returned count to detect the last page.
     */
    private var pageSize = 15

    companion object{
        /**
         * Opens the screen with no extras; the list loads by itself in initData.
         */
        fun start(mContext: Context){
            mContext.startActivity(
                Intent(mContext, MyVisitorListActivity::class.java))
        }
    }

    /**
     * 分页获取访客列表
     */
    private fun requestVisitorList() {
        // Sends the current pageNo, so callers set it first; the reply arrives in onSuccess or
        // onError under getMyVisitorListRequestId().
        ApiManager.requestMyVisitorList(this, pageNo, pageSize, this)
    }

    override fun getLayoutId(): Int = R.layout.activity_my_visitor_list


    // 处理访客列表数据,并更新刷新和加载更多的状态
    private fun handleVisitorData(data: MyVisitorDataBean?) {
        // When data or its list is null, nothing below runs.
        data?.cons_potential_user_list?.also {
            // Old rows are dropped only when a pull-to-refresh is running, and only after the new
            // page has arrived, so load-more pages are appended instead.
            if (findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_visitor).isRefreshing) {
                findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_visitor).finishRefresh()
                visitorList.clear()
            }

            // A non-empty page is appended and pageNo advances, e.g. pageNo 1 with 15 rows leaves
            // 15 items and pageNo 2.
            if (it.size > 0) {
                if (pageNo == 1){
                    findViewById<MultiStateContainer>(AppIds.ViewIds.multiStateContainer).showSuccess()
                    findViewById<View>(AppIds.ViewIds.v_bg).visibility = View.VISIBLE
                }
                visitorList.addAll(it)
                mMyVisitorListAdapter?.notifyDataSetChanged()
                pageNo++
            }else{
                // An empty first page shows the empty state; an empty later page leaves the list
                // and pageNo as they are.
                if(pageNo == 1){
                    findViewById<MultiStateContainer>(AppIds.ViewIds.multiStateContainer).showEmpty()
                    findViewById<View>(AppIds.ViewIds.v_bg).visibility = View.INVISIBLE
                }
            }

            // A short page is the last one: with pageSize 15, 9 rows end a running load-more with
            // the no-more-data footer, or set that flag directly after a first load or refresh; a
            // full page only closes a running load-more.
            if (it.size < pageSize) {
                if (findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_visitor).isLoading) {
                    findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_visitor).finishLoadMoreWithNoMoreData()
                } else {
                    findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_visitor).setNoMoreData(true)
                }
            } else {
                if (findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_visitor).isLoading) {
                    findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_visitor).finishLoadMore()
                }
            }

        }

    }

    override fun initData() {
        requestVisitorList()
    }

    override fun initListener() {
        findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_visitor).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // With pageNo at 1 and the refresh running, handleVisitorData replaces the list
                // rather than appending.
                pageNo = 1
                requestVisitorList()
            }
        })

        findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_visitor).setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Asks for the page after the last non-empty one received.
                requestVisitorList()
            }
        })

        // Only views registered here report child clicks to the listener below.
        mMyVisitorListAdapter?.addChildClickViewIds(R.id.tv_to_do)

        mMyVisitorListAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener{
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                if(view.id == R.id.tv_to_do){
                    // position indexes visitorList, the same list the adapter was built over.
                    VisitorArchivesActivity.start(this@MyVisitorListActivity,visitorList.get(position))
                }
            }
        })

        findViewById<MultiStateContainer>(AppIds.ViewIds.multiStateContainer).setOnRetryEventListener(object :
            OnRetryEventListener {
            override fun retryEvent(multiStateContainer: MultiStateContainer) {
                // Retry starts again from the first page.
                pageNo = 1
                requestVisitorList()
            }

        })

        findViewById<MytitleBar>(AppIds.ViewIds.title_bar).setOnChildViewClick(object :
            MytitleBar.OnChildViewClickListener {
            override fun onLeftClick(view: View) {
                // The left title button closes the screen.
                finish()
            }

            override fun onCenterClick(view: View) {

            }

            override fun onRightClick(view: View) {

            }
        })
    }

    override fun initView() {
        findViewById<RecyclerView>(AppIds.ViewIds.rv_my_visitor).layoutManager =LinearLayoutManager(this)
        // The adapter receives visitorList itself, so handleVisitorData changes that list and
        // calls notifyDataSetChanged.
        mMyVisitorListAdapter = MyVisitorListAdapter(R.layout.item_my_visitor_list,visitorList)
        findViewById<RecyclerView>(AppIds.ViewIds.rv_my_visitor).adapter = mMyVisitorListAdapter
    }


    override fun onStart(requestID: Int) {}

    /**
     * Only the visitor-list request is handled; other request ids are ignored.
     */
    override fun onSuccess(requestID: Int, response: String) {
        when (requestID) {
            ApiManager.getMyVisitorListRequestId() -> {
                try {
                    // A parse error, or a null rt or desc through !!, throws inside the try and
                    // reaches the catch below.
                    val mResultBean: RequestResultBean<MyVisitorDataBean> = JsonUtils.gsonToResultBean(response, MyVisitorDataBean::class.java)
                    // A rejected result code shows the server's description, leaves the list
                    // untouched and ends a running refresh or load-more.
                    if (!ResultChecker.checkResult(this, mResultBean.rt!!)) {
                        showToast(mResultBean.desc!!)
                        findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_visitor).finishRefresh(false)
                        findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_visitor).finishLoadMore(false)
                        return
                    }
                    handleVisitorData(mResultBean.data)

                } catch (e: Exception) {
                    // 解析失败时提示并结束刷新或加载更多
                    showToast("请求出错，请重试...")
                    findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_visitor).finishRefresh(false)
                    findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_visitor).finishLoadMore(false)
                }
            }
        }
    }

    override fun onFinish(requestID: Int) {

    }

    /**
     * On a network failure the message is shown and both animations stop as failed; list and
     * pageNo stay, so the next pull or load-more asks for the same page.
     */
    override fun onError(requestID: Int, errorCode: Int, message: String) {
        showToast(message)
        findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_visitor).finishRefresh(false)
        findViewById<SmartRefreshLayout>(AppIds.ViewIds.srl_my_visitor).finishLoadMore(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onEventMessage(eventMessage: EventMessage) {
    }
}
