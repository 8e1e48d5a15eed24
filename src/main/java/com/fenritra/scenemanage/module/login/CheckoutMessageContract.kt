/*
 * Pairs the presenter and view interfaces for SMS code checking; the view supplies phone and code
 * input, while the presenter reports back through pass and timerStart.
 */
package com.fenritra.scenemanage.module.login

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseView

class CheckoutMessageContract {
    interface ICheckoutMessagePresenter {
        fun initData(intent: Intent)
        fun getCheckoutMessageRequest()
        fun setCheckoutMessageRequest()
        fun updatePhoneNumberRequest()
        fun setMessageType(type: String)
    }

    interface ICheckoutMessageView : IBaseView {
        fun phoneNumber(): String
        fun checkoutMessage(): String
        fun initPhoneNumber()
        /**
         * The type string selects the flow outcome in the view's implementation.
         */
        fun pass(type: String)
        fun timerStart()
    }
}
