package app.phone.contract

import common.config.base.BaseCallback
import common.config.base.BaseView

/**
 * Contract pairing the log-off screen with its presenter: the code sent to the bound phone, then
 * the code submitted.
 */
interface PhoneBindContract {
    interface PhoneBindView : BaseView<Any> {
        fun onLogOffCodeSent()
        fun onCodeSubmitted()
        fun onPresenterDetached()
    }

    interface PhoneBindActions : BaseCallback {
        /**
         * The code to submit is the one sendLogOffCode sent to the bound phone.
         */
        fun submitCode(code: String)
        fun sendLogOffCode()
    }
}
