/*
 * Pairs the phone-change screen with its presenter: actions request a code or a number change, and
 * the view hears each success.
 */
package app.phone.contract

import common.config.base.BaseCallback
import common.config.base.BaseView

interface ModifyPhoneContract {
    interface ModifyPhoneView : BaseView<Any> {
        fun onPhoneModified()
        fun onCodeSent()
    }

    interface ModifyPhoneActions : BaseCallback {
        fun sendCode(phone: String)
        fun modifyPhone(consPhone: String, verificationCode: String)
    }
}
