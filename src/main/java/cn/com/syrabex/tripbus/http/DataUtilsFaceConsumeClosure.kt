package cn.com.syrabex.tripbus.http

import cn.com.syrabex.tripbus.bean.BaseResponseEntity
import cn.com.syrabex.tripbus.model.ConsumptionResponse

import io.reactivex.functions.Consumer

import java.util.ArrayList

internal class DataUtilsFaceConsumeClosure<T>(private val callback: PassCallback<T>) : Consumer<BaseResponseEntity<ArrayList<ConsumptionResponse>>> {
    override fun accept(entity: BaseResponseEntity<ArrayList<ConsumptionResponse>>) {
        callback.onResponse(entity)
    }
}
