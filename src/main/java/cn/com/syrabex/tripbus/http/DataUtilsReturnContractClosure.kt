package cn.com.syrabex.tripbus.http

import cn.com.syrabex.tripbus.model.FaceResponse

import io.reactivex.functions.Consumer

/**
 * 退签
 */
internal class DataUtilsReturnContractClosure<T>(private val listener: DataUtils.OnResultListener<FaceResponse>) : Consumer<FaceResponse> {
    override fun accept(response: FaceResponse) {
        listener.onSuccess(response)
    }
}
