package cn.com.syrabex.tripbus.http

import cn.com.syrabex.tripbus.bean.BaseResponseEntity
import io.reactivex.functions.Consumer

internal class UploadFaceResponseConsumer(private val callback: PassCallback<*>) : Consumer<BaseResponseEntity<String>> {

    override fun accept(entity: BaseResponseEntity<String>) {
        callback.onResponse(entity)
    }
}
