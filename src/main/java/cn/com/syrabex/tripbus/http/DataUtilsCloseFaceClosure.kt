package cn.com.syrabex.tripbus.http

import cn.com.syrabex.tripbus.bean.BaseResponseEntity

import io.reactivex.functions.Consumer

import okhttp3.ResponseBody

internal class DataUtilsCloseFaceClosure<T>(private val callback: PassCallback<T>) : Consumer<BaseResponseEntity<ResponseBody>> {
    override fun accept(entity: BaseResponseEntity<ResponseBody>) {
        callback.onResponse(entity)
    }
}
