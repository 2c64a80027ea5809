/*
 * Launch screen that starts a HomePresenter, giving it this activity as both context and view.
 * When showHomePageImg is called, AdActivity opens with the image, even a null one, and the
 * launcher closes.
 */
package com.fenvavex.psychologist.login.ui

import android.os.Bundle
import app.home.contract.HomeContract
import app.home.presenter.HomePresenter
import app.main.core.base.BaseActivity
import com.fenvavex.psychologist.login.bean.HomePageImgDataBean

/**
 * 启动页：取首页广告图后打开广告页
 */
class LauncherActivity : BaseActivity(), HomeContract.View {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HomePresenter(this, this).start()
    }

    override fun showHomePageImg(homePageImgDataBean: HomePageImgDataBean?) {
        AdActivity.start(this, homePageImgDataBean?.home_page_img)
        // Closing the launcher keeps Back in AdActivity from returning here.
        finish()
    }

    override fun attachPresenter(presenter: Any) {}

    override fun showMessage(msg: String) = showToast(msg)
}
