/*
 * Requests a verification code for a phone change, then submits the new number with that code, and
 * reports each outcome to the view. Both requests pass this presenter to ApiManager as the
 * listener, and onSuccess matches requestID against sendCodeRequestId and modifyPhoneRequestId.
 * Each reply is parsed with String as its data type, and only rt and desc are read. A failing rt
 * shows desc, and a passing one calls onCodeSent or onPhoneModified. A reply that throws while
 * being handled leaves the view unchanged.
 */
package app.phone.presenter

import android.content.Context
import app.http.ResponseListener
import app.phone.contract.ModifyPhoneContract.ModifyPhoneActions
import app.phone.contract.ModifyPhoneContract.ModifyPhoneView
import app.supervise.api.ApiManager
import app.supervise.api.ResultChecker
import com.fenvavex.psychologist.network.gson.JsonUtils

class ModifyPhonePresenter(var mContext: Context, var mView: ModifyPhoneView)
    : ModifyPhoneActions, ResponseListener {
    override fun onStart(requestID: Int) {
    }

    override fun onFinish(requestID: Int) {
    }

    override fun start() {
    }

    /**
     * Unlike the transport errors in onError, a bad reply here shows nothing, so the screen may
     * wait with no feedback.
     */
    override fun onSuccess(requestID: Int, result: String) {
        if (requestID == ApiManager.sendCodeRequestId()) {
            try {
                val bean = JsonUtils.gsonToResultBean(result, String::class.java)
                if (!ResultChecker.checkResult(mContext, bean.rt!!)) {
                    mView.showMessage(bean.desc!!)
                    return
                }
                mView.onCodeSent()
            } catch (e: Exception) {
                // a response that cannot be handled is ignored
            }

        } else if (requestID == ApiManager.modifyPhoneRequestId()) {
            try {
                val bean = JsonUtils.gsonToResultBean(result, String::class.java)
                if (!ResultChecker.checkResult(mContext, bean.rt!!)) {
                    mView.showMessage(bean.desc!!)
                    return
                }
                mView.onPhoneModified()
            } catch (e: Exception) {
                // a response that cannot be handled is ignored
            }

        }
    }

    /**
     * Transport errors for either request show the raw message, whichever request failed.
     */
    override fun onError(requestID: Int, errorCode: Int, message: String) {
        mView.showMessage(message)
    }

    override fun sendCode(phone: String) {
        // The phone and the fixed "modify_phone" argument go to sendVerificationCode unchanged;
        // nothing here checks the number first.
        ApiManager.sendVerificationCode(mContext, phone, "modify_phone", this)
    }

    /**
     * The code is expected to come from an earlier sendCode, but this class keeps no state and
     * does not check that order.
     */
    override fun modifyPhone(consPhone: String, verificationCode: String) {
        ApiManager.modifyPhone(mContext, consPhone, verificationCode, this)
    }
}
