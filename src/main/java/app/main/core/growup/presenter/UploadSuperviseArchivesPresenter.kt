/*
 * Sends each view action as an ApiManager request with this presenter as the listener, then routes
 * the replies back to the view. onSuccess tells the four requests apart by comparing requestID
 * with the ApiManager getters and checks rt before calling the view. Adding to the plan takes two
 * calls: addPlan fetches the archives for the view to show, then selectArchive sends the chosen
 * arc id.
 */
package app.main.core.growup.presenter

import android.content.Context
import app.http.ResponseListener
import app.main.core.growup.contract.UploadSuperviseArchivesContract
import app.supervise.api.ApiManager
import app.supervise.api.ResultChecker
import com.fenvavex.psychologist.growup.bean.AllSupvArchivesDataBean
import com.fenvavex.psychologist.growup.bean.SupvArchivePlan
import com.fenvavex.psychologist.growup.bean.SupvArchivePlanDataBean
import com.fenvavex.psychologist.network.gson.JsonUtils
import com.fenvavex.psychologist.network.gson.RequestResultBean

/**
 * Loads the plan page by page, adds an archive to it, and uploads a planned archive to a
 * supervision.
 */
class UploadSuperviseArchivesPresenter(var context: Context, var mView: UploadSuperviseArchivesContract.View) :
    UploadSuperviseArchivesContract.Presenter, ResponseListener {

    override fun start() {
    }

    override fun loadPlans(startPage: Int, pageLength: Int) {
        ApiManager.requestSupvArchivePlans(context, startPage, pageLength, this)
    }

    override fun addPlan() {
        ApiManager.requestAllArchives(context, this)
    }

    override fun selectArchive(arcId: Int) {
        ApiManager.addArchiveToPlan(context, arcId, this)
    }

    override fun uploadArchive(supvId: Int, arcId: Int) {
        ApiManager.uploadSupvArchive(context, supvId, arcId, this)
    }

    override fun onSuccess(requestID: Int, response: String) {
        when (requestID) {
            ApiManager.getSupvArchivePlanListId() -> {
                val bean = JsonUtils.gsonToResultBean(response, SupvArchivePlanDataBean::class.java)
                if (!checked(bean)) return
                val list = bean.data?.supv_archive_plan_list
                // An empty or missing list still reaches onPlansLoaded right after onDataEmpty, so
                // the view gets both calls.
                if (list.isNullOrEmpty()) mView.onDataEmpty()
                mView.onPlansLoaded(list)
            }
            ApiManager.getAllSupvArchivesId() -> {
                val bean = JsonUtils.gsonToResultBean(response, AllSupvArchivesDataBean::class.java)
                // Each archive keeps only its arc_id and arc_name, turned into the SupvArchivePlan
                // type that the pick dialog's adapter lists.
                if (checked(bean)) mView.showSupvList(bean.data?.archive_list?.map { SupvArchivePlan(it.arc_id, it.arc_name) })
            }
            // The add-to-plan and upload replies carry nothing read here, so they are parsed as
            // Any and only rt is checked.
            ApiManager.getPlanRequestId() -> if (checked(JsonUtils.gsonToResultBean(response, Any::class.java))) mView.onRefreshStart()
            ApiManager.getArchiveRequestId() -> if (checked(JsonUtils.gsonToResultBean(response, Any::class.java))) mView.onUploadSuccess()
        }
    }

    /** True on success; otherwise the view shows the reply's desc. */
    private fun checked(bean: RequestResultBean<*>): Boolean {
        // A missing rt counts as -1, which is neither SUCCESS nor SIGNED_OUT, so the check fails
        // without signing the user out.
        if (ResultChecker.checkResult(context, bean.rt ?: -1)) return true
        mView.showMessage(bean.desc ?: "")
        return false
    }

    override fun onFinish(requestID: Int) {
        // Only the plan list ends the refresh; the other three requests leave the view's refresh
        // state alone.
        if (requestID == ApiManager.getSupvArchivePlanListId()) mView.onRefreshFinished()
    }

    override fun onError(requestID: Int, errorCode: Int, message: String) {
        mView.showMessage(message)
    }
}
