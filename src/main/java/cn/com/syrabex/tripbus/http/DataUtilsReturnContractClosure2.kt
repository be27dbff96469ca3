package cn.com.syrabex.tripbus.http

import io.reactivex.functions.Consumer

/**
 * 退签
 */
internal class DataUtilsReturnContractClosure2<T>(private val listener: DataUtils.OnResultListener<T>) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        listener.onError(e)
    }
}
