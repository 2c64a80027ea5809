/*
 * Loads search keywords and paged supervisor group lists for a supervisor list screen, and sends
 * requests to join a supervisor. Keyword and list requests register the presenter itself as
 * listener, so onSuccess tells their replies apart by request id. Join requests use the private
 * callback, which reacts only to joinSupervisorRequestId. Each success path decodes the body with
 * JsonUtils, shows desc when ResultChecker rejects rt, and otherwise hands the unwrapped data to
 * the view. Parse failures are swallowed, while errors reported through either channel are shown
 * as messages.
 */
package app.growup.presenter

import android.content.Context
import app.growup.contract.SupervisorListContract
import app.http.ResponseCallback
import app.http.ResponseListener
import app.supervise.api.ApiManager
import app.supervise.api.ResultChecker
import com.fenvavex.psychologist.growup.bean.GroupListDataBean
import com.fenvavex.psychologist.growup.bean.SearchKeyWordsDataBean
import com.fenvavex.psychologist.network.gson.JsonUtils

/**
 * Presenter for the supervisor list screen. Search keyword and group list replies arrive through
 * onSuccess; join replies arrive through the separate callback, which can carry the list
 * position in its extra map.
 */
class SupervisorListPresenter(
  var mContext: Context,
  var mView: SupervisorListContract.View
) : SupervisorListContract.Presenter, ResponseListener {

  private var callback: ResponseCallback = object : ResponseCallback {
    override fun onError(type: Int, errCode: Int, msg: String, extra: Map<*, *>) {
      mView.showMessage(msg)
    }

    override fun onSuccess(type: Int, response: String, extra: Map<*, *>) {
      if (type == ApiManager.joinSupervisorRequestId()) {
        try {
          // Only rt and desc matter for a join, so the data part is decoded as a String.
          val resultBean = JsonUtils.gsonToResultBean(response, String::class.java)
          if (!ResultChecker.checkResult(mContext, resultBean.rt!!)) {
            mView.showMessage(resultBean.desc!!)
            return
          }
          // The position is read under the key "postion". If it is absent or not an Int, the cast
          // throws into the catch and onJoinSuccess is skipped.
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

  override fun loadSearchKeywords() {
    ApiManager.requestSearchKeywords(mContext, this)
  }

  override fun joinSupervisor(supvId: Int, joinPassword: String, position: Int) {
    ApiManager.requestJoinSupervisor(mContext, supvId, joinPassword, position, callback)
  }

  /**
   * The reply to this call comes back under supervisorListRequestId and fills the supervisor
   * list.
   */
  override fun loadGroupList(groupType: String, startPage: Int, pageLength: Int) {
    ApiManager.requestGroupList(mContext, groupType, startPage, pageLength, this)
  }

  override fun onSuccess(requestId: Int, response: String) {
    // Replies whose id matches neither branch fall through and are ignored.
    if (requestId == ApiManager.supervisorListRequestId()) {
      try {
        val resultBean = JsonUtils.gsonToResultBean(response, GroupListDataBean::class.java)
        // A null rt or desc throws here and is absorbed by the empty catch, so the view gets
        // neither a message nor a list.
        if (!ResultChecker.checkResult(mContext, resultBean.rt!!)) {
          mView.showMessage(resultBean.desc!!)
          return
        }
        val data = resultBean.data
        // A null data still reaches the view, as a null list, instead of skipping the call.
        mView.showSupervisorList(data?.supv_group_list)
      } catch (e: Exception) {
        // unparsable responses are ignored
      }
    } else if (requestId == ApiManager.searchKeywordsRequestId()) {
      try {
        val resultBean = JsonUtils.gsonToResultBean(response, SearchKeyWordsDataBean::class.java)
        if (!ResultChecker.checkResult(mContext, resultBean.rt!!)) {
          mView.showMessage(resultBean.desc!!)
          return
        }
        val data = resultBean.data
        // As with the group list, a null data passes a null keyword list to the view.
        mView.showSearchKeywords(data?.search_keywords)
      } catch (e: Exception) {
        // unparsable responses are ignored
      }
    }
  }

  override fun onError(requestId: Int, errorCode: Int, message: String) {
    mView.showMessage(message)
  }

  override fun onStart(requestId: Int) {

  }

  override fun onFinish(requestId: Int) {

  }

  override fun start() {
  }
}
