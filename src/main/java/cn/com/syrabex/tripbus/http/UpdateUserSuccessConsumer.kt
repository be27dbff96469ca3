package cn.com.syrabex.tripbus.http

import cn.com.syrabex.tripbus.model.UserExtendsResponse
import io.reactivex.functions.Consumer

internal class UpdateUserSuccessConsumer(private val listener: DataUtils.OnResultListener<UserExtendsResponse>) : Consumer<UserExtendsResponse> {

    override fun accept(response: UserExtendsResponse) {
        listener.onSuccess(response)
    }
}
