package cn.com.syrabex.tripbus.http

import io.reactivex.functions.Consumer

internal class UploadFaceErrorConsumer(private val callback: PassCallback<*>) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        callback.onFailure(e)
    }
}
