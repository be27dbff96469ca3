package cn.com.syrabex.tripbus.http

import cn.com.syrabex.tripbus.model.RegisterResponse

import io.reactivex.functions.Consumer

internal class DataUtilsRegisterClosure<T>(private val listener: DataUtils.OnResultListener<RegisterResponse>) : Consumer<RegisterResponse> {
    override fun accept(response: RegisterResponse) {
        listener.onSuccess(response)

    }
}
