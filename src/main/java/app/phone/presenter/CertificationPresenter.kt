/*
 * Fetches a certification duration and a studio status, and hands each parsed result to the
 * certification view. Each fetch passes this presenter to ApiManager as the ResponseListener, so
 * replies come back through onSuccess. onSuccess tells the two requests apart by comparing
 * requestID with the ids ApiManager reports. A reply whose rt fails ResultChecker shows its desc;
 * otherwise the bean's data goes to the view. Both requests can run at once, because each reply is
 * routed by its own id.
 */
package app.phone.presenter

import android.content.Context
import app.http.ResponseListener
import app.phone.contract.CertificationContract.CertificationActions
import app.phone.contract.CertificationContract.CertificationView
import app.supervise.api.ApiManager
import app.supervise.api.ResultChecker
import com.fenvavex.psychologist.my.bean.CertificationDurationDataBean
import com.fenvavex.psychologist.my.bean.ConsStudioStatuDataBean
import com.fenvavex.psychologist.network.gson.JsonUtils

class CertificationPresenter(var mContext: Context, var mView: CertificationView)
    : CertificationActions, ResponseListener {
    /**
     * onStart, onFinish and start are empty, so the view gets no loading signal from this
     * presenter.
     */
    override fun onStart(requestID: Int) {
    }

    override fun onFinish(requestID: Int) {
    }

    override fun start() {
    }

    /**
     * Starts the duration request, whose reply is matched in onSuccess by
     * certificationDurationRequestId.
     */
    override fun fetchCertificationDuration() {
        ApiManager.getCertificationDuration(mContext, this)
    }

    override fun onSuccess(requestID: Int, result: String) {
        // A requestID that matches neither id falls through both branches and is ignored.
        if (requestID == ApiManager.certificationDurationRequestId()) {
            try {
                // The body is parsed into CertificationDurationDataBean; a parse failure or a
                // missing rt or desc throws into the catch, which tells the view the request failed.
                val bean = JsonUtils.gsonToResultBean<CertificationDurationDataBean>(result, CertificationDurationDataBean::class.java)
                // When the check fails, desc is shown and the return keeps
                // showCertificationDuration from running.
                if (!ResultChecker.checkResult(mContext, bean.rt!!)) {
                    mView.showMessage(bean.desc!!)
                    return
                }
                mView.showCertificationDuration(bean.data)
            } catch (e: Exception) {
                mView.showMessage("请求出错，请重试...")
            }

        } else if (requestID == ApiManager.consStudioStatusRequestId()) {
            // Status replies take the same steps as duration replies, with ConsStudioStatuDataBean
            // as the parsed type and the same fallback message.
            try {
                val bean = JsonUtils.gsonToResultBean<ConsStudioStatuDataBean>(result, ConsStudioStatuDataBean::class.java)
                if (!ResultChecker.checkResult(mContext, bean.rt!!)) {
                    mView.showMessage(bean.desc!!)
                    return
                }
                mView.showConsStudioStatus(bean.data)
            } catch (e: Exception) {
                mView.showMessage("请求出错，请重试...")
            }

        }

    }

    /**
     * Starts the status request, whose reply is matched in onSuccess by consStudioStatusRequestId.
     */
    override fun fetchConsStudioStatus() {
        ApiManager.getConsStudioStatus(mContext, this)
    }

    /**
     * Transport errors go to the view as the raw message; the screen keeps what it shows.
     */
    override fun onError(requestID: Int, errorCode: Int, message: String) {
        mView.showMessage(message)
    }

}
