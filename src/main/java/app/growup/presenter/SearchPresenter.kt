/*
 * Sends keyword searches and supervisor join requests for a search screen and passes the parsed
 * results to its view. Searches register the presenter itself as listener, so their replies land
 * in onSuccess, which reacts only to searchResultRequestId. Joins use the private callback object
 * instead. Both paths decode the body with JsonUtils, show the server's desc when ResultChecker
 * rejects rt, and print the stack of any exception rather than letting it escape.
 */
package app.growup.presenter

import android.content.Context
import app.growup.contract.SearchContract
import app.http.ResponseCallback
import app.http.ResponseListener
import app.supervise.api.ApiManager
import app.supervise.api.ResultChecker
import com.fenvavex.psychologist.growup.bean.SearchResultDataBean
import com.fenvavex.psychologist.network.gson.JsonUtils

/**
 * Presenter for search. Search results come through onSuccess, and join replies come through
 * the callback keyed by list position.
 */
class SearchPresenter(
  var mContext: Context,
  var mView: SearchContract.View
) : SearchContract.Presenter, ResponseListener {
  private var callback: ResponseCallback = object : ResponseCallback {
    override fun onError(type: Int, errCode: Int, msg: String, extra: Map<*, *>) {
      mView.showMessage(msg)
    }

    override fun onSuccess(type: Int, response: String, extra: Map<*, *>) {
      if (type == ApiManager.joinSupervisorRequestId()) {
        try {
          // The join reply is decoded with String as its data type, so only rt and desc are read
          // from it.
          val resultBean = JsonUtils.gsonToResultBean(response, String::class.java)
          // If rt or desc is null, the non-null assertion throws; the catch below absorbs it, so
          // the view is then told nothing.
          if (!ResultChecker.checkResult(mContext, resultBean.rt!!)) {
            mView.showMessage(resultBean.desc!!)
            return
          }
          // The position is read from the extra map under the key "postion". A missing or non-Int
          // value makes the cast throw, which the catch absorbs, so onJoinSuccess is then not
          // called.
          val pos = extra["postion"] as Int
          mView.onJoinSuccess(pos)
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
    }

    override fun onStart(type: Int, extra: Map<*, *>) {
    }

    override fun onFinish(type: Int, extra: Map<*, *>) {
    }
  }

  override fun searchKeyword(keyword: String) {
    ApiManager.requestSearch(mContext, keyword, this)
  }

  override fun joinSupervisor(supvId: Int, joinPassword: String, position: Int) {
    ApiManager.requestJoinSupervisor(mContext, supvId, joinPassword, position, callback)
  }

  override fun start() {

  }

  override fun onSuccess(requestId: Int, response: String) {
    if (requestId == ApiManager.searchResultRequestId()) {
      try {
        val resultBean = JsonUtils.gsonToResultBean(response, SearchResultDataBean::class.java)
        if (!ResultChecker.checkResult(mContext, resultBean.rt!!)) {
          mView.showMessage(resultBean.desc!!)
          return
        }
        val data = resultBean.data
        mView.showSearchResult(data)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  override fun onError(requestId: Int, errorCode: Int, message: String) {
  }

  override fun onStart(requestId: Int) {
  }

  override fun onFinish(requestId: Int) {
  }
}
