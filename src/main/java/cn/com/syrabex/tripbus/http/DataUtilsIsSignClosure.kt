package cn.com.syrabex.tripbus.http

import cn.com.syrabex.tripbus.bean.SignResultResponse

import io.reactivex.functions.Consumer

internal class DataUtilsIsSignClosure<T>(private val listener: DataUtils.OnResultListener<SignResultResponse>) : Consumer<SignResultResponse> {
    override fun accept(response: SignResultResponse) {
        listener.onSuccess(response)
    }
}
