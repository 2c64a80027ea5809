/*
 * Runs the login flow for a view. Each action sends a request through `ApiManager` and passes this
 * presenter as the listener. `onSuccess` tells replies apart by request id and checks `rt` with
 * `ResultChecker`. For user info, it saves the data to prefs and to `UserInfoHolder` before it
 * reports success. Every failure, whether a rejected result, a transport error or an exception,
 * ends in `showMessage`.
 */
package app.login.presenter

import android.content.Context
import app.h5.links.UserInfoHolder
import app.home.contract.LoginContract
import app.http.ResponseListener
import app.init.PrefsStore
import app.supervise.api.ApiManager
import app.supervise.api.ResultChecker
import com.fenvavex.psychologist.login.bean.UserInfoBean
import com.fenvavex.psychologist.network.gson.JsonUtils
import com.fenvavex.psychologist.network.gson.RequestResultBean

class LoginPresenter(private var mContext: Context, private var mView: LoginContract.View) : LoginContract.Presenter,
        ResponseListener {

    override fun onStart(requestId: Int) {

    }

    override fun onFinish(requestId: Int) {

    }

    /**
     * A reply whose id matches neither branch is ignored, with no view callback.
     */
    override fun onSuccess(requestId: Int, response: String) {
        try {
            if (requestId == ApiManager.sendCodeRequestId()) {
                // The code-send reply is parsed with String::class.java, so no typed data is read from
                // it; only rt and desc are checked.
                val requestResultBean: RequestResultBean<*> = JsonUtils.gsonToResultBean(response, String::class.java)
                // A null rt or desc throws, and the catch below then tells the view the request
                // failed.
                if (!ResultChecker.checkResult(mContext, requestResultBean.rt!!)) {
                    mView.showMessage(requestResultBean.desc!!)
                    return
                }
                mView.onCodeSent()

            } else if (requestId == ApiManager.userInfoRequestId()) {

                val requestResultBean = JsonUtils.gsonToResultBean(response, UserInfoBean::class.java)
                if (!ResultChecker.checkResult(mContext, requestResultBean.rt!!)) {
                    mView.showMessage(requestResultBean.desc!!)
                    return
                }
                val userInfoBean = requestResultBean.data
                // When data is null, login success is still reported and the stored user info
                // stays as it was.
                if (userInfoBean != null){
                    // The data is turned into JSON so it can be kept in prefs. The in-memory
                    // holder is set next, and then the view is told.
                    val userInfoStr = JsonUtils.GsonString(userInfoBean)
                    PrefsStore.setUserInfoJson(mContext, userInfoStr)
                    UserInfoHolder.getInstance()?.userInfo = userInfoBean
                }
                mView.onLoginSuccess()

            }
        } catch (e: Exception) {
            // Exceptions thrown by the view callbacks above also land here and show this same
            // message.
            mView.showMessage("请求出错，请重试...")
        }
    }

    /**
     * On a transport-level failure, the listener's message goes straight to the view.
     */
    override fun onError(requestId: Int, errorCode: Int, message: String) {
        mView.showMessage(message)
    }

    override fun registerUser(userPhone: String, verificationCode: String, userRegisterId: String) {
        ApiManager.register(mContext, userPhone, verificationCode, userRegisterId, this)
    }

    override fun requestLoginCode(phone: String) {
        // The "login" argument sets the purpose of the code and separates this request from other
        // code requests.
        ApiManager.sendVerificationCode(mContext, phone, "login", this)
    }

    override fun loginWithToken(tokenCode: String, userRegisterId: String) {
        ApiManager.loginWithToken(mContext, tokenCode, userRegisterId, this)
    }

    override fun start() {

    }

}
