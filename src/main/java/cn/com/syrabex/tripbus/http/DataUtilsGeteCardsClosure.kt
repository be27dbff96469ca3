package cn.com.syrabex.tripbus.http

import cn.com.syrabex.tripbus.bean.BaseResponseEntity
import cn.com.syrabex.tripbus.bean.ECard

import io.reactivex.functions.Consumer

internal class DataUtilsGeteCardsClosure<T>(private val callback: PassCallback<T>) : Consumer<BaseResponseEntity<ECard>> {
    override fun accept(entity: BaseResponseEntity<ECard>) {
        callback.onResponse(entity)

    }
}
