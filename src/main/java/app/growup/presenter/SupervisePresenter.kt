/*
 * Sends supervision-detail requests through ApiManager and turns their JSON replies into calls on
 * the SuperviseDetailView. Most requests pass this presenter as their listener. onSuccess matches
 * the request id against ApiManager's id getters, parses a result bean and checks rt with
 * ResultChecker. It then hands the data to the view or shows the server's desc. Parse failures and
 * failed forced non-null reads fall to one catch that shows a fixed retry message. The presenter
 * holds no state beyond its context and view.
 */
package app.growup.presenter

import android.content.Context
import app.http.ResponseCallback
import app.http.ResponseListener
import app.growup.contract.SuperviseDetailContract
import app.supervise.api.ApiManager
import app.supervise.api.ResultChecker
import com.fenvavex.psychologist.growup.bean.GroupCurrentSuperviseDataBean
import com.fenvavex.psychologist.growup.bean.GroupPastSuperviseListDataBean
import com.fenvavex.psychologist.growup.bean.SupvIntoAuthDataBean
import com.fenvavex.psychologist.network.gson.JsonUtils
import com.fenvavex.psychologist.network.gson.RequestResultBean

/**
 * Two response paths exist: joinGroup reports through the private callback, every other request
 * through onSuccess on this listener.
 */
class SupervisePresenter(var mContext: Context, var mView: SuperviseDetailContract.SuperviseDetailView) : SuperviseDetailContract.Presenter, ResponseListener {
    /**
     * Of its hooks, only onError and the join-request success do anything; onError shows the
     * server message.
     */
    private val callback = object : ResponseCallback {
        override fun onError(requestId: Int, errorCode: Int, message: String, map: Map<*, *>) {
            mView.showMessage(message)
        }

        override
        fun onSuccess(requestId: Int, response: String, map: Map<*, *>) {
            // Only the join request's id is handled; a success for any other id routed here causes
            // no view call.
            if (requestId == ApiManager.joinSupervisorRequestId()) {
                try {
                    // The payload is parsed as String because only rt and desc are read from it.
                    val dataBean: RequestResultBean<*> = JsonUtils.gsonToResultBean(response, String::class.java)
                    val rt = dataBean.rt
                    // rt is forced non-null; a response without it throws into the catch below,
                    // which tells the view the request failed.
                    if (ResultChecker.checkResult(mContext,rt!!)) {
                        // The key is spelled "postion", so the map filled by ApiManager.requestJoinSupervisor
                        // must use the same spelling or the cast throws and nothing updates.
                        val position = map["postion"] as Int
                        mView.onJoinSuccess(position)
                    }else{
                        // If desc is absent, the forced non-null throws and the catch shows the
                        // retry message instead.
                        mView.showMessage(dataBean.desc!!)
                    }
                } catch (e: Exception) {
                    mView.showMessage("请求出错，请重试...")
                }
            }
        }

        fun onEmpty(requestId: Int, map: Map<*, *>) {

        }

        override fun onFinish(requestId: Int, map: Map<*, *>) {

        }

    }


    override fun startSupervise(supv_id: Int, host_cons_id: Int) {//启动督导
        ApiManager.startSupervise(mContext, supv_id,host_cons_id, this)
    }

    /**
     * position is sent with the request so the reply can tell onJoinSuccess which row was joined.
     */
    override fun joinGroup(supv_id: Int, join_password: String, position: Int) {
        ApiManager.requestJoinSupervisor(mContext, supv_id, join_password, position, callback)
    }

    /**
     * Each branch checks rt before using any data. An id that matches no branch returns without a
     * view call.
     */
    override fun onSuccess(requestID: Int, response: String) {
        try {
            if (requestID == ApiManager.groupInfoRequestId()) {
                // The result bean is parsed into GroupCurrentSuperviseDataBean, and its data goes
                // to the view as it came.
                val dataBean: RequestResultBean<GroupCurrentSuperviseDataBean> = JsonUtils.gsonToResultBean(response, GroupCurrentSuperviseDataBean::class.java)
                val rt = dataBean.rt
                if (ResultChecker.checkResult(mContext,rt!!)) {
                    mView.showCurrentSupervise(dataBean.data)
                }else{
                    mView.showMessage(dataBean.desc!!)
                }

            } else if (requestID == ApiManager.refreshSuperviseRequestId()) {
                // Here only the success matters: a passing rt simply tells the view to refresh the
                // supervision.
                val dataBean: RequestResultBean<*> = JsonUtils.gsonToResultBean(response, String::class.java)
                val rt = dataBean.rt
                if (ResultChecker.checkResult(mContext,rt!!)) {
                    mView.refreshSupervise()
                }else{
                    mView.showMessage(dataBean.desc!!)
                }

            } else if (requestID == ApiManager.reloadSuperviseRequestId()) {
                val dataBean: RequestResultBean<*> = JsonUtils.gsonToResultBean(response, String::class.java)
                val rt = dataBean.rt
                if (ResultChecker.checkResult(mContext,rt!!)) {
                    mView.reloadSupervise()
                }else{
                    mView.showMessage(dataBean.desc!!)
                }

            } else if (requestID == ApiManager.memberUpdateRequestId()) {
                val dataBean: RequestResultBean<*> = JsonUtils.gsonToResultBean(response, String::class.java)
                val rt = dataBean.rt
                if (ResultChecker.checkResult(mContext,rt!!)) {
                    mView.showMemberUpdate()
                }else{
                    mView.showMessage(dataBean.desc!!)
                }

            } else if (requestID == ApiManager.pastSuperviseRequestId()) {
                val dataBean: RequestResultBean<GroupPastSuperviseListDataBean> = JsonUtils.gsonToResultBean(response, GroupPastSuperviseListDataBean::class.java)
                val rt = dataBean.rt
                if (ResultChecker.checkResult(mContext,rt!!)) {
                    val listDataBean = dataBean.data
                    // The list is read through a safe call, so a reply with no data object passes
                    // null to the view instead of throwing.
                    val supvDesc1List = listDataBean?.past_supv_list
                    mView.showPastSupervise(supvDesc1List)
                }else{
                    mView.showMessage(dataBean.desc!!)
                }
            } else if (requestID == ApiManager.refreshListRequestId()) {
                val dataBean: RequestResultBean<*> = JsonUtils.gsonToResultBean(response, String::class.java)
                val rt = dataBean.rt
                if (ResultChecker.checkResult(mContext,rt!!)) {
                    mView.refreshNotice()
                }else{
                    mView.showMessage(dataBean.desc!!)
                }

            }else if (requestID==ApiManager.intoAuthRequestId()) {//进入当前督导是否有权限
                // The parsed authorization data goes straight to the view, which decides whether
                // entry is allowed.
                val dataBean: RequestResultBean<SupvIntoAuthDataBean> = JsonUtils.gsonToResultBean(response, SupvIntoAuthDataBean::class.java)
                val rt = dataBean.rt
                if (ResultChecker.checkResult(mContext,rt!!)) {
                    mView.showIntoAuth(dataBean.data)
                }else{
                    mView.showMessage(dataBean.desc!!)
                }
            }

        } catch (e: Exception) {
            mView.showMessage("请求出错，请重试...")
        }
    }

    override fun updateNotice(group_id: Int, group_notice: String) {
        ApiManager.updateNotice(mContext, group_id, group_notice, this)
    }

    override fun loadSuperviseStatus(supv_id: Int) {
        ApiManager.loadSuperviseStatus(mContext, supv_id, this)
    }

    override fun loadGroupInfo(group_id: Int) {
        ApiManager.loadGroupInfo(mContext, group_id, this)
    }

    override fun start() {
    }

    /**
     * The start and finish hooks are empty, so this presenter drives no loading state.
     */
    override fun onStart(requestID: Int) {
    }

    override fun onFinish(requestID: Int) {
    }

    /**
     * Sends remindUploadArchive with supv_id and cons_id; the reply comes back to onSuccess on
     * this listener.
     */
    override fun updateMemberState(supv_id: Int, cons_id: Int) {
        ApiManager.remindUploadArchive(mContext, supv_id, cons_id, this)
    }

    /**
     * Paging values are passed to ApiManager unchanged; this presenter does no page arithmetic.
     */
    override fun loadPastSupervise(group_id: Int, start_page: Int, page_length: Int) {
        ApiManager.loadPastSupervise(mContext, group_id, start_page, page_length, this)
    }

    /**
     * Any listener request that fails shows the server's message, whatever its request id or error
     * code.
     */
    override fun onError(requestID: Int, errorCode: Int, message: String) {
        mView.showMessage(message)
    }

    override fun requestSupvdCons(supv_id: Int, supvd_cons_id: Int) {
        ApiManager.requestSupvdCons(mContext, supv_id, supvd_cons_id, this)
    }

}
