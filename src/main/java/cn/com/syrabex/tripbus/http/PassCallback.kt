/*
 * Turns the outcome of a network call into a call to a subclass's onSuccess or onError. Transport
 * failures go through onFailure, which maps the exception type to a user message, and an HTTP 401
 * also restarts MainActivity in a fresh task. Server replies go through onResponse, which branches
 * on the response code. Codes "03", "02" and "01" end in onError, and "02" also restarts
 * MainActivity. Any other code hands the data to onSuccess.
 */
package cn.com.syrabex.tripbus.http

import android.content.Intent

import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.bean.BaseResponseEntity
import cn.com.syrabex.tripbus.ui.main.MainActivity

import com.google.gson.JsonSyntaxException

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException

import retrofit2.HttpException

abstract class PassCallback<T> {
    private var data: T? = null
    abstract fun onSuccess(data: T?, code: String, msg: String)
    abstract fun onError(msg: String)

    fun onFailure(t: Throwable) {
        t.printStackTrace()
        // The order of branches matters: SocketTimeoutException and ConnectException are
        // subclasses of IOException, so they must be tested before the IOException branch or they
        // would get its generic message.
        val msg = when (t) {
            is SocketTimeoutException -> "网络连接超时！"
            is ConnectException -> "连接不上服务器，请检查网络链接！"
            is IOException -> "网络出现问题，请稍后重试！"
            is JsonSyntaxException -> "数据解析出现错误"
            is HttpException -> {
                if (t.code() == UNAUTHORIZED) {
                    // The activity is started from the application context, so
                    // FLAG_ACTIVITY_NEW_TASK is required, and FLAG_ACTIVITY_CLEAR_TASK drops the
                    // existing back stack.
                    App.getContext().startActivity(
                        Intent(App.getContext(), MainActivity::class.java)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("version_name", true)
                    )
                    "登录过期，请重新登录"
                } else {
                    "网络出现异常，请稍后重试"
                }
            }
            else -> "出现错误，请稍候重试！"
        }
        onError(if ("" == msg) "出现错误，请稍后重试" else msg)

    }

    fun onResponse(baseResponseEntity: BaseResponseEntity<*>?) {
        // A null response only shows a toast, and neither callback runs.
        if (baseResponseEntity == null) {
            CustomToast.error(App.getContext(), "服务器返回数据错误！")
            return
        }
        val msg: String
        val code = baseResponseEntity.code
        when (code) {
            // city not served
            "03" -> {
                msg = "该城市未开通服务：请重新选择城市"
            }
            // login expired: back to the main screen
            "02" -> {
                App.getContext().startActivity(
                    Intent(App.getContext(), MainActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("version_name", true)
                )
                msg = baseResponseEntity.msg
            }
            else -> {
                data = baseResponseEntity.data as T?
                var message = baseResponseEntity.msg
                // A null server message is replaced, so both callbacks always receive a non-null
                // string.
                if (message == null) {
                    message = "数据返回格式出错"
                }
                if (code == "01") {
                    onError(message)
                } else {
                    onSuccess(data, code, message)
                }
                return
            }
        }
        onError(msg)
    }

    companion object {
        private var UNAUTHORIZED = 401
    }
}
