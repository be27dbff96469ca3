package cn.com.syrabex.tripbus.http

import cn.com.syrabex.tripbus.bean.BaseResponseEntity

import io.reactivex.functions.Consumer

internal class DataUtilsGetQrCodeClosure<T>(private val callback: PassCallback<T>) : Consumer<BaseResponseEntity<String>> {
    override fun accept(entity: BaseResponseEntity<String>) {
        callback.onResponse(entity)

    }
}
