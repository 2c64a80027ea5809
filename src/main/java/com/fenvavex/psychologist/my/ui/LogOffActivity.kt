/*
 * Drives account deletion: it shows a deletion notice and the agreement link, asks a
 * PhoneBindPresenter for a verification code, and submits the entered code once the user confirms
 * in a dialog. The phone number arrives through the "phoneNum" extra set by Launcher.start.
 * Results return through the PhoneBindView callbacks: onLogOffCodeSent starts the button countdown
 * and onCodeSubmitted tears down the session. On success, the user info is cleared and the login
 * screen is opened.
 */
package com.fenvavex.psychologist.my.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.WebViewActivity
import app.config.AppIds.ViewIds
import com.fenvavex.psychologist.event.EventMessage
import app.h5.links.AppConfig
import app.h5.links.UserInfoHolder
import app.multistate.fragment.BaseStateActivity
import app.phone.contract.PhoneBindContract
import app.phone.presenter.PhoneBindPresenter
import app.ui.decor.ViewClickListener
import core.lib.app.ui.dialog.LogOffDialog
import app.device.util.ChannelHelper
import core.lib.common.AppManager
import com.fenvavex.psychologist.login.ui.LoginActivity
import com.fenvavex.psychologist.views.MytitleBar
import com.fenvavex.psychologist.views.TimeButton

/**
 * 注销账号界面
 */
class LogOffActivity : BaseStateActivity(), View.OnClickListener, PhoneBindContract.PhoneBindView {

    /**
     * Set from the intent in onCreate. A missing extra makes it null, and then initView leaves the
     * phone number text as the layout defines it.
     */
    private var mPhoneNum: String? = ""
    private var mLogOffPresenter: PhoneBindPresenter? = null
    /**
     * Created on first confirm tap and reused on later ones.
     */
    private var logOffDialog: LogOffDialog? = null

    /**
     * Writes the extra under the same "phoneNum" key that onCreate reads.
     */
    companion object Launcher {
        fun start(context: Context, phoneNum: String?) {
            val intent = Intent(context, LogOffActivity::class.java)
            intent.putExtra("phoneNum", phoneNum)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_log_off
    }

    override fun initConfig() {
        // The activity is passed twice, in its roles as the context and as the view that receives
        // the presenter callbacks.
        mLogOffPresenter = PhoneBindPresenter(this, this)
    }

    override fun initListener() {
        // 获取验证码
        findViewById<TimeButton>(ViewIds.tb_time).setOnClickListener(this)
        // title
        findViewById<MytitleBar>(ViewIds.title_bar).setOnChildViewClick(object :
            MytitleBar.OnChildViewClickListener {
            override fun onLeftClick(v: View) {
                finish()
            }

            override fun onCenterClick(v: View) {
            }

            override fun onRightClick(v: View) {
            }
        })
        // 获取验证码
        findViewById<TimeButton>(ViewIds.tb_time).setOnClickListener(this)
        // 确定注销
        findViewById<Button>(ViewIds.btn_log_off).setOnClickListener(this)
        // 账号注销协议
        findViewById<TextView>(ViewIds.tv_log_off_agreement).setOnClickListener(this)
    }

    override fun initView() {
        findViewById<TextView>(ViewIds.tv_log_off_notice).apply {
            // The channel name is looked up once for each place it appears in the notice.
            text = "【特别说明】亲爱的用户，在您正式开始下一步${ChannelHelper.getChannelName(this@LogOffActivity)}" +
                    "账号注销流程前，请先阅读我们先为您做出如下特别说明：" +
                    "注销${ChannelHelper.getChannelName(this@LogOffActivity)}账号后, " +
                    "您将无法再以此账号登录${ChannelHelper.getChannelName(this@LogOffActivity)}旗下的所有产品与服务以及产品及服务中与第三方合作的服务内容，" +
                    "${ChannelHelper.getChannelName(this@LogOffActivity)}也将同时终止在该账号下为您提供我们的高品质、多元化的产品与服务，" +
                    "这同时也不可避免地会给您的售后维权带来不便。且${ChannelHelper.getChannelName(this@LogOffActivity)}账号一旦注销完成，将无法恢复。" +
                    "请您在注销前慎重考虑。"
        }
        findViewById<TextView>(ViewIds.tv_log_off_agreement).apply {
            // 下划线
            val underlineText = "《${ChannelHelper.getChannelName(this@LogOffActivity)}账号注销协议》"
            // The <u> tag makes Html.fromHtml render the agreement title underlined.
            text = Html.fromHtml("<u>${underlineText}</u>")
        }
        mPhoneNum?.let {
            findViewById<TextView>(ViewIds.tv_phone_num).text = it
        }
    }

    override fun onLogOffCodeSent() {
        // Runs only after the presenter reports that the code was sent, so a failed request leaves
        // the button idle.
        findViewById<TimeButton>(ViewIds.tb_time).start()
    }

    override fun showMessage(msg: String) {
        showToast(msg)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // 获取验证码
            R.id.tb_time -> {
                // The button does not count down here; the countdown starts only when the
                // presenter calls onLogOffCodeSent.
                mLogOffPresenter?.sendLogOffCode()
            }
            // 确定注销
            R.id.btn_log_off -> {
                // The code is checked here only for emptiness. Any other check is left to the
                // presenter.
                if (isEditTextEmpty(findViewById<EditText>(ViewIds.edt_code))) {
                    showMessage("验证码不能为空")
                } else {
                    showLogOffDialog()
                }
            }
            // 账号注销协议
            R.id.tv_log_off_agreement -> {
                WebViewActivity.start(
                    this, AppConfig.logOffAgreementUrl(),
                    "账号注销协议"
                )
            }
        }
    }

    /**
     * 确定注销框
     */
    private fun showLogOffDialog() {
        if (logOffDialog == null) {
            logOffDialog = LogOffDialog(this)
        }
        // The listener is set again on every show, replacing the one from any earlier show on the
        // reused dialog.
        logOffDialog?.setViewClickListener(object : ViewClickListener {
            override fun onClick(view: View) {
                when (view.id) {
                    // 确定按钮
                    R.id.tv_ok -> {
                        // The code is read when OK is tapped, so edits made after the dialog
                        // opened are included.
                        mLogOffPresenter?.submitCode(findViewById<EditText>(ViewIds.edt_code).text.toString())
                    }
                }
            }
        })
        logOffDialog?.show()
    }

    // 注销成功
    override fun onCodeSubmitted() {
        // Order matters: other activities are exited and this one finishes before the stored user
        // info is cleared and login is launched from this context.
        AppManager.getInstance().exit()
        finish()
        // If getInstance returns null, the safe call skips the clearing.
        UserInfoHolder.getInstance()?.userInfo = null
        // 跳转到登录页面
        LoginActivity.launch(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate, so mPhoneNum is already set when anything in the base
        // onCreate runs.
        intent?.let {
            mPhoneNum = it.getStringExtra("phoneNum")
        }
        super.onCreate(savedInstanceState)
        // 设置状态并初始化控件
        findViewById<TimeButton>(ViewIds.tb_time).run {
            // The saved countdown state is restored first, then the texts and a 60 × 1000 = 60000
            // ms (60 s) duration are applied.
            restore(savedInstanceState)
            setSuffixText("重新获取")
                .setIdleText("获取验证码")
                .setDuration(60 * 1000L)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stores the countdown state when the screen is destroyed, so a countdown that is still
        // running can be picked up by the restore call in onCreate.
        findViewById<TimeButton>(ViewIds.tb_time).saveState()
    }

    /**
     * Event messages, loading display and presenter attach/detach callbacks are all no-ops here.
     */
    override fun onEventMessage(eventMessage: EventMessage) {

    }

    override fun showLoading() {

    }

    override fun onPresenterDetached() {

    }

    override fun attachPresenter(presenter: Any) {

    }

}
