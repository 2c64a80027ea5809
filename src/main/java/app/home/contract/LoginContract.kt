package app.home.contract

import common.config.base.BaseCallback
import common.config.base.BaseView

/**
 * Contract pairing the login screen with its presenter.
 */
interface LoginContract {
    interface View : BaseView<Any> {
        /** The login code was sent: the screen starts its countdown. */
        fun onCodeSent()

        /** The user is stored: the screen goes on to the home screen. */
        fun onLoginSuccess()

        fun onLoginCompleted()

        fun onPresenterDetached()
    }

    interface Presenter : BaseCallback {
        fun requestLoginCode(phone: String)

        /** Logs in with the phone and the code sent to it. */
        fun registerUser(userPhone: String, verificationCode: String, userRegisterId: String)

        /** Logs in with a one-click login token. */
        fun loginWithToken(tokenCode: String, userRegisterId: String)
    }
}
