/*
 * Shows a paged list of supervision case archives, lets the user upload one of them to a
 * supervision record or open a case page, and lets the user add new archives through a picker
 * dialog. The activity sends user actions to UploadSuperviseArchivesPresenter and gets results
 * back through the contract View callbacks. Those callbacks are onPlansLoaded, showSupvList,
 * onRefreshStart, onRefreshFinished and onUploadSuccess. pageNo and archivesList are shared by the
 * refresh listener, the load-more listener and onPlansLoaded, and the adapter renders archivesList
 * directly. supvId comes from the launching Intent and decides the title and whether tapping an
 * item uploads it.
 */
package com.fenvavex.psychologist.growup.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.multistate.fragment.BaseStateActivity
import com.fenvavex.psychologist.event.EventMessage
import app.main.core.growup.adapter.SupvArchivesPlanAdapter
import app.main.core.growup.contract.UploadSuperviseArchivesContract
import app.main.core.growup.presenter.UploadSuperviseArchivesPresenter
import app.h5.links.WebLinks
import app.main.core.ui.dialog.SelectSuperviseArchivesDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.growup.bean.SupvArchivePlan
import com.fenvavex.psychologist.views.MytitleBar

class UploadSuperviseArchivesActivity : BaseStateActivity(), UploadSuperviseArchivesContract.View, View.OnClickListener {
    /**
     * 上传督导个案档案活动启动器类
     */
    companion object Launcher {

        /**
         * 根据督导表id启动上传档案页面
         *
         * @param context 上下文对象，用于启动活动
         * @param supv_id 督导表id
         */
        fun start(context: Context, supv_id: Int?) {
            val intent = Intent(context, UploadSuperviseArchivesActivity::class.java)
            // The extra key must match the "supv_id" key read in onCreate.
            intent.putExtra("supv_id", supv_id)
            context.startActivity(intent)
        }
    }

    //督导表id
    private var supvId: Int = 0

    /**
     * Created in initData, so calls made before that are skipped through the safe-call operator.
     */
    private var uploadPresenter: UploadSuperviseArchivesPresenter? = null
    private var planAdapter: SupvArchivesPlanAdapter? = null
    private var superviseArchivesDialog: SelectSuperviseArchivesDialog? = null
    /**
     * The next page to request, starting at 1; it only advances in onPlansLoaded when a non-empty
     * page arrives.
     */
    private var pageNo: Int = 1
    private var pageSize: Int = 15
    /**
     * The adapter is built on this same list, so each change here must be followed by
     * notifyDataSetChanged.
     */
    private var archivesList: MutableList<SupvArchivePlan> = arrayListOf()

    override fun showMessage(msg: String) {
        showToast(msg)
    }

    /**
     * Each call builds a new dialog and replaces the stored reference, which onRefreshFinished
     * uses to dismiss it.
     */
    private fun showSupervisePicker(supvList: List<SupvArchivePlan>) {
        superviseArchivesDialog = SelectSuperviseArchivesDialog(this, supvList)
        superviseArchivesDialog?.setOnSupervisePickListener(object : SelectSuperviseArchivesDialog.OnSupervisePickListener {
            override fun onPicked(archive: SupvArchivePlan) {
                uploadPresenter?.selectArchive(archive.arc_id)
            }
        })
        superviseArchivesDialog?.show()
    }

    override fun showSupvList(list: List<SupvArchivePlan>?) {
        // A null list shows no picker.
        list?.let { showSupervisePicker(it) }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_upload_supervise_archives
    }

    override fun initView() {
        // A positive supvId means the page was opened to upload an archive, and the title reflects
        // that.
        if (supvId > 0) {
            findViewById<MytitleBar>(R.id.title_bar).setTitleText("上传档案")
        } else {
            findViewById<MytitleBar>(R.id.title_bar).setTitleText("受督个案")
        }
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_supervise_archives_plan).layoutManager = layoutManager
        planAdapter = SupvArchivesPlanAdapter(R.layout.item_supv_archives_plan_list, archivesList)
        findViewById<RecyclerView>(R.id.rv_supervise_archives_plan).adapter = planAdapter
    }

    override fun initData() {
        uploadPresenter = UploadSuperviseArchivesPresenter(this, this)
        // Requests the first page; the results come back through onPlansLoaded.
        uploadPresenter?.loadPlans(pageNo, pageSize)
    }

    override fun initListener() {
        findViewById<MytitleBar>(R.id.title_bar).setOnChildViewClick(object : MytitleBar.OnChildViewClickListener {
            override fun onCenterClick(v: View) {
            }

            override fun onLeftClick(v: View) {
                finish()
            }

            override fun onRightClick(v: View) {
            }
        })
        findViewById<ImageView>(R.id.iv_add).setOnClickListener(this)

        findViewById<SmartRefreshLayout>(R.id.srl_supervise_archives).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resets paging so that onPlansLoaded, seeing the layout refreshing, replaces the
                // list instead of appending to it.
                pageNo = 1
                uploadPresenter?.loadPlans(pageNo, pageSize)
            }
        })
        // Load-more reuses the current pageNo, which onPlansLoaded has already moved past the last
        // page it received.
        findViewById<SmartRefreshLayout>(R.id.srl_supervise_archives).setOnLoadMoreListener { uploadPresenter?.loadPlans(pageNo, pageSize) }
        planAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Uploads only when a supervision id was passed in; otherwise tapping an item does
                // nothing.
                if (supvId!=0){
                    uploadPresenter?.uploadArchive(supvId,archivesList[position].arc_id)

                }

            }

        })

        // Registers tv_to_do so that its taps reach the child-click listener instead of the
        // item-click listener.
        planAdapter?.addChildClickViewIds(R.id.tv_to_do)
        planAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                WebLinks.openSupervisionCase(this@UploadSuperviseArchivesActivity,supvId, archivesList[position].arc_id)
            }

        })
    }

    override fun onPlansLoaded(list: List<SupvArchivePlan>?) {
        // 下拉刷新时先清空旧数据
        if (findViewById<SmartRefreshLayout>(R.id.srl_supervise_archives).isRefreshing) {
            archivesList.clear()
            planAdapter?.notifyDataSetChanged()
            findViewById<SmartRefreshLayout>(R.id.srl_supervise_archives).finishRefresh()
        }

        list?.let {
            if (it.size > 0) {
                archivesList.addAll(it)
                planAdapter?.notifyDataSetChanged()
                // For example, with pageSize 15, a full first page moves pageNo from 1 to 2 and
                // keeps load-more open. A later page of 7 rows marks the list as having no more
                // data.
                pageNo++

                if (it.size < pageSize) {
                    findViewById<SmartRefreshLayout>(R.id.srl_supervise_archives).finishLoadMoreWithNoMoreData()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.srl_supervise_archives).finishLoadMore()
                }
            }
        } ?: run {
            // A null result after at least one page has loaded ends paging. A null result on the
            // first page leaves the footer unchanged.
            if (pageNo > 1) {
                findViewById<SmartRefreshLayout>(R.id.srl_supervise_archives).finishLoadMoreWithNoMoreData()
            }
        }
    }

    override fun onRefreshStart() {
        findViewById<SmartRefreshLayout>(R.id.srl_supervise_archives).autoRefresh()
    }

    override fun onRefreshFinished() {
        findViewById<SmartRefreshLayout>(R.id.srl_supervise_archives).closeHeaderOrFooter()
        // Also closes the picker dialog, so it does not stay open once the presenter reports that
        // the refresh is done.
        if (superviseArchivesDialog != null && superviseArchivesDialog!!.isShowing()) {
            superviseArchivesDialog!!.dismiss()
        }
    }

    override fun onUploadSuccess() {
        showMessage("上传成功")
        // Closes the page after a successful upload.
        finish()
    }

    override fun onEventMessage(eventMessage: EventMessage) {
    }

    override fun attachPresenter(presenter: Any) {
    }

    override fun onDataEmpty() {
    }
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_add -> {
                // Adding a plan is left to the presenter, which may respond through showSupvList.
                uploadPresenter?.addPlan()
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        intent?.let {
            // A missing extra gives 0, which means there is no supervision record and disables
            // upload on item tap.
            supvId = it.getIntExtra("supv_id", 0)
        }
        // supvId is set before super.onCreate, so it is already in place if the base class runs
        // initView, which picks the title from it.
        super.onCreate(savedInstanceState)
    }


}
