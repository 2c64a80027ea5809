/*
 * Sends a log-off code and submits a code the user enters, passing each result to the phone-bind
 * view. Both requests go through ApiManager with this presenter as the listener. onSuccess routes
 * replies by requestID: one under bindStatusRequestId leads to onLogOffCodeSent, and one under
 * submitCodeRequestId leads to onCodeSubmitted. Replies are parsed with String data, and only rt
 * and desc are read. A failed rt shows desc, and a reply that throws is dropped without telling
 * the view.
 */
package app.phone.presenter

import android.content.Context
import app.http.ResponseListener
import app.phone.contract.PhoneBindContract.PhoneBindActions
import app.phone.contract.PhoneBindContract.PhoneBindView
import app.supervise.api.ApiManager
import app.supervise.api.ResultChecker
import com.fenvavex.psychologist.network.gson.JsonUtils

class PhoneBindPresenter(var mContext: Context, var mView: PhoneBindView)
    : PhoneBindActions, ResponseListener {
    override fun onStart(requestID: Int) {
    }

    override fun onFinish(requestID: Int) {
    }

    override fun start() {
    }

    override fun onSuccess(requestID: Int, result: String) {
        if (requestID == ApiManager.bindStatusRequestId()) {
            try {
                val bean = JsonUtils.gsonToResultBean(result, String::class.java)
                if (!ResultChecker.checkResult(mContext, bean.rt!!)) {
                    mView.showMessage(bean.desc!!)
                    return
                }
                // onLogOffCodeSent takes no data, so only the success of the request reaches
                // the view, not any data from the reply.
                mView.onLogOffCodeSent()
            } catch (e: Exception) {
                // a response that cannot be handled is ignored
            }

        } else if (requestID == ApiManager.submitCodeRequestId()) {
            // Submission replies follow the same check as the branch above; a passing rt ends in
            // onCodeSubmitted.
            try {
                val bean = JsonUtils.gsonToResultBean(result, String::class.java)
                if (!ResultChecker.checkResult(mContext, bean.rt!!)) {
                    mView.showMessage(bean.desc!!)
                    return
                }
                mView.onCodeSubmitted()
            } catch (e: Exception) {
                // a response that cannot be handled is ignored
            }

        }

    }

    /**
     * Transport errors show the raw message whichever request failed, and the screen keeps what it
     * shows.
     */
    override fun onError(requestID: Int, errorCode: Int, message: String) {
        mView.showMessage(message)
    }

    /**
     * The code is passed on as given, and this class does not check for an empty value or its
     * format.
     */
    override fun submitCode(code: String) {
        ApiManager.submitCode(mContext, code, this)
    }

    /**
     * No phone number is passed here, so the request carries only the context and this listener.
     */
    override fun sendLogOffCode() {
        ApiManager.sendLogOffCode(mContext, this)
    }
}
