package cn.com.syrabex.tripbus.http

import cn.com.syrabex.tripbus.model.LoginResponse

import io.reactivex.functions.Consumer

internal class DataUtilsLoginClosure<T>(private val listener: DataUtils.OnResultListener<LoginResponse>) : Consumer<LoginResponse> {
    override fun accept(t: LoginResponse) {
        listener.onSuccess(t)
    }
}
