package cn.com.syrabex.tripbus.http

import io.reactivex.functions.Consumer

internal class DataUtilsConfirmFaceClosure2<T>(private val callback: PassCallback<T>) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        callback.onFailure(e)
    }
}
