/*
 * Logs in with two chained network calls. The first sends the phone number and password, parses
 * the reply into a User and attaches the password. loginCard then stores the user's token globally
 * as a bearer value and requests extended user data. The view hears of success only after that
 * data is saved to preferences. Errors from either step reach the view as a toast followed by
 * loginFailure.
 */
package cn.com.syrabex.tripbus.ui.login

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.PreferencesUtils
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.bean.User
import cn.com.syrabex.tripbus.http.DataUtils
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.http.HiApi
import cn.com.syrabex.tripbus.http.HiService
import cn.com.syrabex.tripbus.http.PassCallback
import cn.com.syrabex.tripbus.model.UserExtendsResponse

import com.google.gson.Gson

import retrofit2.Call

class AccountLoginPresenter(view: AccountLoginContract.View) : AccountLoginContract.Presenter {
    private val mView = view
    private val mService: HiService = HiApi.instance.apiService

    /**
     * Registering with the view at construction is how the activity obtains this presenter.
     */
    init {
        mView.setPresenter(this)

    }

    override fun start() {
    }

    override fun login(phone: String, pass: String) {
        mService.login(phone, pass)
                .enqueue(object : HICallback() {
                    override fun onError(call: Call<String>?, code: Int, msg: String?) {
                        // A null message skips both the toast and loginFailure.
                        if (msg != null) {
                            mView.showToast(msg)
                            mView.loginFailure()
                        }
                    }

                    override fun onSuccess(call: Call<String>, data: String) {
                        val user: User = JsonUtils.parse(data, User::class.java)
                        user.password = pass;
                        loginCard(user);
                    }
                })
    }

    override fun loginCard(user: User) {
        // Stores the token with a "Bearer " prefix before the request is made. For example, an
        // appToken of abc becomes "Bearer abc".
        App.set(Constants.ID_TOKEN, "Bearer " + user.appToken)
        DataUtils.userExtends(object : PassCallback<UserExtendsResponse>() {
            override fun onError(msg: String) {
                mView.showToast(msg);
                mView.loginFailure();
            }

            override fun onSuccess(t: UserExtendsResponse?, code: String, msg: String) {
                // A null body produces no view callback. Otherwise the whole response and its user
                // part are each saved as JSON under separate keys.
                if (t != null) {
                    PreferencesUtils.put(App.getContext(), "user_info", Gson().toJson(t))
                    PreferencesUtils.put(App.getContext(), "user_info_info", Gson().toJson(t.user))
                    mView.loginSuccess(user)
                }

            }
        })
    }
}
