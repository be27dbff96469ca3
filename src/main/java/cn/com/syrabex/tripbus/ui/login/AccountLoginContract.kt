/*
 * Declares both sides of account login: the view checks input and shows the outcome, while the
 * presenter logs in and then loads the user's card details.
 */
package cn.com.syrabex.tripbus.ui.login

import cn.com.syrabex.tripbus.bean.User
import cn.com.syrabex.tripbus.ui.BasePresenter
import cn.com.syrabex.tripbus.ui.BaseView

/**
 * 账号登录接口
 */
interface AccountLoginContract {

    interface View : BaseView<Presenter> {
        fun loginSuccess(user: User);

        fun loginFailure();

        fun onBeforeLogin();
    }

    interface Presenter : BasePresenter {
        fun login(phone: String, pass: String);
        fun loginCard(user: User);
    }
}
