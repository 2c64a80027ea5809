/*
 * Lets the user bind a new phone number by first requesting an SMS code and then submitting the
 * number with that code. Both steps go through ModifyPhonePresenter, which answers via the
 * ModifyPhoneView callbacks. onCodeSent starts the TimeButton countdown. onPhoneModified writes
 * the submitted number into the cached user info, posts USER_INFO_UPDATED and closes the screen.
 * The countdown is configured and restored from the saved bundle in onCreate, and saveState is
 * called in onDestroy.
 */
package com.fenvavex.psychologist.my.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.config.AppIds
import app.h5.links.UserInfoHolder
import com.fenvavex.psychologist.event.EventMessage
import com.fenvavex.psychologist.event.EventTypes
import app.phone.contract.ModifyPhoneContract
import app.phone.presenter.ModifyPhonePresenter
import app.multistate.fragment.BaseStateActivity
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.views.MytitleBar
import com.fenvavex.psychologist.views.TimeButton

/**
 * 绑定新手机
 */
class ExchangePhoneActivity : BaseStateActivity(), View.OnClickListener,
  ModifyPhoneContract.ModifyPhoneView {

  /**
   * Created in initData; until then the ?. calls in onClick silently do nothing.
   */
  private var presenter: ModifyPhonePresenter? = null
  /**
   * Number captured when the modify request is sent, so the success callback stores what was
   * submitted even if the field is edited meanwhile; empty before any submit.
   */
  private var phoneNumber: String = ""

  companion object ExchangePhoneLauncher {
    fun start(context: Context) {
      context.startActivity(Intent(context, ExchangePhoneActivity::class.java))
    }
  }

  /**
   * With no cached user info the phone is never set, yet the event is still posted and the screen
   * still closes.
   */
  override fun onPhoneModified() {
    //修改手机号成功
    val userInfoHolder = UserInfoHolder.getInstance()
    val userInfo = userInfoHolder?.userInfo
    userInfo?.cons_phone = phoneNumber
    UserInfoHolder.getInstance()?.userInfo = userInfo
    postEventMessage(EventMessage(EventTypes.USER_INFO_UPDATED))
    finish()
  }

  override fun attachPresenter(presenter: Any) {

  }

  override fun showLoading() {

  }

  override fun hideLoading() {

  }

  override fun showMessage(msg: String) {
    showToast(msg)
  }

  override fun getLayoutId(): Int {
    return R.layout.activity_exchange_phone
  }

  override fun initView() {
  }

  override fun initData() {
    presenter = ModifyPhonePresenter(this, this)
  }

  override fun onEventMessage(eventMessage: EventMessage) {

  }

  override fun initListener() {
    findViewById<TimeButton>(AppIds.ViewIds.tb_time).setOnClickListener(this)
    findViewById<TextView>(AppIds.ViewIds.tv_modify).setOnClickListener(this)
    findViewById<MytitleBar>(AppIds.ViewIds.title_bar).setOnChildViewClick(object : MytitleBar.OnChildViewClickListener {
      override fun onLeftClick(v: View) {
        finish()
      }

      override fun onCenterClick(v: View) {

      }

      override fun onRightClick(v: View) {
      }
    })
  }


  override fun onCodeSent() {
    // The countdown starts only after the presenter confirms the code was sent, not on the tap
    // itself.
    findViewById<TimeButton>(AppIds.ViewIds.tb_time).start()
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.tb_time -> {
        // Only emptiness is checked before asking for a code.
        if (isEditTextEmpty(findViewById(AppIds.ViewIds.edt_phone_num))) {
          showMessage("手机号不能为空")
          return
        }
        presenter?.sendCode(findViewById<EditText>(AppIds.ViewIds.edt_phone_num).text.toString())
      }
      R.id.tv_modify -> {
        if (isEditTextEmpty(findViewById(AppIds.ViewIds.edt_phone_num))) {
          showMessage("手机号不能为空")
          return
        }
        if (isEditTextEmpty(findViewById(AppIds.ViewIds.edt_code))) {
          showMessage("验证码不能为空")
          return
        }
        // Saved before the request so onPhoneModified can write it into the user info.
        phoneNumber = findViewById<EditText>(AppIds.ViewIds.edt_phone_num).text.toString()
        presenter?.modifyPhone(
          findViewById<EditText>(AppIds.ViewIds.edt_phone_num).text.toString(),
          findViewById<EditText>(AppIds.ViewIds.edt_code).text.toString()
        )
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val timeButton = findViewById<TimeButton>(AppIds.ViewIds.tb_time)
    // On first launch the bundle is null.
    timeButton.restore(savedInstanceState)
    // 60000 ms gives a 60-second countdown before the button can request another code.
    timeButton.setSuffixText("重新获取")
      .setIdleText("获取验证码")
      .setDuration(60000L)
  }


  override fun onDestroy() {
    super.onDestroy()
    // Runs after super.onDestroy, each time the activity is destroyed.
    findViewById<TimeButton>(AppIds.ViewIds.tb_time).saveState()
  }
}
