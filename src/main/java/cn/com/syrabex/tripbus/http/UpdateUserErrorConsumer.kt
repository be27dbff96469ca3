package cn.com.syrabex.tripbus.http

import io.reactivex.functions.Consumer

internal class UpdateUserErrorConsumer(private val listener: DataUtils.OnResultListener<*>) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        listener.onError(e)
    }
}
