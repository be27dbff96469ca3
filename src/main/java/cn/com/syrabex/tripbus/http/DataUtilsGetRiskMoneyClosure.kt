package cn.com.syrabex.tripbus.http

import cn.com.syrabex.tripbus.bean.BaseResponseEntity

import io.reactivex.functions.Consumer

internal class DataUtilsGetRiskMoneyClosure<T>(private val callback: PassCallback<T>) : Consumer<BaseResponseEntity<Float>> {
    override fun accept(entity: BaseResponseEntity<Float>) {
        callback.onResponse(entity)
    }
}
