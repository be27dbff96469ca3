/*
 * An HICallback whose success and error handlers take no action, so any response it receives is
 * dropped.
 */
package cn.com.syrabex.tripbus.ui.customaddorder

import cn.com.syrabex.tripbus.http.HICallback

import retrofit2.Call

class WechatResultCallback internal constructor() : HICallback() {

    override fun onSuccess(call: Call<String>, data: String?) {

    }

    override fun onError(call: Call<String>, code: Int, msg: String?) {

    }


}
