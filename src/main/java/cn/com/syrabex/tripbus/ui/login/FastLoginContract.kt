/*
 * Defines the two sides of the fast-login screen: a view that validates input and shows outcomes,
 * and a presenter that sends the requests.
 */
package cn.com.syrabex.tripbus.ui.login

import cn.com.syrabex.tripbus.bean.User
import cn.com.syrabex.tripbus.ui.BasePresenter
import cn.com.syrabex.tripbus.ui.BaseView

interface FastLoginContract {
    interface Presenter : BasePresenter {
        fun getCode(phone: String)
        fun login(phone: String, code: String, pass: String)
    }

    interface View : BaseView<Presenter> {
        fun onBeforeLogin()
        fun onBeforeCode()
        /**
         * type 0 means a code was sent, with a null user. type 1 means login succeeded, with the
         * parsed user.
         */
        fun handleResult(type: Int, user: User?)
        fun handleFailure()
    }
}
