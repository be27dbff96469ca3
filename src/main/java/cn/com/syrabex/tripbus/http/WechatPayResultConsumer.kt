package cn.com.syrabex.tripbus.http

import cn.com.syrabex.tripbus.bean.WeichatResulRespond
import io.reactivex.functions.Consumer

internal class WechatPayResultConsumer(private val listener: DataUtils.OnResultListener<WeichatResulRespond>) : Consumer<WeichatResulRespond> {

    override fun accept(respond: WeichatResulRespond) {
        listener.onSuccess(respond)
    }
}
