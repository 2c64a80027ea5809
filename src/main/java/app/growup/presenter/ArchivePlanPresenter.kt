/*
 * Turns the view's archive and supervision-plan actions into ApiManager requests and routes each
 * answer back to the view. Every request passes this presenter as its ResponseListener. onSuccess
 * gets the raw body with a request id and picks a parsing branch by comparing that id with the ids
 * ApiManager exposes. Each branch parses the body into a result bean and checks its rt with
 * ResultChecker, then either shows desc as a message or hands the data to the view. The presenter
 * holds no state beyond the context and view it was built with.
 */
package app.growup.presenter

import android.content.Context
import app.growup.contract.ArchiveContract
import app.http.ResponseListener
import app.supervise.api.ApiManager
import app.supervise.api.ResultChecker
import com.fenvavex.psychologist.growup.bean.AllSupvArchivesDataBean
import com.fenvavex.psychologist.growup.bean.SupvArchivePlanDataBean
import com.fenvavex.psychologist.network.gson.JsonUtils

/**
 * 说明 ： the presenter of growUp checked the archive and plan at the beginning，
 * including checking all archives or plans。
 */
class ArchivePlanPresenter(var context: Context, var mView: ArchiveContract.ArchiveView)
        : ArchiveContract.ArchiveCallback, ResponseListener {
    override fun start() {

    }

    /**
     *@param startPage 当前页
     *@param pageLength 每页长度
     */
    override fun loadPlanPage(startPage: Int, pageLength: Int) {
        // The response arrives in onSuccess and is matched against getSupvArchivePlanListId.
        ApiManager.requestSupvArchivePlans(context, startPage, pageLength, this)
    }

    /**
     *加入受督计划
     * @param arcId
     */
    override fun selectArchive(arcId: Int) {
        ApiManager.addArchiveToPlan(context, arcId, this)
    }


    /**
     * 上传档案到督导
     * @param supvId
     * @param arcId
     */
    override fun uploadArchive(supvId: Int, arcId: Int) {
        ApiManager.uploadSupvArchive(context, supvId, arcId, this)
    }

    /**
     *查找所有档案
     */
    override fun loadAllArchives() {
        ApiManager.requestAllArchives(context, this)
    }

    /**
     * Only the message text reaches the view, so every failed request looks the same whatever its
     * requestID or errorCode.
     */
    override fun onError(requestID: Int, errorCode: Int, message: String) {
        mView.showMessage(message)
    }

    /**
     * Ids are compared in the order shown and the first match wins. An id that matches no branch
     * is ignored without telling the view.
     */
    override fun onSuccess(requestID: Int, s: String) {
        when (requestID) {
            ApiManager.getSupvArchivePlanListId() -> {
                // A body Gson cannot parse, or a missing rt or desc, throws inside the try and is
                // only printed, so the view gets neither a list nor a message.
                try {
                    val bean = JsonUtils.gsonToResultBean(
                            s, SupvArchivePlanDataBean::class.java)
                    if (!ResultChecker.checkResult(context, bean.rt!!)) {
                        mView.showMessage(bean.desc!!)
                        return
                    }
                    // If data or its list is absent, the view receives null rather than an empty
                    // list.
                    mView.showArchivePlanList(
                            bean.data?.supv_archive_plan_list)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            ApiManager.getAllSupvArchivesId() -> {
                try {
                    val bean = JsonUtils.gsonToResultBean(
                            s, AllSupvArchivesDataBean::class.java)
                    if (!ResultChecker.checkResult(context, bean.rt!!)) {
                        mView.showMessage(bean.desc!!)
                        return
                    }
                    mView.showAllArchives(
                            bean.data?.archive_list)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // These two branches parse the data as a plain String because they read only rt and
            // desc. Success just asks the view to reload, with no data passed.
            ApiManager.getArchiveRequestId() -> {
                try {
                    val bean = JsonUtils.gsonToResultBean(s, String::class.java)
                    if (!ResultChecker.checkResult(context, bean.rt!!)) {
                        mView.showMessage(bean.desc!!)
                        return
                    }
                    mView.refreshArchive()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            ApiManager.getPlanRequestId() -> {
                try {
                    val bean = JsonUtils.gsonToResultBean(s, String::class.java)
                    if (!ResultChecker.checkResult(context, bean.rt!!)) {
                        mView.showMessage(bean.desc!!)
                        return
                    }
                    mView.refreshPlan()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else -> {
            }
        }

    }

    fun onRequestCancel(requestID: Int) {

    }

    override fun onFinish(requestID: Int) {

    }
}
