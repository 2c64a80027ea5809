/*
 * Declares the home screen contract: a View that can receive null home-page image data, and a
 * Presenter that is also a `BaseCallback` and offers `refresh`.
 */
package app.home.contract

import com.fenvavex.psychologist.login.bean.HomePageImgDataBean
import common.config.base.BaseCallback
import common.config.base.BaseView

interface HomeContract {
    interface View : BaseView<Any> {
        fun showHomePageImg(homePageImgDataBean: HomePageImgDataBean?)
    }

    interface Presenter : BaseCallback {
        fun refresh()
    }
}
