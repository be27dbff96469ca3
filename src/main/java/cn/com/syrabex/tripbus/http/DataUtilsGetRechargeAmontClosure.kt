package cn.com.syrabex.tripbus.http

import cn.com.syrabex.tripbus.bean.BaseResponseEntity

import io.reactivex.functions.Consumer

import java.math.BigDecimal

internal class DataUtilsGetRechargeAmontClosure<T>(private val callback: PassCallback<T>) : Consumer<BaseResponseEntity<Map<String, BigDecimal>>> {
    override fun accept(entity: BaseResponseEntity<Map<String, BigDecimal>>) {
        callback.onResponse(entity)
    }
}
