package cn.com.syrabex.tripbus.http

import io.reactivex.functions.Consumer

internal class DataUtilsLoginClosure2<T>(private val listener: DataUtils.OnResultListener<T>) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        listener.onError(e)

    }
}
