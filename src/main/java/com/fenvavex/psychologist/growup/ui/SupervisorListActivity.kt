/*
 * Lists open supervisions page by page in a load-more list, shows the top search keywords above it
 * as tappable links, and lets the user join a supervision from its row. pageNo is the next page to
 * request: initData asks for the first page, each load-more asks for pageNo, and every page that
 * arrives advances it. Joining goes through JoinFromList and the presenter, and the row's position
 * comes back in onJoinSuccess to mark that row joined.
 */
package com.fenvavex.psychologist.growup.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.growup.adapter.SupvGroupAdapter
import app.growup.contract.SupervisorListContract
import app.growup.presenter.SupervisorListPresenter
import app.multistate.fragment.BaseStateActivity
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.event.EventMessage
import com.fenvavex.psychologist.growup.bean.SupvGroup
import com.fenvavex.psychologist.views.MytitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * The supervisions open to join (group type "0": not started yet), page by page, with the search
 * keywords above them; a keyword opens its search, a supervision is joined from its row.
 */
class SupervisorListActivity : BaseStateActivity(), SupervisorListContract.View {
    private val presenter = SupervisorListPresenter(this, this)
    private val adapter = SupvGroupAdapter(R.layout.item_group_list, mutableListOf())
    /**
     * Starts at 1 and rises by one only when a page arrives in showSupervisorList, so a failed
     * request is retried at the same page.
     */
    private var pageNo = 1
    private val pageSize = 15

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SupervisorListActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_supervisor_list

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_supervisor_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_supervisor_list).adapter = adapter
        adapter.addChildClickViewIds(R.id.tv_add_tip)
    }

    override fun initData() {
        presenter.loadSearchKeywords()
        // Group type "0" is passed on every page request, here and on load-more.
        presenter.loadGroupList("0", pageNo, pageSize)
    }

    override fun initListener() {
        findViewById<SmartRefreshLayout>(R.id.srl_supervisor_list).setOnLoadMoreListener {
            presenter.loadGroupList("0", pageNo, pageSize)
        }
        adapter.setOnItemChildClickListener { _, _, position ->
            JoinFromList.ask(this, adapter.data[position]) { supvId, password -> presenter.joinSupervisor(supvId, password, position) }
        }
        findViewById<MytitleBar>(R.id.title_bar).setOnChildViewClick(object : MytitleBar.OnChildViewClickListener {
            override fun onLeftClick(view: View) {
                finish()
            }

            override fun onCenterClick(view: View) {}

            override fun onRightClick(view: View) {}
        })
    }

    /** Appends a page; a page shorter than pageSize is the last. */
    override fun showSupervisorList(list: MutableList<SupvGroup>?) {
        // A null list adds nothing but still ends the load and counts as a page.
        list?.let { adapter.addData(it) }
        val refresh = findViewById<SmartRefreshLayout>(R.id.srl_supervisor_list)
        // For example, with pageSize 15, a page of 15 rows keeps load-more on, while 7 rows or a
        // null list turns it off.
        if ((list?.size ?: 0) < pageSize) refresh.finishLoadMoreWithNoMoreData() else refresh.finishLoadMore()
        pageNo++
    }

    override fun showSearchKeywords(keywords: List<String>?) {
        val row = findViewById<LinearLayout>(R.id.ll_keywords)
        // Old keyword views are cleared first, so a repeated load does not stack duplicates.
        row.removeAllViews()
        keywords?.forEach { keyword ->
            val view = TextView(this)
            view.text = keyword
            view.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            view.setPadding(0, 0, resources.getDimensionPixelOffset(R.dimen.qb_px_24), 0)
            // Each keyword opens SearchActivity, which fills in that keyword and searches it at
            // once.
            view.setOnClickListener { SearchActivity.start(this, keyword) }
            row.addView(view)
        }
    }

    /**
     * Only the one row is updated, not the whole page.
     */
    override fun onJoinSuccess(position: Int) {
        JoinFromList.joined(adapter, position)
        showToast("加入成功")
    }

    override fun showMessage(msg: String) {
        showToast(msg)
        // A failed or refused request ends a running load-more; the next one asks for the same page.
        findViewById<SmartRefreshLayout>(R.id.srl_supervisor_list).finishLoadMore(false)
    }

    override fun attachPresenter(presenter: Any) {}

    override fun onEventMessage(eventMessage: EventMessage) {}
}
