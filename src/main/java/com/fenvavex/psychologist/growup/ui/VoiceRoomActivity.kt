/*
 * Runs one supervision voice room. The launcher passes an auth bean and a supervision id, and the
 * presenter loads room info. showSupvRoomInfo then fills the header, host avatar, member strip and
 * stage tabs, asks for storage and audio permissions, and joins the TRTC room as anchor, or as
 * audience for auditors. Stage changes, invitations, reminders, entry, exit and ending go to the
 * other participants as "type,consCode" custom command messages, and arriving ones are handled in
 * onRecvCustomCmdMsg. mHostMember and the objects in mMemberList carry the live mic, presence and
 * volume flags that TRTC callbacks and local clicks update, and the adapter or host icons are
 * refreshed afterwards.
 */
package com.fenvavex.psychologist.growup.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.transform.ImageLoader
import app.common.util.DebugLog
import app.multistate.fragment.BaseStateActivity
import app.h5.links.AppConfig
import com.fenvavex.psychologist.event.EventMessage
import app.growup.adapter.MemberAdapter
import app.growup.contract.SuperviseContract
import app.growup.group.list.SuperviseArchivesFragment
import app.growup.presenter.VoiceRoomPresenter
import app.ui.dialog.ConfirmDialog
import app.module.main.ui.dialog.MemberActionDialog
import app.module.main.ui.dialog.RemindSpeakTimeDialog
import app.module.main.ui.dialog.SpeakRequestDialog
import app.core.main.helper.PermissionRequest
import app.init.PrefsStore
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.makeramen.roundedimageview.RoundedImageView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.growup.bean.Member
import com.fenvavex.psychologist.growup.bean.SupvIntoAuthDataBean
import com.fenvavex.psychologist.growup.bean.SupvVoiceRoomInfoDataBean
import com.fenvavex.psychologist.views.MytitleBar

/**
 * Implements SuperviseView, whose overrides (showSupvRoomInfo, setSupvingStatus, setIntoGroup,
 * refreshRoom, hideLoading, showMessage) apply results on screen. TRTC events arrive through the
 * listener installed in enterTrtcRoom, and host-only actions are gated on is_supv_host == 1.
 */
class VoiceRoomActivity : BaseStateActivity(), SuperviseContract.SuperviseView, View.OnClickListener {

    /**
     * Auth data passed in by start. It is null when the extra is absent, and then every
     * is_supv_host and is_audit comparison is false, while the host check in showConfirmDialog is
     * skipped entirely.
     */
    private var mSupvIntoAuthDataBean: SupvIntoAuthDataBean? = null
    private var mVoiceRoomPresenter: VoiceRoomPresenter? = null
    /**
     * Supervision id from the intent, 0 if missing; it is sent with every presenter request made
     * here.
     */
    private var mSupvId: Int = 0
    private var mSupvVoiceRoomInfoDataBean: SupvVoiceRoomInfoDataBean? = null
    /**
     * Local mic state as shown on iv_start_stop_mic. Clicks on cl_bottom flip it, and it is set
     * true on entering the room or accepting an invitation.
     */
    private var isStartMicrophone: Boolean = false
    /**
     * Created only once permissions are granted, so every call goes through ?. and does nothing
     * before that.
     */
    private var mTRTCCloud: TRTCCloud? = null
    // 邀请发言
    private var mInvitationDialog: ConfirmDialog? = null
    // 提醒发言
    private var mRemindSpeakTimeDialog: RemindSpeakTimeDialog? = null

    /**
     * Both confirm dialogs are built on first show and reused afterwards; see
     * showEndSuperviseDialog.
     */
    private var mEndSuperviseDialog: ConfirmDialog? = null
    private var mExitSuperviseDialog: ConfirmDialog? = null

    /**
     * Ordinary members backing the member strip. The list is cleared and refilled in place from
     * room info, so this object stays the same one the adapter is built on.
     */
    private var mMemberList: MutableList<Member> = mutableListOf()
    /**
     * Host from the last room info. Its cons_code is matched against TRTC user ids to drive
     * iv_host_head, iv_mic_state and iv_voicing.
     */
    private var mHostMember: Member? = null
    /**
     * Adapter for rv_member_list. It stays null until room info with at least one ordinary member
     * arrives, so earlier notify calls do nothing.
     */
    private var supvVoiceRoomMemberHeadImgListAdapter: MemberAdapter? = null

    companion object Launcher {
        /**
         * The extra keys written here must match the ones read in onCreate.
         */
        fun start(context: Context, supvId: Int, supvIntoAuthDataBean: SupvIntoAuthDataBean?) {
            val intent = Intent(context, VoiceRoomActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("supvIntoAuthDataBean", supvIntoAuthDataBean)
            bundle.putInt("supvId", supvId)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_voice_room
    }

    override fun initData() {
        mVoiceRoomPresenter = VoiceRoomPresenter(this, this)
        mVoiceRoomPresenter!!.loadRoomInfo(mSupvId, "")
    }

    /**
     * The left title button and the back key both open the exit dialog. The right button opens the
     * end dialog, and initView ties its visibility to is_create.
     */
    override fun initListener() {
        findViewById<MytitleBar>(R.id.mytitlebar).setOnChildViewClick(object : MytitleBar.OnChildViewClickListener {
            override fun onLeftClick(v: View) {
                showExitSuperviseDialog()
            }

            override fun onRightClick(v: View) {
                showEndSuperviseDialog()
            }

            override fun onCenterClick(v: View) {
            }
        })
        findViewById<ConstraintLayout>(R.id.cl_bottom).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_super_status_1).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_super_status_2).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_super_status_3).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_super_status_4).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Auditors are refused before any state changes. Everyone else flips
            // isStartMicrophone, mutes or unmutes local audio, updates their own icon and
            // broadcasts the new state as a type 9 message.
            R.id.cl_bottom -> {
                //麦克风
                if (mSupvIntoAuthDataBean?.is_audit == 1) {
                    showMessage("旁听者没有权限开启")
                    return
                }
                isStartMicrophone = !isStartMicrophone
                if (isStartMicrophone) {
                    mTRTCCloud?.muteLocalAudio(false)
                    findViewById<ImageView>(R.id.iv_start_stop_mic).setImageResource(R.mipmap.ic_start_microphone)
                    sendMicState(mSupvIntoAuthDataBean?.cons_code, "1")
                } else {
                    findViewById<ImageView>(R.id.iv_start_stop_mic).setImageResource(R.mipmap.ic_stop_microphone)
                    mTRTCCloud?.muteLocalAudio(true)
                    sendMicState(mSupvIntoAuthDataBean?.cons_code, "0")
                }
                // A host's mic state shows on the dedicated iv_mic_state icon. A non-host's shows
                // on their own entry in the member strip.
                if (mSupvIntoAuthDataBean?.is_supv_host == 1) {
                    if (isStartMicrophone) {
                        findViewById<ImageView>(R.id.iv_mic_state).setImageResource(R.mipmap.ic_start_microphone)
                        findViewById<ImageView>(R.id.iv_mic_state).setColorFilter(Color.WHITE)
                    } else {
                        findViewById<ImageView>(R.id.iv_mic_state).setImageResource(R.mipmap.ic_stop_microphone)
                        findViewById<ImageView>(R.id.iv_mic_state).setColorFilter(resources.getColor(R.color.color_003460))
                        // Turning the host mic off also hides the speaking indicator.
                        findViewById<ImageView>(R.id.iv_voicing).visibility = View.GONE
                    }
                } else {
                    // Only this user's own strip entry changes, found by matching cons_code.
                    for (item in mMemberList) {
                        if (mSupvIntoAuthDataBean?.cons_code.equals(item.cons_code)) {
                            item.isStartMic = isStartMicrophone
                        }
                    }
                    supvVoiceRoomMemberHeadImgListAdapter?.notifyDataSetChanged()
                }
            }

            // The four stage tabs share one branch. The inner whens map each id to its prompt and
            // to stage number 1 to 4, and their else arms cannot be reached because the outer
            // branch admits only these four ids.
            R.id.tv_super_status_1,
            R.id.tv_super_status_2,
            R.id.tv_super_status_3,
            R.id.tv_super_status_4 -> {
                showConfirmDialog(
                    when (v?.id) {
                        R.id.tv_super_status_1 -> {
                            "确定进入个案报告环节吗？"
                        }
                        R.id.tv_super_status_2 -> {
                            "确定进入朋辈督导环节吗？"
                        }
                        R.id.tv_super_status_3 -> {
                            "确定进入朋辈反馈环节吗？"
                        }
                        R.id.tv_super_status_4 -> {
                            "确定进入受督反馈环节吗？"
                        }
                        else -> {
                            ""
                        }
                    },
                    when (v?.id) {
                        R.id.tv_super_status_1 -> {
                            1
                        }
                        R.id.tv_super_status_2 -> {
                            2
                        }
                        R.id.tv_super_status_3 -> {
                            3
                        }
                        R.id.tv_super_status_4 -> {
                            4
                        }
                        else -> {
                            1
                        }
                    }
                )
            }
        }
    }

    /**
     * 重置所有状态view
     */
    private fun resetStatusViews() {
        // Restores every tab to the inactive colour. Hosts keep an outlined background on each
        // tab, while other users get none.
        findViewById<TextView>(R.id.tv_super_status_1).setTextColor(resources.getColor(R.color.color_aed0ee))
        findViewById<TextView>(R.id.tv_super_status_2).setTextColor(resources.getColor(R.color.color_aed0ee))
        findViewById<TextView>(R.id.tv_super_status_3).setTextColor(resources.getColor(R.color.color_aed0ee))
        findViewById<TextView>(R.id.tv_super_status_4).setTextColor(resources.getColor(R.color.color_aed0ee))
        if (mSupvIntoAuthDataBean?.is_supv_host == 1) {
            findViewById<TextView>(R.id.tv_super_status_1).setBackgroundResource(R.drawable.shape_5781a6_transparent_conrners8)
            findViewById<TextView>(R.id.tv_super_status_2).setBackgroundResource(R.drawable.shape_5781a6_transparent_conrners8)
            findViewById<TextView>(R.id.tv_super_status_3).setBackgroundResource(R.drawable.shape_5781a6_transparent_conrners8)
            findViewById<TextView>(R.id.tv_super_status_4).setBackgroundResource(R.drawable.shape_5781a6_transparent_conrners8)
        } else {
            findViewById<TextView>(R.id.tv_super_status_1).background = null
            findViewById<TextView>(R.id.tv_super_status_2).background = null
            findViewById<TextView>(R.id.tv_super_status_3).background = null
            findViewById<TextView>(R.id.tv_super_status_4).background = null
        }
    }

    /**
     * Resets all tabs, then highlights the one for status 1 to 4. For example, status 3 leaves
     * tabs 1, 2 and 4 inactive and colours tab 3; any other value leaves all four inactive.
     */
    private fun updateSuperStatus(status: Int) {
        resetStatusViews()
        when (status) {
            1 -> {
                findViewById<TextView>(R.id.tv_super_status_1).setTextColor(resources.getColor(R.color.color_fedc5e))
                if (mSupvIntoAuthDataBean?.is_supv_host == 1) {
                    findViewById<TextView>(R.id.tv_super_status_1)
                        .setBackgroundResource(R.drawable.shape_fedc5e_transparent_conrners8)
                } else {
                    findViewById<TextView>(R.id.tv_super_status_1).background = null
                }

            }
            2 -> {
                findViewById<TextView>(R.id.tv_super_status_2).setTextColor(resources.getColor(R.color.color_fedc5e))
                if (mSupvIntoAuthDataBean?.is_supv_host == 1) {
                    findViewById<TextView>(R.id.tv_super_status_2)
                        .setBackgroundResource(R.drawable.shape_fedc5e_transparent_conrners8)
                } else {
                    findViewById<TextView>(R.id.tv_super_status_2).background = null
                }
            }
            3 -> {
                findViewById<TextView>(R.id.tv_super_status_3).setTextColor(resources.getColor(R.color.color_fedc5e))
                if (mSupvIntoAuthDataBean?.is_supv_host == 1) {
                    findViewById<TextView>(R.id.tv_super_status_3)
                        .setBackgroundResource(R.drawable.shape_fedc5e_transparent_conrners8)
                } else {
                    findViewById<TextView>(R.id.tv_super_status_3).background = null
                }
            }
            4 -> {
                findViewById<TextView>(R.id.tv_super_status_4).setTextColor(resources.getColor(R.color.color_fedc5e))
                if (mSupvIntoAuthDataBean?.is_supv_host == 1) {
                    findViewById<TextView>(R.id.tv_super_status_4)
                        .setBackgroundResource(R.drawable.shape_fedc5e_transparent_conrners8)
                } else {
                    findViewById<TextView>(R.id.tv_super_status_4).background = null
                }
            }
        }
    }

    /**
     * Only hosts may change the stage. A bean with is_supv_host 0 returns here, but a null bean
     * skips the check and the dialog still shows.
     */
    private fun showConfirmDialog(message: String, status: Int) {
        mSupvIntoAuthDataBean?.let {
            if (it.is_supv_host == 0) {
                return
            }
        }
        // A new dialog is built on each click, unlike the cached ones. The tabs are only
        // recoloured when setSupvingStatus is called, not when OK is pressed.
        val dialog = ConfirmDialog(this)
        dialog.setMessage(message)
        dialog.setOkText("确定")
        dialog.setCancelText("取消")
        dialog.setListener(object : ConfirmDialog.ConfirmListener {
            override fun onOk() {
                mVoiceRoomPresenter?.requestSupvingStatus(mSupvId, status)
                dialog.dismiss()
            }

            override fun onCancel() {
                dialog.dismiss()
            }
        }).show()
    }

    /**
     * The let branch evaluates to Unit even when the dialog is already showing. So the run block
     * builds the dialog only the first time, and later calls just re-show it.
     */
    private fun showEndSuperviseDialog() {
        mEndSuperviseDialog?.let {
            if (!it.isShowing) it.show()
        }
            ?: run {
                mEndSuperviseDialog = ConfirmDialog(this)
                mEndSuperviseDialog?.setMessage("确定要结束本次督导吗？")
                mEndSuperviseDialog?.setOkText("确定")
                mEndSuperviseDialog?.setCancelText("取消")
                mEndSuperviseDialog?.setListener(object : ConfirmDialog.ConfirmListener {
                    override fun onOk() {
                        // OK does not dismiss the dialog here; hideLoading dismisses it before
                        // broadcasting the end and leaving.
                        mVoiceRoomPresenter?.endSupervise(mSupvId)
                    }

                    override fun onCancel() {
                        mEndSuperviseDialog?.dismiss()
                    }
                })
                mEndSuperviseDialog?.show()
            }
    }

    /**
     * Built once, like the end dialog. The texts given to setOkText and setCancelText are reversed
     * compared with the other dialogs, and the callbacks match that: onOk only dismisses, while
     * onCancel leaves the room.
     */
    private fun showExitSuperviseDialog() {
        mExitSuperviseDialog?.let {
            if (!it.isShowing) it.show()
        }
            ?: run {
                mExitSuperviseDialog = ConfirmDialog(this)
                mExitSuperviseDialog?.setMessage("确定要退出督导房间吗？")
                mExitSuperviseDialog?.setOkText("取消")
                mExitSuperviseDialog?.setCancelText("确定")
                mExitSuperviseDialog?.setListener(object : ConfirmDialog.ConfirmListener {
                    override fun onOk() {
                        mExitSuperviseDialog?.dismiss()
                    }

                    override fun onCancel() {
                        leaveRoom()
                    }
                })
                mExitSuperviseDialog?.show()
            }
    }

    /**
     * Participants (is_audit 0) first tell the server they are leaving, and the actual exit
     * happens in setIntoGroup(0).
     */
    private fun leaveRoom() {
        if (mSupvIntoAuthDataBean?.is_audit == 0) {
            mVoiceRoomPresenter?.requestIntoGroup(mSupvId, 0)
        } else {
            // Auditors, or a null bean, exit TRTC and close at once, with no server round trip and
            // no type 4 broadcast.
            mTRTCCloud?.exitRoom()
            finish()
        }
    }

    /***
     * 发送自定义指令，格式为 type,consCode
     * consCode 为空时使用自己的 cons_code
     *
     * 3.进入督导房间
     * 4.退出督导房间
     * 6.督导主持邀请成员发言
     * 7.督导主持提醒成员发言
     * 8.督导状态已修改
     * 100.结束督导
     */
    private fun sendCustomCmd(type: String, consCode: String?) {
        // Builds "type,code", using the caller's code when it is non-empty and this user's own
        // cons_code otherwise. For example, ("6", "a12") sends "6,a12", and ("8", "") sends "8,"
        // followed by this user's cons_code.
        var message = "".plus(type + "," + mSupvIntoAuthDataBean?.cons_code)
        if (!TextUtils.isEmpty(consCode)) {
            message = "".plus(type + "," + consCode)
        }
        if (mTRTCCloud != null) {
            // Each char is narrowed to one byte, so the payload is message.length bytes long.
            // Command id 1 and the two true flags ask TRTC for reliable, ordered delivery, and
            // receivers split the payload on commas in onRecvCustomCmdMsg.
            mTRTCCloud?.sendCustomCmdMsg(1, ByteArray(message.length) { message[it].toByte() }, true, true)
        }
    }

    // 格式: 9,{"consCode":"...","state":"0"}
    private fun sendMicState(consCode: String?, state: String) {
        // A null consCode is written into the payload as the text null. onRecvCustomCmdMsg has no
        // branch for type 9.
        val message = "9,{\"consCode\":\"$consCode\",\"state\":\"$state\"}"
        if (mTRTCCloud != null) {
            mTRTCCloud?.sendCustomCmdMsg(1, ByteArray(message.length) { message[it].toByte() }, true, true)
        }
    }

    /**
     * Shown when a type 6 message names this user. Accepting unmutes and repeats the mic-on UI of
     * the cl_bottom click but sends no type 9 message; declining only dismisses.
     */
    private fun showInviteDialog() {
        mInvitationDialog?.let {
            if (!it.isShowing) it.show()
        }
            ?: run {
                mInvitationDialog = ConfirmDialog(this)
                mInvitationDialog?.setMessage("督导主持邀请您发言")
                mInvitationDialog?.setOkText("立即发言")
                mInvitationDialog?.setCancelText("等等发言")
                mInvitationDialog?.setListener(object : ConfirmDialog.ConfirmListener {
                    override fun onOk() {
                        mTRTCCloud?.muteLocalAudio(false)
                        isStartMicrophone = true
                        findViewById<ImageView>(R.id.iv_start_stop_mic).setImageResource(R.mipmap.ic_start_microphone)
                        if (mSupvIntoAuthDataBean?.is_supv_host == 1) {
                            if (isStartMicrophone) {
                                findViewById<ImageView>(R.id.iv_mic_state).setImageResource(R.mipmap.ic_start_microphone)
                                findViewById<ImageView>(R.id.iv_mic_state).setColorFilter(Color.WHITE)
                            } else {
                                findViewById<ImageView>(R.id.iv_mic_state).setImageResource(R.mipmap.ic_stop_microphone)
                                findViewById<ImageView>(R.id.iv_mic_state)
                                    .setColorFilter(resources.getColor(R.color.color_003460))
                                findViewById<ImageView>(R.id.iv_voicing).visibility = View.GONE
                            }
                        } else {
                            for (item in mMemberList) {
                                if (mSupvIntoAuthDataBean?.cons_code.equals(item.cons_code)) {
                                    item.isStartMic = isStartMicrophone
                                }
                            }
                            supvVoiceRoomMemberHeadImgListAdapter?.notifyDataSetChanged()
                        }

                        mInvitationDialog?.dismiss()
                    }

                    override fun onCancel() {
                        mInvitationDialog?.dismiss()
                    }

                })
                mInvitationDialog?.show()
            }
    }

    /**
     * Host's dialog for a member already in the group. Accepting broadcasts type 6 (invite) and
     * rejecting broadcasts type 7 (remind), both addressed by the member's cons_code; the dialog
     * is not dismissed here.
     */
    private fun showSpeakRequestDialog(member: Member) {
        val dialog = SpeakRequestDialog(this, member)
        dialog.setListener(object : SpeakRequestDialog.SpeakRequestListener {
            override fun onAccept(member: Member) {
                //邀请成员发言
                sendCustomCmd("6", member.cons_code)
            }

            override fun onReject(member: Member) {
                //提醒成员发言
                sendCustomCmd("7", member.cons_code)
            }
        })
        dialog.show()
    }

    /**
     * Host's dialog for a member not in the group. Confirming asks the presenter to remind that
     * member, identified by cons_id rather than cons_code.
     */
    private fun showMemberActionDialog(member: Member) {
        val dialog = MemberActionDialog(this, member)
        dialog.setListener(object : MemberActionDialog.MemberActionListener {
            override fun onConfirm(member: Member) {
                mVoiceRoomPresenter?.remindOnline(mSupvId, member.cons_id)
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Opened by a type 7 message addressed to this user; it is cached and re-shown like the other
     * dialogs.
     */
    private fun showRemindSpeakDialog() {
        mRemindSpeakTimeDialog?.let {
            if (!it.isShowing) it.show()
        }
            ?: run {
                mRemindSpeakTimeDialog = RemindSpeakTimeDialog(this)
                mRemindSpeakTimeDialog?.show()
            }
    }

    override fun showMessage(msg: String) {
        showToast(msg)
    }

    /**
     * Only shows a toast reporting that a reminder was delivered; nothing in the room is reloaded.
     */
    override fun refreshRoom() {
        showToast("提醒已送达")
    }

    /**
     * Only 0 (left) is acted on: the exit is broadcast as type 4 while still in the TRTC room, and
     * then the room is exited. Any other value, such as the 1 reported after entering, changes
     * nothing here.
     */
    override fun setIntoGroup(intoGroup: Int) {
        if (intoGroup == 0) {
            //主动退出
            sendCustomCmd("4", "")
            mTRTCCloud?.exitRoom()
            finish()
        }
    }

    /**
     * Ends the session locally. It dismisses the end dialog, sends type 100 so that receiving
     * clients leave, then exits TRTC and closes the activity.
     */
    override fun hideLoading() {
        mEndSuperviseDialog?.dismiss()
        sendCustomCmd("100", "")
        mTRTCCloud?.exitRoom()
        finish()
    }

    override fun setSupvingStatus(supvingStatus: Int) {
        updateSuperStatus(supvingStatus)
        sendCustomCmd("8", "") //通知其他人修改状态
    }

    override fun initView() {
        //初始化界面
        mSupvIntoAuthDataBean?.let {
            // The end-supervision button is shown only to the creator (is_create 1).
            if (it.is_create == 1) {
                findViewById<MytitleBar>(R.id.mytitlebar).setRightVisible(true)
            } else {
                findViewById<MytitleBar>(R.id.mytitlebar).setRightVisible(false)
            }
            // One archive page per non-null id; with no ids the pager gets no adapter at all.
            val supvArchiveIds = it.supv_archive_ids
            if (supvArchiveIds != null && supvArchiveIds.isNotEmpty()) {
                val fragments = mutableListOf<Fragment>()
                for (archives in supvArchiveIds) {
                    if (archives != null) {
                        fragments.add(SuperviseArchivesFragment.newInstance(archives, mSupvId))
                    }
                }
                val pagerAdapter = ArchivesPagerAdapter(fragments, supportFragmentManager, this)
                findViewById<ViewPager>(R.id.vp_archives).adapter = pagerAdapter
            }
        }
        // First-visit tip. The flag is cleared as soon as the tip shows, so later visits hide it
        // even if it was never tapped away.
        if (PrefsStore.shouldShowTip(this)) {
            findViewById<ImageView>(R.id.iv_tip).visibility = View.VISIBLE
            ImageLoader.loadDrawable(this, R.drawable.ic_supv_first_tip, findViewById<ImageView>(R.id.iv_tip))
            PrefsStore.setShouldShowTip(this, false)
            findViewById<ImageView>(R.id.iv_tip).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    findViewById<ImageView>(R.id.iv_tip).visibility = View.GONE
                }

            })
        } else {
            findViewById<ImageView>(R.id.iv_tip).visibility = View.GONE
        }
        // Loads the speaking indicator's image up front; its visibility is driven by
        // onUserVoiceVolume and the mute paths.
        ImageLoader.loadDrawable(this, R.drawable.ic_voice, findViewById<ImageView>(R.id.iv_voicing))
    }

    override fun showLoading() {}

    override fun attachPresenter(presenter: Any) {
    }

    override fun showSupvRoomInfo(supvVoiceRoomInfoDataBean: SupvVoiceRoomInfoDataBean?, todo: String) {
        supvVoiceRoomInfoDataBean?.let {
            if ("8".equals(todo)) {
                updateSuperStatus(supvVoiceRoomInfoDataBean.supv_desc?.supving_status!!)
            } else {
                //组装相关画面信息
                mSupvVoiceRoomInfoDataBean = it
                // A supv_id of 0 counts as no room data, and the screen is left unchanged.
                it.supv_desc?.let { supvDesc ->
                    if (supvDesc.supv_id != 0) {
                        findViewById<TextView>(R.id.tv_group_name).text = supvDesc.group_name
                        findViewById<TextView>(R.id.tv_group_code).text = "ID ${supvDesc.group_id}"
                        if (TextUtils.isEmpty(supvDesc.group_notice)) {
                            findViewById<TextView>(R.id.tv_group_announce).text = "该督导小组暂无公告"
                        } else {
                            findViewById<TextView>(R.id.tv_group_announce).text = supvDesc.group_notice
                        }

                        supvDesc.host_member?.let { host ->
                            mHostMember = host
                            // A cons_id of 0 means there is no host. Otherwise the real avatar
                            // loads only when into_group is 1, and a placeholder is shown when it
                            // is 0.
                            if (host.cons_id != 0) {
                                if (host.into_group == 0) {
                                    findViewById<RoundedImageView>(R.id.iv_host_head)
                                        .setImageResource(R.mipmap.ic_emp_head_tip)
                                } else {
                                    ImageLoader.loadImage(this, host.cons_header, findViewById(R.id.iv_host_head))
                                }
                                if (!TextUtils.isEmpty(host.cons_name)) {
                                    // Names longer than four chars are cut to three plus an
                                    // ellipsis, so a five-char name ABCDE shows as ABC... ; names
                                    // of four chars or fewer show whole.
                                    if (host.cons_name.length > 4) {
                                        findViewById<TextView>(R.id.tv_cons_name).text =
                                            host.cons_name.substring(0, 3) + "..."
                                    } else {
                                        findViewById<TextView>(R.id.tv_cons_name).text = host.cons_name
                                    }
                                }
                                // The host starts out marked muted; onUserAudioAvailable and
                                // onEnterRoom switch the icon on later.
                                mHostMember?.isStartMic = false
                                findViewById<ImageView>(R.id.iv_mic_state).setImageResource(R.mipmap.ic_stop_microphone)
                                findViewById<ImageView>(R.id.iv_mic_state)
                                    .setColorFilter(resources.getColor(R.color.color_003460))

                            } else {
                                findViewById<RoundedImageView>(R.id.iv_host_head)
                                    .setImageResource(R.mipmap.ic_emp_head_tip)
                            }
                        } ?: findViewById<RoundedImageView>(R.id.iv_host_head)
                            .setImageResource(R.mipmap.ic_emp_head_tip)

                        // A null member list leaves the previous list and adapter in place.
                        supvDesc.ordinary_members?.let { ordinaryMembers ->
                            mMemberList.clear()
                            // addAll copies references, so TRTC callbacks that change items of
                            // mMemberList also change what ordinaryMembers[position] returns in
                            // the click handler below.
                            mMemberList.addAll(ordinaryMembers)
                            if (ordinaryMembers.size > 0) {
                                findViewById<RecyclerView>(R.id.rv_member_list).layoutManager =
                                    LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
                                // A fresh layout manager and adapter are attached on each full
                                // refresh that has members.
                                supvVoiceRoomMemberHeadImgListAdapter =
                                    MemberAdapter(R.layout.item_group_headimg_list, mMemberList)
                                findViewById<RecyclerView>(R.id.rv_member_list).adapter =
                                    supvVoiceRoomMemberHeadImgListAdapter
                                supvVoiceRoomMemberHeadImgListAdapter?.setOnItemClickListener(object :
                                    OnItemClickListener {
                                    override fun onItemClick(
                                        adapter: BaseQuickAdapter<*, *>,
                                        view: View,
                                        position: Int
                                    ) {
                                        mSupvIntoAuthDataBean?.let {
                                            if (it.is_supv_host == 1) {
                                                // Clicks matter only for hosts. A member in the
                                                // group (into_group 1) opens the invite/remind
                                                // dialog, and any other member opens the
                                                // online-reminder dialog.
                                                if (ordinaryMembers[position].into_group == 1) {
                                                    showSpeakRequestDialog(ordinaryMembers[position])
                                                } else {
                                                    showMemberActionDialog(ordinaryMembers[position])
                                                }
                                            }
                                        }
                                    }

                                })
                            }

                        }
                        updateSuperStatus(supvDesc.supving_status)
                        // Permissions are requested on every full refresh. TRTC is created and
                        // entered only once they are granted; a denial leaves the user outside the
                        // audio room with no message.
                        PermissionRequest().request(
                            this@VoiceRoomActivity, "",
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.RECORD_AUDIO
                        ).setCallback(object : PermissionRequest.PermissionCallback {
                            override fun onGranted(permissionList: List<String>) {
                                mTRTCCloud = TRTCCloud.sharedInstance(this@VoiceRoomActivity)
                                // Auditors join as audience and everyone else as anchor. im_group
                                // is the string room id and cons_code the TRTC user id, which is
                                // why TRTC user ids are compared with cons_code throughout.
                                enterTrtcRoom(
                                    AppConfig.sdkAppId(), mSupvIntoAuthDataBean?.im_group, mSupvIntoAuthDataBean?.cons_code,
                                    mSupvIntoAuthDataBean?.consSig,
                                    if (mSupvIntoAuthDataBean?.is_audit == 1) TRTCCloudDef.TRTCRoleAudience else TRTCCloudDef.TRTCRoleAnchor
                                )
                            }

                            override fun onDenied(permissionList: List<String>) {

                            }

                        })
                    }
                }
            }
        }
    }

    /***
     * 开启或关闭房间音量检测
     */
    fun enableVolumeEvaluation(enable: Boolean) {
        // 300 is the evaluation interval in milliseconds, and 0 turns the volume callbacks off.
        mTRTCCloud?.enableAudioVolumeEvaluation(if (enable) 300 else 0)
    }

    /**
     * Installs the listener before calling enterRoom so that the entry callback and user callbacks
     * are caught, then enters the room and turns on volume evaluation.
     */
    fun enterTrtcRoom(sdkAppId: Int, roomId: String?, userId: String?, userSign: String?, role: Int) {
        if (sdkAppId == 0 || TextUtils.isEmpty(roomId) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(userSign)) {
            DebugLog.error(
                "voiceRomm", "enter trtc room fail. params invalid. room id:${roomId} user id:${userId}" +
                        " sign is empty:${TextUtils.isEmpty(userSign)}"
            )

        }
        DebugLog.info(
            "voiceRomm",
            "enter room, app id:${sdkAppId} room id:${roomId} user id:${userId} sign:${TextUtils.isEmpty(userId)}"
        )
        val trtcParams = TRTCCloudDef.TRTCParams().apply {
            this.sdkAppId = sdkAppId
            this.userId = userId
            this.userSig = userSign
            this.role = role
            this.strRoomId = roomId
        }
        // Each call replaces the listener on the TRTCCloud instance returned by sharedInstance.
        mTRTCCloud?.setListener(object : TRTCCloudListener() {
            override fun onEnterRoom(result: Long) {
                super.onEnterRoom(result)
                // A positive result means the room was joined. Auditors do nothing further here
                // and stay as listeners.
                if (result > 0) {
                    // Participants open the mic at once, report into_group 1 to the server and
                    // broadcast type 3. Then they mark themselves as mic-on, either on the host
                    // icon or on their own strip entry.
                    if (mSupvIntoAuthDataBean?.is_audit == 0) {
                        mTRTCCloud?.startLocalAudio()
                        isStartMicrophone = true
                        findViewById<ImageView>(R.id.iv_start_stop_mic).setImageResource(R.mipmap.ic_start_microphone)
                        mVoiceRoomPresenter?.requestIntoGroup(mSupvId, 1)
                        sendCustomCmd("3", "")
                        mSupvIntoAuthDataBean?.let {
                            if (it.is_supv_host == 1) {
                                mHostMember?.let { host ->
                                    host.isStartMic = true
                                    findViewById<ImageView>(R.id.iv_mic_state).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.iv_mic_state).setImageResource(R.mipmap.ic_start_microphone)
                                }
                            } else {
                                for (item in mMemberList) {
                                    if (item.cons_code == mSupvIntoAuthDataBean?.cons_code) {
                                        item.isStartMic = true
                                        break
                                    }
                                }
                                supvVoiceRoomMemberHeadImgListAdapter?.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }

            override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
                super.onError(errCode, errMsg, extraInfo)
            }

            override fun onExitRoom(reason: Int) {
                super.onExitRoom(reason)
            }

            override fun onNetworkQuality(localQuality: TRTCCloudDef.TRTCQuality?, remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>?) {
                super.onNetworkQuality(localQuality, remoteQuality)
            }

            // Messages without a comma are ignored. split[0] is the type and split[1] the target
            // cons_code, so "7,a12" reminds only the user whose cons_code is a12; types 3, 4 and 9
            // reach no branch here.
            override fun onRecvCustomCmdMsg(userId: String?, cmdId: Int, seq: Int, message: ByteArray?) {
                super.onRecvCustomCmdMsg(userId, cmdId, seq, message)
                if (message != null) {
                    val msg = String(message, Charsets.UTF_8)
                    if (msg.contains(",")) {
                        val split = msg.split(",")
                        val code = split[0]
                        DebugLog.error("code ======", code)
                        val consCode = split[1]
                        //根据code区分消息类型
                        when (code) {
                            //6.督导主持邀请发言
                            "6" -> {
                                if (mSupvIntoAuthDataBean?.cons_code.equals(consCode)) {
                                    showInviteDialog()
                                }
                            }
                            //7.督导主持提醒发言
                            "7" -> {
                                if (mSupvIntoAuthDataBean?.cons_code.equals(consCode)) {
                                    showRemindSpeakDialog()
                                }
                            }
                            //8.设置状态
                            "8" -> {
                                mVoiceRoomPresenter?.loadRoomInfo(mSupvId, "8")
                            }

                            "100" -> {
                                //结束督导
                                showToast("创建者结束了此次督导")
                                // The client that ended the session leaves through hideLoading;
                                // clients receiving type 100 show the toast and leave here.
                                mTRTCCloud?.exitRoom()
                                finish()
                            }

                        }
                    }
                }
            }

            // Presence is tracked from TRTC entry events. The host's avatar reloads with a muted
            // icon, or the matching member is marked as in the group and muted.
            override fun onRemoteUserEnterRoom(userId: String?) {
                super.onRemoteUserEnterRoom(userId)
                if (mHostMember != null && userId.equals(mHostMember?.cons_code)) {
                    mHostMember?.let {
                        it.isStartMic = false
                        ImageLoader.loadImage(this@VoiceRoomActivity, it.cons_header, findViewById(R.id.iv_host_head))
                        findViewById<ImageView>(R.id.iv_mic_state).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.iv_mic_state).setImageResource(R.mipmap.ic_stop_microphone)
                        findViewById<ImageView>(R.id.iv_mic_state)
                            .setColorFilter(resources.getColor(R.color.color_003460))
                    }
                } else {
                    for (item in mMemberList) {
                        if (item.cons_code == userId) {
                            item.into_group = 1 //成员进群
                            item.isStartMic = false
                            supvVoiceRoomMemberHeadImgListAdapter?.notifyDataSetChanged()
                        }
                    }
                }
            }

            // Mirrors entry: the host gets the placeholder avatar and a hidden mic icon. A member
            // is marked out of the group (into_group 0), which changes what the host's click on
            // that member opens.
            override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
                super.onRemoteUserLeaveRoom(userId, reason)
                if (mHostMember != null && userId.equals(mHostMember?.cons_code)) {
                    mHostMember?.let {
                        it.isStartMic = false
                        findViewById<RoundedImageView>(R.id.iv_host_head)
                            .setImageResource(R.mipmap.ic_emp_head_tip)
                        findViewById<ImageView>(R.id.iv_mic_state).visibility = View.GONE
                    }
                } else {
                    for (item in mMemberList) {
                        if (item.cons_code == userId) {
                            item.into_group = 0
                            item.isStartMic = false
                            break
                        }
                    }
                    supvVoiceRoomMemberHeadImgListAdapter?.notifyDataSetChanged()
                }
            }

            override fun onSetMixTranscodingConfig(err: Int, errMsg: String?) {
                super.onSetMixTranscodingConfig(err, errMsg)
            }

            // Sets mic icons from whether each user is actually publishing audio. The member strip
            // is refreshed even when no member matched.
            override fun onUserAudioAvailable(userId: String?, isAvailable: Boolean) {
                super.onUserAudioAvailable(userId, isAvailable)
                DebugLog.logError("userid:" + userId + ",available" + isAvailable)
                //根据返回的userid和是否说话判断是否更新头像上的麦克风状态
                userId?.let {
                    for (item in mMemberList) {
                        if (userId == item.cons_code) {
                            item.isStartMic = isAvailable
                            break
                        }
                    }
                    supvVoiceRoomMemberHeadImgListAdapter?.notifyDataSetChanged()
                    // The host's icon is handled separately, because the host is not in
                    // mMemberList.
                    if (mHostMember != null && userId == mHostMember?.cons_code) {
                        if (isAvailable) {
                            mHostMember?.isStartMic = true
                            findViewById<ImageView>(R.id.iv_mic_state).setImageResource(R.mipmap.ic_start_microphone)
                            findViewById<ImageView>(R.id.iv_mic_state).setColorFilter(Color.WHITE)
                        } else {
                            mHostMember?.isStartMic = false
                            findViewById<ImageView>(R.id.iv_mic_state).setImageResource(R.mipmap.ic_stop_microphone)
                            findViewById<ImageView>(R.id.iv_mic_state)
                                .setColorFilter(resources.getColor(R.color.color_003460))
                            findViewById<ImageView>(R.id.iv_voicing).visibility = View.GONE
                        }
                    }
                }
            }

            // Copies each user's volume onto the matching member for the adapter. For the host,
            // iv_voicing shows only when the volume is above 5 and the host is marked mic-on:
            // volume 12 with isStartMic true shows it, and volume 4 hides it.
            override fun onUserVoiceVolume(userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>?, totalVolume: Int) {
                if (userVolumes != null) {
                    for (item in userVolumes) {
                        DebugLog.logError("totalVolume:" + item.volume + ",usercode:" + item.userId)
                        for (member in mMemberList) {
                            if (item.userId == member.cons_code) {
                                member.volume = item.volume
                            }
                        }
                        if (mHostMember != null && item.userId == mHostMember?.cons_code) {
                            if (item.volume > 5) {
                                if (mHostMember != null && mHostMember?.isStartMic!!) {
                                    findViewById<ImageView>(R.id.iv_voicing).visibility = View.VISIBLE
                                } else {
                                    findViewById<ImageView>(R.id.iv_voicing).visibility = View.GONE
                                }
                            } else {
                                findViewById<ImageView>(R.id.iv_voicing).visibility = View.GONE
                            }

                        }
                    }
                    supvVoiceRoomMemberHeadImgListAdapter?.notifyDataSetChanged()
                }
            }
        })
        // 3: 语音聊天室场景
        mTRTCCloud?.enterRoom(trtcParams, 3)
        // Started right after enterRoom, so volume callbacks begin once audio flows.
        enableVolumeEvaluation(true)
    }

    override fun onEventMessage(eventMessage: EventMessage) {

    }

    /**
     * Extras are read before super.onCreate, so any setup the base class runs during onCreate
     * already sees the bean and id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (intent != null) {
            if (intent.getSerializableExtra("supvIntoAuthDataBean") != null) {
                mSupvIntoAuthDataBean = intent.getSerializableExtra("supvIntoAuthDataBean") as SupvIntoAuthDataBean
            }
            mSupvId = intent.getIntExtra("supvId", 0)
        }
        super.onCreate(savedInstanceState)
        // Keeps the screen on for the whole session.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
    }

    /**
     * Leaves TRTC and detaches the listener so later callbacks no longer reach this destroyed
     * activity's views.
     */
    override fun onDestroy() {
        super.onDestroy()
        mTRTCCloud?.exitRoom()
        mTRTCCloud?.setListener(null)
    }

    /**
     * Back is consumed and routed to the exit dialog, so the back key never closes the activity
     * directly.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitSuperviseDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
