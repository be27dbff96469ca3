/*
 * Checks whether the user is logged in and keeps the user's e-card state in stored values.
 * checkLogin returns at once and, when logged out, opens a dialog that starts AccountLoginActivity
 * for a result with CODE_LOGIN_ACTION, so the caller's onActivityResult gets the outcome. getEcard
 * reads the saved user JSON, requests the card, then stores its id, the is_open flag and the
 * balance. getRiskMoney does nothing until is_open is true, so it needs a getEcard call that
 * succeeded first. One shared instance comes from the holder object.
 */
package cn.com.syrabex.tripbus.util

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import cn.com.syrabex.common.utils.DataCleanManager
import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.PreferencesUtils
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.bean.ECard
import cn.com.syrabex.tripbus.http.DataUtils
import cn.com.syrabex.tripbus.http.PassCallback
import cn.com.syrabex.tripbus.manager.LoginManager
import cn.com.syrabex.tripbus.model.UserExtendsResponse
import cn.com.syrabex.tripbus.ui.login.AccountLoginActivity

class LoginHelper private constructor() {
    private lateinit var mResponse: UserExtendsResponse

    /**
     * 判断用户是否已经登录
     *
     * @return 已经登录返回true, 没有登录false
     */
    fun checkLogin(activity: Activity): Boolean {
        val context: Context = activity
        // The dialog does not block, so false is returned before the user picks a button.
        if (LoginManager.getInstance(context).isLogin()) {
            return true
        } else {
            AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage("亲，你还没有登录哦，现在去登录吗？")
                .setPositiveButton(R.string.sure) { dialog, which ->
                    val intent = Intent(activity, AccountLoginActivity::class.java)
                    activity.startActivityForResult(intent, Constants.CODE_LOGIN_ACTION)
                }
                .setNegativeButton(R.string.cancel) { dialog, which ->
                    dialog.dismiss()
                }
                .show()
            return false
        }
    }

    fun checkLogin(fragment: Fragment): Boolean {
        // The login state is read with the application context, but the dialog is built on the
        // fragment's context, because a dialog needs a context that can show windows.
        val context = App.getContext()
        if (LoginManager.getInstance(context).isLogin()) {
            return true
        } else {
            AlertDialog.Builder(fragment.context!!)
                .setTitle("温馨提示")
                .setMessage("亲，你还没有登录哦，现在去登录吗？")
                .setPositiveButton(R.string.sure) { dialog, which ->
                    val intent = Intent(fragment.context, AccountLoginActivity::class.java)
                    // Starting from the fragment sends the login result to the fragment's own
                    // onActivityResult.
                    fragment.startActivityForResult(intent, Constants.CODE_LOGIN_ACTION)
                }
                .setNegativeButton(R.string.cancel) { dialog, which ->
                    dialog.dismiss()
                }
                .show()
            return false
        }
    }

    fun getEcard(context: Context) {
        val jsonResponse = PreferencesUtils.get(context, "user_info", "") as String
        // When the saved user JSON parses to null, the login state is cleared and the app data is
        // wiped, and no card request is sent.
        if (JsonUtils.parse(jsonResponse, UserExtendsResponse::class.java) == null) {
            LoginManager.getInstance(App.getContext()).clearLoginState()
            DataCleanManager.cleanApplicationData(App.getContext())
            return
        }
        mResponse = JsonUtils.parse(jsonResponse, UserExtendsResponse::class.java)
        DataUtils.geteCards(mResponse.id, object : PassCallback<ECard>() {
            override fun onError(msg: String) {
                CustomToast.info(context, msg)
            }

            override fun onSuccess(data: ECard?, code: String, msg: String) {
                // Code "05" marks the card as not opened. Code "00" with data stores the card
                // values. Any other code leaves the stored values as they were.
                if (code == "05") {
                    App.set("is_open", false)
                } else if (code == "00") {
                    if (data != null) {
                        App.set("ecard_id", data.id)
                        App.set("is_open", true)
                        // A null balance is stored as 0f, so "ecard_balance" always holds a Float
                        // after a successful reply.
                        if (data.balance == null) {
                            PreferencesUtils.put(context, "ecard_balance", 0f)
                        } else {
                            PreferencesUtils.put(context, "ecard_balance", data.balance.toFloat())
                        }
                    }
                }
            }
        })
    }

    fun getRiskMoney(context: Context) {
        // The flag defaults to false, so nothing is requested until getEcard has had a "00" reply
        // with card data.
        if (App.get("is_open", false)) {
            val jsonResponse = PreferencesUtils.get(context, "user_info", "") as String
            mResponse = JsonUtils.parse(jsonResponse, UserExtendsResponse::class.java)
            DataUtils.getRiskMoney(object : PassCallback<Float>() {
                override fun onError(msg: String) {
                    CustomToast.info(context, msg)
                }

                override fun onSuccess(data: Float?, code: String, msg: String) {
                    // Only code "00" saves the amount. On an error the message is shown as a toast
                    // and the stored value is kept.
                    if (code == "00") {
                        PreferencesUtils.put(context, "risk_money", data)
                    }
                }
            })
        }
    }

    fun aginLogin() {

    }

    /**
     * A card counts as opened only when there is a logged-in user and both the card account and
     * card password are non-empty. The account read passes the user's phone number as its fallback
     * value.
     */
    fun isOpenCard(context: Context): Boolean {
        val user = LoginManager.getInstance(context).user
        if (user != null) {
            val account = App.get("card_account", user.phoneNum)
            if (account.isNullOrEmpty()) {
                return false
            } else {
                val password = App.get("card_password", "")
                if (password.isNullOrEmpty()) {
                    return false
                }
                return true
            }
        } else {
            return false
        }
    }

    /**
     * The JVM initializes this holder only on first access, which makes the instance lazy and
     * creates it just once.
     */
    private object Inner {
        val instance = LoginHelper()
    }

    companion object {

        val instance: LoginHelper
            get() = LoginHelper.Inner.instance

        /**
         * The property instance already compiles to getInstance(), so this function is renamed to
         * helper() for Java to avoid a JVM signature clash.
         */
        @JvmName("helper")
        fun getInstance(): LoginHelper = instance
    }
}
