/*
 * Searches supervision groups by keyword and lets the user join a found supervision from its row.
 * Results from SearchPresenter arrive in showSearchResult and replace the list. A join request
 * carries the row's position, which comes back in onJoinSuccess so that only that row is marked
 * joined. A keyword passed in the start intent is put in the box and searched right away.
 */
package com.fenvavex.psychologist.growup.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.growup.adapter.SupvGroupAdapter
import app.growup.contract.SearchContract
import app.growup.presenter.SearchPresenter
import app.multistate.fragment.BaseStateActivity
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.event.EventMessage
import com.fenvavex.psychologist.growup.bean.SearchResultDataBean
import com.fenvavex.psychologist.views.MytitleBar

/**
 * Search of the supervision groups by keyword; a found supervision is joined from its row.
 */
class SearchActivity : BaseStateActivity(), SearchContract.View {
    private val presenter = SearchPresenter(this, this)
    private val adapter = SupvGroupAdapter(R.layout.item_group_list, mutableListOf())

    companion object {
        /** Opens the search; a given keyword is searched at once. */
        fun start(context: Context, keyword: String?) {
            context.startActivity(Intent(context, SearchActivity::class.java).putExtra("keyword", keyword))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_search

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_search_result).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_search_result).adapter = adapter
        // Only taps on a row's join tip reach the child click listener set in initListener.
        adapter.addChildClickViewIds(R.id.tv_add_tip)
    }

    override fun initData() {
        intent.getStringExtra("keyword")?.let {
            findViewById<EditText>(R.id.edt_keyword).setText(it)
            presenter.searchKeyword(it)
        }
    }

    override fun initListener() {
        findViewById<View>(R.id.tv_search).setOnClickListener {
            // The typed text is trimmed; a blank box still sends an empty keyword to the
            // presenter.
            presenter.searchKeyword(findViewById<EditText>(R.id.edt_keyword).text.toString().trim())
        }
        // JoinFromList decides from the row whether to join at once, ask for a password, or do
        // nothing. The position is passed along so onJoinSuccess can update that row.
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

    override fun showSearchResult(data: SearchResultDataBean?) {
        // A null result or a null list empties the list.
        adapter.setList(data?.supv_group_list)
    }

    override fun onJoinSuccess(position: Int) {
        JoinFromList.joined(adapter, position)
        showToast("加入成功")
    }

    override fun showMessage(msg: String) {
        showToast(msg)
    }

    override fun attachPresenter(presenter: Any) {}

    override fun onEventMessage(eventMessage: EventMessage) {}
}
