/*
 * Sends the verification-code and fast-login requests through the shared HiService and reports
 * each outcome to the view. The constructor registers itself with the view right away, which is
 * how the activity gets its presenter. A successful code request produces handleResult(0, null). A
 * successful login parses the response into a User and produces handleResult(1, user). Errors are
 * shown as a toast, and the progress dialog is dismissed through handleFailure.
 */
package cn.com.syrabex.tripbus.ui.login

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.tripbus.bean.User
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.http.HiApi
import cn.com.syrabex.tripbus.http.HiService

import retrofit2.Call

class FastLoginPresenter internal constructor(view: FastLoginContract.View) : FastLoginContract.Presenter {

    private val mView: FastLoginContract.View = view

    private val mService: HiService = HiApi.instance.apiService

    init {
        mView.setPresenter(this)
    }

    /**
     * 获取手机验证码
     */
    override fun getCode(phone: String) {
        mService.getCode(phone, "1")
            .enqueue(object : HICallback() {
                override fun onSuccess(call: Call<String>, data: String) {
                    mView.handleResult(0, null)
                }

                override fun onError(call: Call<String>, code: Int, msg: String?) {
                    // The toast and handleFailure run only when the error comes with a message.
                    msg?.let {
                        mView.showToast(it)
                        mView.handleFailure()
                    }
                }
            })
    }

    /**
     * 快速登录
     */
    override fun login(phone: String, code: String, pass: String) {
        mService.fastLogin(phone, code, pass)
            .enqueue(object : HICallback() {
                override fun onSuccess(call: Call<String>, data: String) {
                    // Converts the response body into a User through JsonUtils.
                    val user = JsonUtils.parse(data, User::class.java)
                    // Stores the password the user typed on the parsed user, so the view saves it
                    // along with the account.
                    user.password = pass
                    mView.handleResult(1, user)
                }

                override fun onError(call: Call<String>, code: Int, msg: String?) {
                    // As in getCode, the toast and handleFailure run only when a message is
                    // present.
                    msg?.let {
                        mView.showToast(it)
                        mView.handleFailure()
                    }
                }
            })
    }

    override fun start() {

    }

}
