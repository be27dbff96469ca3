package cn.com.syrabex.tripbus.http

import cn.com.syrabex.tripbus.bean.BaseResponseEntity
import cn.com.syrabex.tripbus.model.FaceModel

import io.reactivex.functions.Consumer

internal class DataUtilsFaceRegisterClosure<T>(private val callback: PassCallback<T>) : Consumer<BaseResponseEntity<List<FaceModel>>> {
    override fun accept(entity: BaseResponseEntity<List<FaceModel>>) {
        callback.onResponse(entity)
    }
}
