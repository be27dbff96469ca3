package cn.com.syrabex.tripbus.http

import cn.com.syrabex.tripbus.bean.BaseResponseEntity
import cn.com.syrabex.tripbus.model.SmsResponse

import io.reactivex.functions.Consumer

internal class DataUtilsGetTnClosure<T>(private val callback: PassCallback<T>) : Consumer<BaseResponseEntity<SmsResponse>> {
    override fun accept(entity: BaseResponseEntity<SmsResponse>) {
        callback.onResponse(entity)

    }
}
