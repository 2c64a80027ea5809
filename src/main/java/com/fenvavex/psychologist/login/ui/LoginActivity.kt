/*
 * Runs a phone-number login screen with two routes. In the SMS route, the timer button asks the
 * presenter for a code, and tv_login submits the phone number and the code. The one-key route goes
 * through the UMVerify SDK. initView probes the terminal with a separate listener, and when the
 * expected success code arrives it runs initOneKeyLogin and then initAndFetchToken; tapping
 * tv_phone_login runs the same pair. Both routes end in LoginPresenter, which reports back through
 * onCodeSent, showMessage and onLoginSuccess. The agreement checkbox and its gate apply only when
 * the device channel equals one of the two configured channels, and isAgree is the state that gate
 * reads.
 */
package com.fenvavex.psychologist.login.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import app.device.util.ChannelHelper
import app.multistate.fragment.BaseStateActivity
import app.h5.links.AppConfig
import com.fenvavex.psychologist.event.EventMessage
import app.home.contract.LoginContract
import app.login.presenter.LoginPresenter
import app.modules.main.util.AgreementLinker
import com.umeng.umverify.UMVerifyHelper
import com.umeng.umverify.listener.UMTokenResultListener
import com.umeng.umverify.model.UMTokenRet
import com.umeng.umverify.view.UMAbstractPnsViewDelegate
import com.umeng.umverify.view.UMAuthRegisterXmlConfig
import com.umeng.umverify.view.UMAuthUIConfig
import com.fenvavex.psychologist.MainActivity
import com.fenvavex.psychologist.R
import kotlinx.android.synthetic.main.activity_login.*

/**
 * 登录页：
 *  - 验证码登录
 *  - 支持一键登录（友盟），失败时提示切换到其他登录方式
 *  - 指定渠道下未同意协议则阻断登录动作
 */
class LoginActivity : BaseStateActivity(), View.OnClickListener, LoginContract.View {

    // Created in initConfig. Every click branch and the one-key token listener call into it, so
    // initConfig must run before any of them.
    lateinit var mLoginPresenter: LoginPresenter

    override fun getLayoutId(): Int = R.layout.activity_login
    override fun initConfig() { mLoginPresenter = LoginPresenter(this, this) }

    // All four views share the one onClick below, which dispatches on the view id.
    override fun initListener() {
        tb_time.setOnClickListener(this)
        tv_phone_login.setOnClickListener(this)
        tv_login.setOnClickListener(this)
        iv_agree.setOnClickListener(this)
    }

    override fun initView() {
        // 指定渠道才展示协议勾选
        if (AppConfig.primaryAgreementChannel.equals(ChannelHelper.getChannel(this)) || AppConfig.secondaryAgreementChannel.equals(ChannelHelper.getChannel(this))) {
            AgreementLinker.link(this, tv_agreement)
            iv_agree.visibility = View.VISIBLE
        } else {
            iv_agree.visibility = View.GONE
        }

        // 检查终端环境，支持一键登录时再初始化
        val helper = UMVerifyHelper.getInstance(this, object : UMTokenResultListener {
            override fun onTokenSuccess(s: String?) {
                try {
                    val umTokenRet = UMTokenRet.fromJson(s)
                        ?: throw NullPointerException()
                    // 如果终端支持一键登录，直接加载一键登录相关配置
                    if ("600024" == umTokenRet.code) {
                        initOneKeyLogin()
                        initAndFetchToken()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onTokenFailed(s: String?) {}
        })
        // The SDK info is set before the environment check starts, and the check's result is
        // delivered to the listener above.
        helper?.setAuthSDKInfo(AppConfig.umVerifySdkInfo)
        helper?.checkEnvAvailable(2)
    }

    override fun showMessage(msg: String) = showToast(msg)

    // The countdown starts only when the presenter confirms the code was sent, so a failed request
    // does not start it.
    override fun onCodeSent() { tb_time.start() }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tb_time -> {
                if (isEditTextEmpty(edt_phone_num)) {
                    showMessage("手机号不能为空")
                    return
                }
                mLoginPresenter.requestLoginCode(edt_phone_num.text.toString())
            }
            R.id.iv_agree -> {
                // isAgree lives only in memory and starts false, and the icon is switched to match
                // each new value.
                isAgree = !isAgree
                if (isAgree) {
                    iv_agree.setImageResource(R.mipmap.ic_agree_selected)
                } else {
                    iv_agree.setImageResource(R.mipmap.ic_agree_normal)
                }
            }
            R.id.tv_login -> {
                if (isEditTextEmpty(edt_phone_num)) {
                    showMessage("手机号不能为空")
                    return
                }
                if (isEditTextEmpty(edt_code)) {
                    showMessage("验证码不能为空")
                    return
                }
                // Checks run in the order phone, code, agreement. For example, on a configured
                // channel with both fields filled and isAgree false, the toast shows and
                // registerUser is not called. On any other channel isAgree is not consulted at
                // all.
                if ((!isAgree && AppConfig.primaryAgreementChannel.equals(ChannelHelper.getChannel(this))) ||
                    (!isAgree && AppConfig.secondaryAgreementChannel.equals(ChannelHelper.getChannel(this)))) {
                    showToast("请先阅读并同意相关协议")
                    return
                }
                mLoginPresenter.registerUser(edt_phone_num.text.toString(), edt_code.text.toString(), "")
            }
            R.id.tv_phone_login -> {
                // 一键登录：点击时初始化并获取 token
                initOneKeyLogin()
                initAndFetchToken()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The timer's saved state is restored before its texts and its 60 000 ms duration are set;
        // this pairs with saveState in onDestroy.
        tb_time.restore(savedInstanceState)
        tb_time.setSuffixText("重新获取")
            .setIdleText("获取验证码")
            .setDuration(60 * 1000L)
    }

    private var isAgree: Boolean = false

    override fun onDestroy() {
        super.onDestroy()
        tb_time.saveState()
    }


    // Reassigned by initOneKeyLogin and again by initAndFetchToken. The token listener reads it to
    // close the auth page.
    private var mPhoneNumberAuthHelper: UMVerifyHelper? = null

    // Built by initOneKeyLogin and handed to getInstance by initAndFetchToken, so initOneKeyLogin
    // has to run first or null is passed.
    private var mTokenResultListener: UMTokenResultListener? = null


    private fun initAndFetchToken() {
        mPhoneNumberAuthHelper = UMVerifyHelper.getInstance(applicationContext, mTokenResultListener)
        // Every one-key attempt uses a fixed 5000 ms timeout.
        fetchLoginToken(5000)
    }


    /**
     * 获取运营商提供的登录token
     * @param timeout 接口超时时间，单位ms
     */
    fun fetchLoginToken(timeout: Int) {
        // Does nothing while the helper is still null.
        mPhoneNumberAuthHelper?.getLoginToken(this, timeout)
    }


    fun initOneKeyLogin() {
            // 获取回调
        mTokenResultListener = object : UMTokenResultListener {
                override fun onTokenSuccess(s: String) {
                    try {
                        val tokenRet = UMTokenRet.fromJson(s)
                            ?: throw NullPointerException()
                        if ("600001" == tokenRet.code) {
                            Log.i("TAG", "唤起授权页成功：$s")
                        }
                        if ("600000" == tokenRet.code) {
                            Log.i("TAG", "获取token成功：${tokenRet.code}")
                            // 获取token后关闭授权页面
                            mPhoneNumberAuthHelper?.quitLoginPage()

                            val token: String = tokenRet.token
                            // 交给 presenter 用 token 登录
                            mLoginPresenter.loginWithToken(token, "")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // The page is closed before parsing, so it is dismissed even when parsing fails.
                // Every code except 700000 shows the switch-method toast, and a null parse shows
                // nothing.
                override fun onTokenFailed(s: String) {
                    Log.e(pageTag, "获取token失败：$s")
                    mPhoneNumberAuthHelper?.quitLoginPage()
                    try {
                        val umTokenRet = UMTokenRet.fromJson(s)
                            ?: throw NullPointerException()
                        if ("700000" != umTokenRet.code) {
                            Toast.makeText(applicationContext, "一键登录失败切换到其他登录方式", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

        // 创建授权页实例
        mPhoneNumberAuthHelper = UMVerifyHelper.getInstance(this, mTokenResultListener)
        mPhoneNumberAuthHelper?.setAuthSDKInfo(AppConfig.umVerifySdkInfo)
        mPhoneNumberAuthHelper?.checkEnvAvailable(2)
        // 移除之前注册的自定义控件
        mPhoneNumberAuthHelper?.removeAuthRegisterXmlConfig()
        mPhoneNumberAuthHelper?.removeAuthRegisterViewConfig()
        // 授权页屏幕方向，Android 8.0 特殊处理
        var screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        // Only on API 26 does the orientation change from sensor portrait to BEHIND.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND
        }
        // 自定义授权页布局，返回按钮关闭授权页
        mPhoneNumberAuthHelper?.addAuthRegisterXmlConfig(
            UMAuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.custom_full_port, object : UMAbstractPnsViewDelegate() {
                    override fun onViewCreated(view: View) {
                        // Tapping btn_back in the custom layout quits the auth page without
                        // requesting a token.
                        findViewById(R.id.btn_back).setOnClickListener {
                            mPhoneNumberAuthHelper?.quitLoginPage()
                        }
                    }
                })
                .build()
        )
        // The two privacy entries take their URLs from AppConfig, and the colours are grey base
        // text with a dark blue link colour.
        mPhoneNumberAuthHelper?.setAuthUIConfig(
            UMAuthUIConfig.Builder()
                // 开发者隐私条款1名称和跳转URL
                .setAppPrivacyOne("《用户协议》", AppConfig.userAgreementUrl())
                // 开发者隐私条款2名称和跳转URL
                .setAppPrivacyTwo("《隐私协议》", AppConfig.privacyAgreementUrl())
                // 隐私条款的基础文字颜色与协议文字颜色
                .setAppPrivacyColor(Color.GRAY, Color.parseColor("#003460"))

                // 设置导航栏隐藏
                .setNavHidden(true)

                // 设置授权页logo的隐藏
                .setLogoHidden(true)

                .setSloganHidden(true)
                // 设置授权页切换按钮的隐藏
                .setSwitchAccHidden(true)
                // 隐私条款checkBox默认不勾选
                .setPrivacyState(false)
                // 非指定渠道隐藏隐私条款checkbox
                .setCheckboxHidden(!(AppConfig.primaryAgreementChannel.equals(ChannelHelper.getChannel(this)) || AppConfig.secondaryAgreementChannel.equals(ChannelHelper.getChannel(this))))

                .setLightColor(true)
                // 设置登录按钮的文字
                .setLogBtnText("一键登录")
                .setLogBtnBackgroundPath("ic_one_key_login_bg")//登录按钮背景
                .setLogBtnWidth(207)//登录按钮宽度
                .setLogBtnHeight(40)//登录按钮高度
                .setLogBtnOffsetY(300)//登录按钮相对于授权页面最顶部的偏移

                // 设置授权页状态栏颜色
                .setStatusBarColor(Color.TRANSPARENT)

                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LOW_PROFILE)

                .setWebNavTextSize(20)//协议页标题

                .setNumberSize(20)//登录页面号码大小
                .setNumberColor(Color.BLACK)//登录页面号码颜色
                .setNumFieldOffsetY(250)//登录页面号码框相对于页面最顶部y方向上的位移

                // 授权页进入、退出动画
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")

                // 设置应用协议前缀符号
                .setVendorPrivacyPrefix("《")
                // 设置应用协议后缀符号
                .setVendorPrivacySuffix("》")
                //授权页屏幕方向
                .setScreenOrientation(screenOrientation)
                .create()
        )
    }

    override fun onPresenterDetached() {}

    override fun attachPresenter(presenter: Any) {}
    // Finishing after starting MainActivity removes the login screen from the back stack, so Back
    // does not return to it.
    override fun onLoginSuccess() {
        MainActivity.start(this)
        finish()
    }

    override fun onLoginCompleted() {}
    override fun onEventMessage(eventMessage: EventMessage) {}

    companion object {
        /**
         * Starts the screen with a plain intent that carries no extras.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }
}
