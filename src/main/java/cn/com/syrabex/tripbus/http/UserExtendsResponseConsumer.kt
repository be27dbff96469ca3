package cn.com.syrabex.tripbus.http

import cn.com.syrabex.tripbus.bean.BaseResponseEntity
import cn.com.syrabex.tripbus.model.UserExtendsResponse
import io.reactivex.functions.Consumer

internal class UserExtendsResponseConsumer(private val callback: PassCallback<*>) : Consumer<BaseResponseEntity<UserExtendsResponse>> {

    override fun accept(entity: BaseResponseEntity<UserExtendsResponse>) {
        callback.onResponse(entity)
    }
}
