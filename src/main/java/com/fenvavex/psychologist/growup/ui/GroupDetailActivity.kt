/*
 * Renders one supervision group's detail screen and forwards the user's actions to
 * SupervisePresenter, which answers through the SuperviseDetailView callbacks implemented here.
 * onResume and most success callbacks call loadGroupInfo. showCurrentSupervise then stores the
 * result in groupCurrentSuperviseData and redraws the header, the host icon, the avatar wall, the
 * case list and the action button. Dialogs, the settings popup and click handlers are built once
 * and read that shared model at the moment they fire, so they act on the latest load. History
 * paging keeps its state in pageNo and pastSuperviseList: showPastSupervise advances that state,
 * and pull-to-refresh resets it.
 */
package com.fenvavex.psychologist.growup.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import app.transform.ImageLoader
import app.common.util.DensityUtils
import app.common.util.ToastUtils
import com.fenvavex.psychologist.R
import app.multistate.fragment.BaseStateActivity
import app.h5.links.AppConfig
import app.h5.links.UserInfoHolder
import app.h5.links.WebLinks
import com.fenvavex.psychologist.event.EventMessage
import com.fenvavex.psychologist.event.EventTypes
import app.growup.adapter.PastSuperviseAdapter
import app.growup.adapter.ArchivesAdapter
import com.fenvavex.psychologist.growup.bean.Archives
import com.fenvavex.psychologist.growup.bean.GroupCurrentSuperviseDataBean
import com.fenvavex.psychologist.growup.bean.Member
import com.fenvavex.psychologist.growup.bean.SupvDesc1
import com.fenvavex.psychologist.growup.bean.SupvIntoAuthDataBean
import app.growup.contract.SuperviseDetailContract
import app.growup.presenter.SupervisePresenter
import app.share.ShareCallback
import app.share.ShareDialog
import app.share.ShareManager
import com.fenvavex.psychologist.views.MytitleBar
import app.ui.decor.BottomSpacingItemDecoration
import app.ui.decor.ViewClickListener
import app.ui.dialog.AddGroupNoticeDialog
import app.ui.dialog.JoinConfirmDialog
import app.ui.dialog.JoinSuperviseDialog
import app.ui.dialog.SelectedMemberDialog
import com.fenvavex.psychologist.widget.pop.GroupDetailSettingPop

/**
 * Screen for one supervision group, identified by the "groupId" extra. showCurrentSupervise fills the
 * header, the current supervision and the case list. showPastSupervise pages in the history list.
 */
class GroupDetailActivity : BaseStateActivity(), SuperviseDetailContract.SuperviseDetailView, View.OnClickListener{
    /**
     * lateinit and assigned only in initData, so every presenter call here depends on initData
     * having run first; a call made before that throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter:SupervisePresenter
    // 成员列表
    private var memberList: MutableList<Member>? = ArrayList()
    // 选择成员弹窗
    private var selectedMemberDialog: SelectedMemberDialog? = null
    // 小组信息
    private var groupCurrentSuperviseData: GroupCurrentSuperviseDataBean? = null

    // 是否是组长 1 是, 0 否
    private var isCreator = 0
    // 加入小组确认弹窗
    private var joinConfirmDialog: JoinConfirmDialog? = null
    /**
     * Written on every showJoinConfirmDialog call because the dialog's listener is created only
     * once and must read the type of the latest call.
     */
    private var joinType = 0
    // 密码加入弹窗
    private var joinSuperviseDialog: JoinSuperviseDialog? = null
    // 群公告编辑弹窗
    private var addNoticeDialog:AddGroupNoticeDialog? = null
    // 设置弹窗
    private var settingPopup:GroupDetailSettingPop? = null
    // 历史督导适配器
    private var pastSuperviseAdapter:PastSuperviseAdapter? = null
    // 组id
    private var groupId = -1
    // 历史督导分页
    private var pageNo = 1
    /**
     * A page shorter than this ends paging. For example, 15 rows give finishLoadMore and pageNo 2,
     * while 7 rows give finishLoadMoreWithNoMoreData.
     */
    private var pageSize = 15
    // 历史督导数据
    private var pastSuperviseList:MutableList<SupvDesc1> = ArrayList()


    /**
     * The popup and its listener are built on the first call only; later calls just show it again,
     * and the listener reads groupCurrentSuperviseData when an item is tapped.
     */
    private fun showSettingPop(){
        if (settingPopup == null){
            settingPopup = GroupDetailSettingPop(this@GroupDetailActivity)
            settingPopup?.setViewClickListener(object: ViewClickListener {
                override fun onClick(view: View) {
                    when(view.id){
                        // 编辑小组信息
                        R.id.tv_group_info->{
                            // Requires group_desc with non-null wechat_qr and group_name, because
                            // the !! unwraps turn either null into a NullPointerException.
                            CreateGroupActivity.Launcher.startForUpdate(this@GroupDetailActivity,groupId,
                                groupCurrentSuperviseData?.group_desc?.wechat_qr!!,groupCurrentSuperviseData?.group_desc?.group_name!!)
                        }
                        // 编辑小组公告
                        R.id.tv_group_notice->{
                            // Passes the notice held in the model, which may be null when the
                            // group has none.
                            showNoticeDialog(groupCurrentSuperviseData?.group_desc?.group_notice)
                        }
                    }
                }
            })
        }
        // Anchored below iv_setting, which showCurrentSupervise makes visible only when is_create
        // is 1.
        settingPopup?.showAsDropDown(findViewById<ImageView>(R.id.iv_setting))
    }
    /**
     * The first call builds the dialog with the given notice and attaches the listener; later
     * calls reuse the dialog and only push the new text through setNotice.
     */
    private fun showNoticeDialog(notice:String?){
        if (addNoticeDialog == null){
            addNoticeDialog = AddGroupNoticeDialog(this@GroupDetailActivity, notice)
            addNoticeDialog?.setNoticeEditListener(object: AddGroupNoticeDialog.NoticeEditListener {
                override fun onNoticeEdited(noticeText: String) {
                    // The local model is updated before the request. refreshNotice later reads
                    // the text back from this model, not from the dialog.
                    groupCurrentSuperviseData?.group_desc?.group_notice = noticeText
                    // The dialog stays open here; refreshNotice is the callback that dismisses it.
                    presenter.updateNotice(groupId,noticeText)
                }
            })
        }else{
            addNoticeDialog?.setNotice(notice)
        }
        addNoticeDialog?.show()
    }

    /**
     * The dialog and its listener are built only on the first call; the listener reads the type of
     * the latest call. type 0 joins directly, and any other value asks for a password first.
     */
    private fun showJoinConfirmDialog(type:Int){
        // Stored before the dialog exists or is reused, so both the first and every later call are
        // seen by the shared listener.
        joinType = type
        // 是否显示加群验证弹窗
        if (joinConfirmDialog == null){
            // The supv_id given to the constructor is fixed at first creation. The agree handler
            // below reads supv_id again, so a join always uses the current value.
            joinConfirmDialog = JoinConfirmDialog(this@GroupDetailActivity, groupCurrentSuperviseData?.supv_desc?.supv_id!!, 0)
            joinConfirmDialog?.setViewClickListener(object: ViewClickListener {
                override fun onClick(view: View) {
                    if (view.id == R.id.tv_agree) {
                        joinConfirmDialog?.dismiss()
                        if (joinType == 0){
                            // A direct join sends an empty code string and 0 as the last argument.
                            presenter.joinGroup(groupCurrentSuperviseData?.supv_desc?.supv_id!!, "", 0)
                        }else{
                            // 密码加入输入框
                            showJoinSuperviseDialog()
                        }
                    }
                }
            })
        }
        joinConfirmDialog?.show()
    }
    /**
     * Built lazily like the confirm dialog. Its listener ignores the superviseId and
     * notifySubscribe it receives and always sends the model's current supv_id with 0.
     */
    private fun showJoinSuperviseDialog(){
        if (joinSuperviseDialog == null){
            joinSuperviseDialog = JoinSuperviseDialog(this@GroupDetailActivity, groupCurrentSuperviseData?.supv_desc?.supv_id!!, 0)
            joinSuperviseDialog?.setJoinSuperviseListener(object: JoinSuperviseDialog.JoinSuperviseListener {
                override fun onJoin(superviseCode: String?, superviseId: Int, notifySubscribe: Int) {
                    // A null code sends nothing and leaves the dialog open; onJoinSuccess is what
                    // closes it after a successful join.
                    if (superviseCode != null) {
                        presenter.joinGroup(groupCurrentSuperviseData?.supv_desc?.supv_id!!, superviseCode, 0)
                    }
                }
            })
        }
        joinSuperviseDialog?.show()
    }
    // 显示选择成员弹窗
    private fun showMemberSelectDialog(title: String, type: Int){
        // Refilling the list in place lets an already built SelectedMemberDialog see the current
        // members before setMembers is called below.
        memberList?.clear()
        // Members are gathered only when a current supervision exists (supv_id not 0); otherwise
        // the dialog opens on an empty list.
        if (groupCurrentSuperviseData != null && groupCurrentSuperviseData?.supv_desc != null && groupCurrentSuperviseData?.supv_desc?.supv_id != 0){
            if (groupCurrentSuperviseData?.supv_desc?.host_member != null && groupCurrentSuperviseData?.supv_desc?.host_member?.cons_id != 0){
                // The host goes first, and a host whose cons_id is 0 is left out, the same test
                // showCurrentSupervise uses to show no host.
                memberList?.add(groupCurrentSuperviseData?.supv_desc?.host_member!!)
            }
            groupCurrentSuperviseData?.supv_desc?.ordinary_members?.let { memberList?.addAll(it) }
        }
        // memberList is never null here, so this test amounts to building the dialog on the first
        // call only.
        if (selectedMemberDialog == null && memberList != null){
            selectedMemberDialog = SelectedMemberDialog(this@GroupDetailActivity, memberList as List<Member>, title, type)
            selectedMemberDialog?.setSelectedMemberListener(object: SelectedMemberDialog.SelectedMemberListener {
                // selectedType 1 comes from the host icon and starts the supervision with that
                // member; 2 comes from iv_add and requests that member as the supervised one.
                // Other values, or a missing supervision, do nothing.
                override fun onMemberSelected(member: Member, selectedType: Int) {
                    if (groupCurrentSuperviseData?.supv_desc != null && groupCurrentSuperviseData?.supv_desc?.supv_id != 0){
                        // 选择主持人
                        if (selectedType == 1){
                            // refreshSupervise and reloadSupervise both reload the group info and
                            // close this dialog.
                            presenter.startSupervise(groupCurrentSuperviseData?.supv_desc?.supv_id!!, member.cons_id)
                        }
                        // 添加受督
                        if (selectedType == 2){
                            presenter.requestSupvdCons(groupCurrentSuperviseData?.supv_desc?.supv_id!!, member.cons_id)
                        }
                    }
                }

            })
        }else{
            selectedMemberDialog?.setMembers(memberList as List<Member>)
            selectedMemberDialog?.setTitleAndType(title, type)
        }
        selectedMemberDialog?.show()
    }
    /**
     * Besides the toast, both pending refresh and load-more are ended as failed, since the message
     * may answer either request.
     */
    override fun showMessage(msg: String) {
        showToast(msg)
        // A failed or refused request ends a running refresh or load-more; the next one asks for
        // the same page.
        findViewById<SmartRefreshLayout>(R.id.srl_group_detail)?.finishRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.srl_group_detail)?.finishLoadMore(false)
    }
    /**
     * A null bean or a missing current supervision is ignored without feedback; otherwise the
     * voice room opens for the current supv_id with this bean.
     */
    override fun showIntoAuth(bean: SupvIntoAuthDataBean?) {
        if (bean != null && groupCurrentSuperviseData != null && groupCurrentSuperviseData?.supv_desc != null && groupCurrentSuperviseData?.supv_desc?.supv_id != 0){
            VoiceRoomActivity.start(this@GroupDetailActivity,groupCurrentSuperviseData?.supv_desc?.supv_id!!,bean)
        }
    }

    /**
     * Only history page 1 is requested here. The group info itself comes from onResume, which
     * Android runs after onCreate on first display.
     */
    override fun initData() {
        presenter = SupervisePresenter(this@GroupDetailActivity, this)
        // Skipped when onCreate found no groupId extra.
        if (groupId != -1){
            presenter.loadPastSupervise(groupId,pageNo,pageSize)
        }
    }
    override fun initListener() {
        // Only the left title-bar button has an action; it closes the screen.
        findViewById<MytitleBar>(R.id.mytitbar).setOnChildViewClick(object: MytitleBar.OnChildViewClickListener {
            override fun onLeftClick(child: View) {
                finish()
            }

            override fun onCenterClick(child: View) {
            }

            override fun onRightClick(child: View) {
            }

        })
        // A refresh reloads the group and restarts history at page 1. showPastSupervise uses the
        // refresh state to decide whether to clear the old list first.
        findViewById<SmartRefreshLayout>(R.id.srl_group_detail).setOnRefreshListener(object: OnRefreshListener {
            // Two requests go out in parallel, and only showPastSupervise finishes the refresh
            // animation, so the header may update before or after the list.
            override fun onRefresh(it: RefreshLayout) {
                presenter.loadGroupInfo(groupId)
                pageNo = 1
                presenter.loadPastSupervise(groupId, pageNo, pageSize)
            }

        })
        // Load-more reuses the same history request; the page number alone tells it apart from
        // page 1.
        findViewById<SmartRefreshLayout>(R.id.srl_group_detail).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // Requests the page held in pageNo, which showPastSupervise has already moved
                // past the last page it got.
                presenter.loadPastSupervise(groupId, pageNo, pageSize)
            }
        })
        // Every view registered below is handled by the single onClick method of this activity.
        findViewById<RoundedImageView>(R.id.iv_host_img).setOnClickListener(this@GroupDetailActivity)
        findViewById<ImageView>(R.id.iv_add).setOnClickListener(this@GroupDetailActivity)
        findViewById<Button>(R.id.btn_create_supervise).setOnClickListener(this@GroupDetailActivity)
        findViewById<Button>(R.id.btn_to_do).setOnClickListener(this@GroupDetailActivity)
        findViewById<TextView>(R.id.tv_modify).setOnClickListener(this@GroupDetailActivity)
        findViewById<ImageView>(R.id.iv_edt_notice).setOnClickListener(this@GroupDetailActivity)
        findViewById<ImageView>(R.id.iv_setting).setOnClickListener(this@GroupDetailActivity)
        findViewById<RelativeLayout>(R.id.ll_bottom_share).setOnClickListener(this@GroupDetailActivity)
    }

    /**
     * A new adapter is built on each showCurrentSupervise call that has cases, so it is null until
     * the first non-empty case list.
     */
    private var superviseMemberAdapter: ArchivesAdapter? = null
    private var archivesList = mutableListOf<Archives>()

    /**
     * The history list is wired once here. The case list only gets its spacing decoration here,
     * because adding it in showCurrentSupervise would stack another decoration on every reload.
     */
    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_supervise_list).setLayoutManager(LinearLayoutManager(this))
        // Binds the adapter to pastSuperviseList itself, which showPastSupervise then changes in
        // place.
        pastSuperviseAdapter = PastSuperviseAdapter(R.layout.item_supervise_list,pastSuperviseList)
        findViewById<RecyclerView>(R.id.rv_supervise_list).setNestedScrollingEnabled(false)
        findViewById<RecyclerView>(R.id.rv_supervise_list).addItemDecoration(BottomSpacingItemDecoration(resources.getDimensionPixelOffset(R.dimen.qb_px_20)))
        findViewById<RecyclerView>(R.id.rv_supervise_list).setAdapter(pastSuperviseAdapter)

        // The layout manager and adapter for this list are set later, in showCurrentSupervise.
        findViewById<RecyclerView>(R.id.rv_supervise_member).addItemDecoration(BottomSpacingItemDecoration(resources.getDimensionPixelOffset(R.dimen.qb_px_10)))

    }
    override fun attachPresenter(presenter: Any) {
    }

    override fun onLoadFinished() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_group_detail
    }
    /**
     * position is not used. Reloading the group info redraws btn_to_do with the new status, and
     * the password dialog is closed if it is showing, because its listener leaves it open.
     */
    override fun onJoinSuccess(position:Int) {
        presenter.loadGroupInfo(groupId)
        showToast("加入成功")
        if (joinSuperviseDialog?.isShowing == true){
            joinSuperviseDialog?.dismiss()
        }
    }

    /**
     * Event types other than GROUP_UPDATED are ignored.
     */
    override fun onEventMessage(eventMessage: EventMessage) {
        if (eventMessage.type == EventTypes.GROUP_UPDATED) {
            presenter.loadGroupInfo(groupId)
        }
    }

    /**
     * Reads the notice from the model, which showNoticeDialog already updated. A null notice sets
     * empty text rather than the placeholder that showCurrentSupervise shows.
     */
    override fun refreshNotice() {
        findViewById<TextView>(R.id.tv_group_notice).setText(groupCurrentSuperviseData?.group_desc?.group_notice)
        addNoticeDialog?.let {
            if (it.isShowing){
                addNoticeDialog?.dismiss()
            }
        }
    }

    /**
     * Handles a history page whether it answers a refresh, the first load or a load-more, and it
     * is the only place that advances pageNo.
     */
    override fun showPastSupervise(list: List<SupvDesc1>?) {
        // If a pull-to-refresh is running, the old rows are removed first, so page 1 replaces the
        // list instead of being appended; the refresh animation is ended here.
        if (findViewById<SmartRefreshLayout>(R.id.srl_group_detail)?.isRefreshing!!){
            pastSuperviseList.clear()
            pastSuperviseAdapter?.notifyDataSetChanged()
            findViewById<SmartRefreshLayout>(R.id.srl_group_detail)?.finishRefresh()
        }
        // An empty or null list shows the empty view only on page 1.
        list?.let {
            if (list.size > 0){
                findViewById<ConstraintLayout>(R.id.cl_past_emp_supervise).visibility = View.GONE
                pastSuperviseList.addAll(list)
                pastSuperviseAdapter?.notifyDataSetChanged()
                // pageNo moves only after a non-empty page, so an empty or failed page leaves the
                // next request aimed at the same page.
                pageNo += 1
                // A full page, for example 15 of 15, keeps load-more open; a shorter one, such as
                // 4, marks that no more data is left.
                if (list.size >= pageSize){
                    findViewById<SmartRefreshLayout>(R.id.srl_group_detail)?.finishLoadMore()
                }else{
                    findViewById<SmartRefreshLayout>(R.id.srl_group_detail)?.finishLoadMoreWithNoMoreData()
                }
            }else{
                // An empty page shows the empty view only while nothing has been loaded yet, so
                // later empty pages keep the rows already loaded.
                if (pageNo == 1) findViewById<ConstraintLayout>(R.id.cl_past_emp_supervise)?.visibility = View.VISIBLE
                findViewById<SmartRefreshLayout>(R.id.srl_group_detail)?.finishLoadMoreWithNoMoreData()
            }
            return
        }

        // A null list also ends paging after page 1; on page 1 it shows the empty view and leaves
        // the load-more state unchanged.
        if (pageNo > 1){
            findViewById<SmartRefreshLayout>(R.id.srl_group_detail)?.finishLoadMoreWithNoMoreData()
        }else{
            findViewById<ConstraintLayout>(R.id.cl_past_emp_supervise)?.visibility = View.VISIBLE
        }
    }

    override fun onClick(view: View?) {
        when(view?.id){
            // 主持人点击
            R.id.iv_host_img->{
                // Taps by non-creators are ignored, even though the avatar is visible to them when
                // a host exists.
                if (isCreator == 1) showMemberSelectDialog("选择督导主持", 1)
            }
            // showCurrentSupervise shows iv_add only when isCreator is 1, and the dialog's type 2
            // then adds the selected member as the supervised one.
            R.id.iv_add->{
                // 选择受督者弹窗
                showMemberSelectDialog("选择受督成员", 2)
            }
            // 新建督导
            R.id.btn_create_supervise->{
                // Opens the web page with an empty string as the last argument.
                WebLinks.openCreateSupervision(this, groupId,"")
            }
            // Only statuses 11, 12, 20 and 21 act. Others, such as 10, 14 or 22, and a missing
            // supervision, do nothing.
            R.id.btn_to_do->{
                // 根据状态进行操作
                when(groupCurrentSuperviseData?.supv_desc?.current_status){
                    // 立即加入
                    11->{
                        // 0 makes the confirm dialog join directly; 1 makes it ask for a password.
                        showJoinConfirmDialog(0)
                    }
                    // 密码加入
                    12->{
                        showJoinConfirmDialog(1)
                    }
                    // 立即督导、立即旁听
                    20,21->{
                        // Skipped when supv_id is null; showIntoAuth is the callback that opens
                        // the voice room.
                        groupCurrentSuperviseData?.supv_desc?.supv_id?.let { presenter.loadSuperviseStatus(it) }
                    }

                }
            }
            // 修改督导信息
            R.id.tv_modify->{
                // Force-unwraps supv_id. tv_modify is made visible only for creators in
                // showCurrentSupervise.
                WebLinks.openEditSupervision(this, groupId, groupCurrentSuperviseData?.supv_desc?.supv_id!!)
            }
            // 修改群公告
            R.id.iv_edt_notice->{
                // Does nothing while group_desc is missing; otherwise the dialog opens with the
                // current notice, which may be null.
                groupCurrentSuperviseData?.group_desc?.let { showNoticeDialog(it.group_notice) }
            }
            // 设置小组信息
            R.id.iv_setting->{
                showSettingPop()
            }
            // 邀请
            R.id.ll_bottom_share->{
                // 创建者
                if (isCreator == 1){
                    val supvDesc = groupCurrentSuperviseData?.supv_desc
                    // Requires a current plan with a positive supv_id; otherwise a toast asks the
                    // user to create a plan first.
                    if (supvDesc != null && supvDesc.supv_id > 0){
                        // The copy text is the join URL built for supv_id. Only onShareFailed
                        // shows a toast, while onShareError and onShareCancelled are silent.
                        ShareManager.getDefault().newParams(getHostActivity())
                            .setMode(ShareManager.MODE_DEFAULT)
                            .setCopyText(WebLinks.buildJoinSupervisionUrl(this@GroupDetailActivity, supvDesc.supv_id))
                            .setTitle("朋辈督导成员招募中...")
                            .setText("和200万心理师共同成长")
                            .setDialog(ShareDialog(this))
                            .setListener(object: ShareCallback {
                                override fun onShareFailed(type: Int, mode: Int, msg: String) {
                                    showToast(msg)
                                }
                                override fun onShareError(type: Int, mode: Int, msg: String) {
                                }
                                override fun onShareCancelled(type: Int, mode: Int) {
                                }
                            }).share()
                    }else{
                        showToast("请先创建督导计划")
                    }
                }else{
                    // 拉起微信
                    var path = AppConfig.miniProgramPath + "?img=" + groupCurrentSuperviseData?.group_desc?.wechat_qr

                    // Builds the WeChat API client with the app id from AppConfig for this single
                    // launch request.
                    var api = WXAPIFactory.createWXAPI(this@GroupDetailActivity, AppConfig.wechatAppId)
                    // 开发者申请的小程序原始id
                    val req = WXLaunchMiniProgram.Req()
                    req.userName = "MINI_PROGRAM_ORIGINAL_ID"
                    // The mini program opens at the path built above.
                    req.path = path
                    // 可选打开 开发版，体验版和正式版
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                    api.sendReq(req)
                }
            }
        }
    }

    /**
     * groupId is read before super.onCreate, so it is already set when initData and
     * initView run from the base class.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing extra gives -1, the value that initData and onResume check before loading.
        intent?.let {
            groupId = intent.getIntExtra("groupId",-1)
        }
        // Runs after groupId is set, so the base class setup sees the id.
        super.onCreate(savedInstanceState)


    }

    /**
     * Reloading on every resume shows changes made in CreateGroupActivity, web pages or the voice
     * room when the user comes back.
     */
    override fun onResume() {
        super.onResume()
        if (groupId != -1){
            presenter.loadGroupInfo(groupId)
        }
    }

    /**
     * Relies on selectedMemberDialog having been built: the !! on the safe call throws if the
     * member dialog was never opened.
     */
    override fun refreshSupervise() {
        presenter.loadGroupInfo(groupId)
        if (selectedMemberDialog?.isShowing!!){
            selectedMemberDialog?.dismiss()
        }
    }
    /**
     * Does the same as refreshSupervise: reload the group and close the member dialog if it is
     * showing.
     */
    override fun reloadSupervise() {
        presenter.loadGroupInfo(groupId)
        if (selectedMemberDialog?.isShowing!!){
            selectedMemberDialog?.dismiss()
        }
    }

    /**
     * Redraws the whole screen from one group-info response. Sections whose data is missing leave
     * the views from an earlier call as they were, except where an else branch resets them.
     */
    override fun showCurrentSupervise(data: GroupCurrentSuperviseDataBean?) {
        // 小组信息
        groupCurrentSuperviseData = data
        // Without group_desc, the header is untouched and isCreator keeps its previous value,
        // which the sections below still read.
        if (data?.group_desc != null){
            findViewById<TextView>(R.id.tv_group_id).text = "ID ${data?.group_desc?.group_id}"
            findViewById<TextView>(R.id.tv_group_name).text = data?.group_desc?.group_name
            if (TextUtils.isEmpty(data?.group_desc?.group_notice)){
                findViewById<TextView>(R.id.tv_group_notice).text = "该督导小组暂无公告"
            }else{
                findViewById<TextView>(R.id.tv_group_notice).text = data?.group_desc?.group_notice
            }
            // 创建者可以编辑群公告
            isCreator = data?.group_desc?.is_create!!
            // Creators get the create, settings, notice-edit and modify controls. tv_to_do here is
            // the bottom share label, which is a different view from btn_to_do.
            if (data?.group_desc?.is_create == 1){
                findViewById<Button>(R.id.btn_create_supervise).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_setting).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_edt_notice).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_modify).visibility = View.VISIBLE

                findViewById<TextView>(R.id.tv_to_do).text = "招募督导成员"
                // The bottom tip image is shown only to non-creators, with the WeChat share tip.
                findViewById<ImageView>(R.id.iv_bottom_tip).setVisibility(View.GONE);
            }else{
                findViewById<Button>(R.id.btn_create_supervise).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_setting).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_edt_notice).visibility = View.GONE
                findViewById<TextView>(R.id.tv_modify).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_bottom_tip).setVisibility(View.VISIBLE)

                findViewById<TextView>(R.id.tv_to_do).text = "加入督导小组社群"
                findViewById<ImageView>(R.id.iv_bottom_tip).setImageResource(R.mipmap.ic_group_detail_wechat_share_tip)
            }
        }

        // 督导信息
        if (data?.supv_desc != null){
            // A supv_id of 0 means there is no current supervision, and the else branch at the end
            // shows the empty-supervision block.
            if (data?.supv_desc?.supv_id != 0){
                findViewById<ConstraintLayout>(R.id.cl_new_emp_supervise).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_supervise_info).visibility = View.VISIBLE

                // start_time is appended as it arrives, with no formatting.
                findViewById<TextView>(R.id.tv_supv_time).text = "开始时间  " + data?.supv_desc?.start_time

                // 判断是否为组长
                when(isCreator){
                    // 非组长
                    0->{
                        // 督导主持图标
                        if (data?.supv_desc?.host_member != null){
                            // 有主持人显示头像
                            if (data?.supv_desc?.host_member?.cons_id != 0){
                                findViewById<RoundedImageView>(R.id.iv_host_img).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_no_host).visibility = View.GONE

                                var consHeader = data?.supv_desc?.host_member?.cons_header
                                // When cons_header is null, no image is loaded and the view keeps
                                // whatever it showed before, for example the add icon from an
                                // earlier call.
                                consHeader?.let { ImageLoader.loadImage(this, it, findViewById(R.id.iv_host_img)) }
                            }else{
                                findViewById<RoundedImageView>(R.id.iv_host_img).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_no_host).visibility = View.VISIBLE
                            }
                        }else{
                            findViewById<RoundedImageView>(R.id.iv_host_img).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_no_host).visibility = View.VISIBLE
                        }
                    }
                    else->{
                        // 是组长 显示+
                        if (data?.supv_desc?.host_member != null){
                            // 有了主持人显示主持人头像
                            // 有主持人显示头像
                            if (data?.supv_desc?.host_member?.cons_id != 0){
                                findViewById<RoundedImageView>(R.id.iv_host_img).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_no_host).visibility = View.GONE

                                var consHeader = data?.supv_desc?.host_member?.cons_header
                                consHeader?.let { ImageLoader.loadImage(this, it, findViewById(R.id.iv_host_img)) }
                            }else{
                                // With no host, creators still see iv_host_img showing the add
                                // icon, so tapping it opens host selection; non-creators see
                                // tv_no_host instead.
                                findViewById<RoundedImageView>(R.id.iv_host_img).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_no_host).visibility = View.GONE
                                findViewById<RoundedImageView>(R.id.iv_host_img).setImageResource(R.mipmap.ic_add_member)
                            }
                        }else{
                            findViewById<RoundedImageView>(R.id.iv_host_img).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_no_host).visibility = View.GONE
                            findViewById<RoundedImageView>(R.id.iv_host_img).setImageResource(R.mipmap.ic_add_member)
                        }
                    }
                }

                // 图片墙
                if (data?.supv_desc?.ordinary_members != null){
                    // Draws up to 8 overlapping avatars in fl_members; the views are cleared first
                    // so a reload does not add them twice.
                    if (data?.supv_desc?.ordinary_members?.size!! > 0){
                        findViewById<TextView>(R.id.tv_no_member).visibility = View.GONE
                        findViewById<FrameLayout>(R.id.fl_members).visibility = View.VISIBLE
                        findViewById<FrameLayout>(R.id.fl_members).removeAllViews()
                        // m is the horizontal step between avatars in pixels.
                        var m = resources.getDimensionPixelOffset(R.dimen.qb_px_8).toFloat()
                        var left:Int
                        // The first avatar starts furthest right and each next one moves left by
                        // m. With 3 members and m of 8 px, the left margins are 16, 8 and 0; with
                        // 8 or more they start at 56.
                        if (data?.supv_desc?.ordinary_members?.size!! > 8){
                            left = (m * 7).toInt()
                        }else{
                            left = (m * (data?.supv_desc?.ordinary_members?.size!! - 1)).toInt()
                        }
                        for (index in data?.supv_desc?.ordinary_members!!.indices){
                            // Only the first 8 members get an avatar.
                            if (index == 8){
                                break
                            }
                            var img = RoundedImageView(this@GroupDetailActivity)
                            img.borderWidth = DensityUtils.dipToPx(this@GroupDetailActivity,0.5f).toFloat()
                            img.borderColor = Color.parseColor("#ffffff")
                            // A 100dp corner radius on the 35px-square image rounds it into a
                            // circle, with a 0.5dp white border.
                            img.setCornerRadius(DensityUtils.dipToPx(this@GroupDetailActivity,100f).toFloat())
                            var params = FrameLayout.LayoutParams(resources.getDimensionPixelOffset(R.dimen.qb_px_35),resources.getDimensionPixelOffset(R.dimen.qb_px_35))
                            img.setScaleType(ImageView.ScaleType.CENTER_CROP)
                            params.setMargins(left,0,0,0)
                            // FrameLayout draws later children on top, so each avatar to the left
                            // covers part of the one before it.
                            findViewById<FrameLayout>(R.id.fl_members).addView(img,params)
                            left -= m.toInt()
                            // 超过8个第一个位置显示更多
                            if (index == 0 && data?.supv_desc?.ordinary_members!!.size > 8){
                                img.setImageResource(R.mipmap.ic_head_more)
                            }else{
                                ImageLoader.loadImage(this@GroupDetailActivity,data?.supv_desc?.ordinary_members?.get(index)?.cons_header,img)
                            }
                        }

                    }else{
                        findViewById<TextView>(R.id.tv_no_member).visibility = View.VISIBLE
                        findViewById<FrameLayout>(R.id.fl_members).visibility = View.GONE
                    }
                }else{
                    findViewById<TextView>(R.id.tv_no_member).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.fl_members).visibility = View.GONE
                }

                // 受督档案
                if (data?.supv_desc?.supv_archives != null){
                    // A non-empty case list is copied into the field, and a new adapter with the
                    // creator view mode is bound each time.
                    if (data?.supv_desc?.supv_archives?.size!! > 0){
                        archivesList.clear()
                        data?.supv_desc?.supv_archives?.let { archivesList.addAll(it) }
                        findViewById<RecyclerView>(R.id.rv_supervise_member).setVisibility(View.VISIBLE);
                        findViewById<RecyclerView>(R.id.rv_supervise_member).setLayoutManager(LinearLayoutManager(this));
                        superviseMemberAdapter = ArchivesAdapter(R.layout.item_supervise_member_list, archivesList)
                        superviseMemberAdapter?.setViewMode(isCreator)
                        findViewById<RecyclerView>(R.id.rv_supervise_member).setAdapter(superviseMemberAdapter);
                        // Only taps on each row's tv_to_do are sent to the listener below.
                        superviseMemberAdapter?.addChildClickViewIds(R.id.tv_to_do);

                        superviseMemberAdapter?.setOnItemChildClickListener(object: OnItemChildClickListener{
                            override fun onItemChildClick(
                                adapter: BaseQuickAdapter<*, *>,
                                view: View,
                                pos: Int
                            ) {
                                // The listener reads groupCurrentSuperviseData at click time, but
                                // `data` is the bean from the bind that created it.
                                if (groupCurrentSuperviseData?.supv_desc != null){
                                    // This local list shadows the field. pos indexes both lists
                                    // the same way because the field was copied from the same bean
                                    // at bind time.
                                    var archivesList = groupCurrentSuperviseData?.supv_desc?.supv_archives
                                    archivesList?.let {
                                        if (archivesList.size > 0 && view.id == R.id.tv_to_do){
                                            // 是否是自己的个案
                                            var userInfo = UserInfoHolder.getInstance()?.userInfo
                                            // A user's own case opens the case page when arc_id is
                                            // not 0; otherwise it opens the upload screen for the
                                            // current supervision.
                                            if (userInfo?.cons_id != null && archivesList[pos].cons_id == userInfo?.cons_id){
                                                if (archivesList[pos].arc_id != 0){

                                                WebLinks.openSupervisionCase(this@GroupDetailActivity, groupCurrentSuperviseData?.supv_desc?.supv_id, archivesList[pos].arc_id)

                                                }else{
                                                    // 补传档案
                                                    UploadSuperviseArchivesActivity.start(this@GroupDetailActivity, groupCurrentSuperviseData?.supv_desc?.supv_id)
                                                }
                                            }else{
                                                // 是否是组长查看
                                                if (isCreator == 1){
                                                    // A creator opens another member's case if it has an
                                                    // arc_id; otherwise the presenter is asked to update
                                                    // that member's state by cons_id.
                                                    if (archivesList[pos].arc_id != 0){

                                                        WebLinks.openSupervisionCase(this@GroupDetailActivity, groupCurrentSuperviseData?.supv_desc?.supv_id, archivesList[pos].arc_id)

                                                    }else{
                                                        groupCurrentSuperviseData?.supv_desc?.let {
                                                            // updateMemberState is called with the supv_id and
                                                            // the cons_id taken from the field list;
                                                            // showMemberUpdate then shows a toast.
                                                            presenter.updateMemberState(it.supv_id, this@GroupDetailActivity.archivesList[pos].cons_id)
                                                        }
                                                    }
                                                }else{
                                                    // 是否允许所有人查看
                                                    if (data?.supv_desc != null && data?.supv_desc?.audit_rule == 1){

                                                        // With audit_rule 1, read from the bean captured at
                                                        // bind time, anyone may open the case.
                                                        WebLinks.openSupervisionCase(this@GroupDetailActivity, groupCurrentSuperviseData?.supv_desc?.supv_id, archivesList[pos].arc_id)

                                                    }else{
                                                        // 是否是督导成员
                                                        var isMember = false
                                                        // Otherwise only ordinary members or the host,
                                                        // matched by cons_code, may open it. A null userInfo
                                                        // does nothing, not even the toast.
                                                        if (userInfo != null){
                                                            if (data?.supv_desc?.ordinary_members != null){
                                                                for (info in data?.supv_desc?.ordinary_members!!) {
                                                                    if (info.cons_code == userInfo.cons_code) {
                                                                        isMember = true
                                                                    }
                                                                }
                                                            }
                                                            // 判断主持人
                                                            if (data?.supv_desc?.host_member != null && !TextUtils.isEmpty(data?.supv_desc?.host_member?.cons_code) && data?.supv_desc?.host_member?.cons_code == userInfo?.cons_code){
                                                                isMember = true
                                                            }

                                                            if (isMember){
                                                                WebLinks.openSupervisionCase(this@GroupDetailActivity, groupCurrentSuperviseData?.supv_desc?.supv_id, groupCurrentSuperviseData?.supv_desc?.supv_archives!!.get(pos).arc_id)

                                                            }else{
                                                                ToastUtils.showToast(this@GroupDetailActivity,"仅限督导成员查看个案哦～" );
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        })

                        // The add row is hidden once the case count reaches supv_case. For
                        // example, with supv_case 3, 3 cases hide it, while 2 cases show it to
                        // creators only.
                        if (data?.supv_desc?.supv_archives?.size!! >= data?.supv_desc?.supv_case!!){
                            findViewById<ConstraintLayout>(R.id.cl_add_supervise_info).visibility = View.GONE
                        }else{
                            if (isCreator == 1){
                                findViewById<TextView>(R.id.tv_supervise_info_tip).setText("添加受督信息");
                                findViewById<ImageView>(R.id.iv_add).visibility = View.VISIBLE;
                                findViewById<ConstraintLayout>(R.id.cl_add_supervise_info).visibility = View.VISIBLE;
                            }else{
                                findViewById<ConstraintLayout>(R.id.cl_add_supervise_info).visibility = View.GONE;
                            }
                        }
                    }else{
                        // 没有具体个案了
                        if (isCreator == 1){
                            // No cases yet: creators get the add prompt and iv_add, while others
                            // see a grey notice with iv_add hidden.
                            findViewById<TextView>(R.id.tv_supervise_info_tip).setText("添加受督信息");
                            findViewById<TextView>(R.id.tv_supervise_info_tip).setTextColor(resources.getColor(R.color.color_111111));
                            findViewById<ImageView>(R.id.iv_add).visibility = View.VISIBLE;
                            findViewById<ConstraintLayout>(R.id.cl_add_supervise_info).visibility = View.VISIBLE;
                        }else{
                            findViewById<ConstraintLayout>(R.id.cl_add_supervise_info).visibility = View.VISIBLE;
                            findViewById<TextView>(R.id.tv_supervise_info_tip).setText("暂无受督信息");
                            findViewById<TextView>(R.id.tv_supervise_info_tip).setTextColor(resources.getColor(R.color.color_c1c1c1));
                            findViewById<ImageView>(R.id.iv_add).visibility = View.GONE;
                        }
                        // The case list is hidden in every branch where supv_archives is empty.
                        findViewById<RecyclerView>(R.id.rv_supervise_member).setVisibility(View.GONE)
                    }
                }else{
                    // A null supv_archives is handled the same way as an empty list.
                    if (isCreator == 1){
                        findViewById<TextView>(R.id.tv_supervise_info_tip).setText("添加受督信息");
                        findViewById<TextView>(R.id.tv_supervise_info_tip).setTextColor(resources.getColor(R.color.color_111111));
                        findViewById<ImageView>(R.id.iv_add).visibility = View.VISIBLE;
                        findViewById<ConstraintLayout>(R.id.cl_add_supervise_info).visibility = View.VISIBLE;
                    }else{
                        findViewById<ConstraintLayout>(R.id.cl_add_supervise_info).visibility = View.VISIBLE;
                        findViewById<TextView>(R.id.tv_supervise_info_tip).setText("暂无受督信息");
                        findViewById<TextView>(R.id.tv_supervise_info_tip).setTextColor(resources.getColor(R.color.color_c1c1c1));
                        findViewById<ImageView>(R.id.iv_add).visibility = View.GONE;
                    }
                    findViewById<RecyclerView>(R.id.rv_supervise_member).setVisibility(View.GONE);
                }
                // 计划状态 10 已加入，11 立即加入，12 密码加入，14 成员已满，20 立即督导，21 立即旁听，22 不可旁听
                when(data?.supv_desc?.current_status){
                    // A status not listed here leaves btn_to_do's text as it was from the layout
                    // or the previous call; onClick decides the action from the same status.
                    10 ->{
                        findViewById<Button>(R.id.btn_to_do).text = "已加入"
                    }
                    11 ->{
                        findViewById<Button>(R.id.btn_to_do).text = "立即加入"
                    }
                    12 ->{
                        findViewById<Button>(R.id.btn_to_do).text = "密码加入"
                    }
                    14 ->{
                        findViewById<Button>(R.id.btn_to_do).text = "成员已满"
                    }
                    20 ->{
                        findViewById<Button>(R.id.btn_to_do).text = "立即督导"
                    }
                    21 ->{
                        findViewById<Button>(R.id.btn_to_do).text = "立即旁听"
                    }
                    22 ->{
                        findViewById<Button>(R.id.btn_to_do).text = "不可旁听"
                    }
                }

            }else{
                // 无督导活动
                findViewById<ConstraintLayout>(R.id.cl_new_emp_supervise).visibility = View.VISIBLE
                // Hides the supervision details and shows the empty-supervision block in their
                // place.
                findViewById<ConstraintLayout>(R.id.cl_supervise_info).visibility = View.GONE
            }
        }
    }

    /**
     * Only shows a toast; no data is reloaded.
     */
    override fun showMemberUpdate() {
        showToast("提醒成功")
    }


    /**
     * No action is taken when the presenter reports no supervision.
     */
    override fun onSuperviseEmpty() {
    }

    companion object {
        /**
         * Puts the "groupId" extra that onCreate reads; callers must pass a real id, since -1
         * disables the loads in initData and onResume.
         */
        fun start(context: Context, groupId: Int) {
            val intent = Intent(context, GroupDetailActivity::class.java)
            intent.putExtra("groupId", groupId)
            context.startActivity(intent)
        }
    }
}
