/*
 * Fetches the home page image through ApiManager with itself as the listener, parses the reply and
 * passes its data to the view, or null when the reply's rt fails the check or the request errs.
 */
package app.home.presenter

import android.content.Context
import app.home.contract.HomeContract
import app.http.ResponseListener
import app.supervise.api.ApiManager
import app.supervise.api.ResultChecker
import com.fenvavex.psychologist.login.bean.HomePageImgDataBean
import com.fenvavex.psychologist.network.gson.JsonUtils

/**
 * Asks the server for the home page image and hands it to the view; null when there is none.
 */
class HomePresenter(private val mContext: Context, private val mView: HomeContract.View) : HomeContract.Presenter,
    ResponseListener {

    /**
     * Starting loads just as refresh does.
     */
    override fun start() = refresh()

    override fun refresh() {
        ApiManager.requestHomePageImg(mContext, this)
    }

    override fun onSuccess(requestID: Int, response: String) {
        val bean = JsonUtils.gsonToResultBean(response, HomePageImgDataBean::class.java)
        // A missing rt is passed as -1 before ResultChecker judges it.
        mView.showHomePageImg(if (ResultChecker.checkResult(mContext, bean.rt ?: -1)) bean.data else null)
    }

    override fun onError(requestID: Int, errorCode: Int, message: String) {
        mView.showHomePageImg(null)
    }
}
