package cn.com.syrabex.tripbus.http

import cn.com.syrabex.tripbus.bean.BaseResponseEntity
import cn.com.syrabex.tripbus.model.RechargeResponse

import io.reactivex.functions.Consumer

import java.util.ArrayList

internal class DataUtilsRechargesClosure<T>(private val callback: PassCallback<T>) : Consumer<BaseResponseEntity<ArrayList<RechargeResponse>>> {
    override fun accept(entity: BaseResponseEntity<ArrayList<RechargeResponse>>) {
        callback.onResponse(entity)

    }
}
