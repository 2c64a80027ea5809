/*
 * Shows a static about screen whose only actions are going back and opening the privacy or user
 * agreement in a web view. initView tints the title bar's back icon white. initListener wires the
 * back arrow to finish and both agreement rows to this activity. onClick then picks the matching
 * AppConfig URL and title for WebViewActivity.
 */
package com.fenvavex.psychologist.my.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import app.config.AppIds
import app.h5.links.AppConfig
import com.fenvavex.psychologist.event.EventMessage
import app.multistate.fragment.BaseStateActivity
import com.fenvavex.psychologist.R
import com.fenvavex.psychologist.WebViewActivity
import com.fenvavex.psychologist.views.MytitleBar

/**
 * 关于我们界面
 */
class AboutUsActivity : BaseStateActivity(), View.OnClickListener {


  companion object AboutUsLauncher {
    fun start(context: Context) {
      context.startActivity(Intent(context, AboutUsActivity::class.java))
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun getLayoutId(): Int {
    return R.layout.activity_about_us
  }

  override fun initData() {}


  override fun onEventMessage(eventMessage: EventMessage) {}

  override fun initListener() {
    // Only the left button does anything; center and right taps are accepted and ignored.
    findViewById<MytitleBar>(AppIds.ViewIds.title_bar).setOnChildViewClick(object : MytitleBar.OnChildViewClickListener {
      override fun onLeftClick(v: View) {
        finish()
      }

      override fun onCenterClick(v: View) {

      }

      override fun onRightClick(v: View) {

      }
    })
    // Both rows share this activity as listener, so onClick tells them apart by view id.
    findViewById<View>(AppIds.ViewIds.v_privacy_agereement).setOnClickListener(this)
    findViewById<View>(AppIds.ViewIds.v_user_agereement).setOnClickListener(this)
  }

  override fun initView() {
    findViewById<MytitleBar>(AppIds.ViewIds.title_bar).setLeftImgColorFilter(Color.WHITE)
  }

  override fun onClick(v: View?) {
    // A null view or any other id matches no branch and nothing happens.
    when (v?.id) {
      R.id.v_privacy_agereement -> {
        WebViewActivity.start(this, AppConfig.privacyAgreementUrl(),  "隐私协议")
      }
      R.id.v_user_agereement -> {
        WebViewActivity.start(this, AppConfig.userAgreementUrl(), "用户协议")

      }
    }
  }
}
