package cn.com.syrabex.tripbus.http

import cn.com.syrabex.tripbus.bean.WxNoPassBean

import io.reactivex.functions.Consumer

internal class DataUtilsNoPassSignClosure<T >(private val listener: DataUtils.OnResultListener<WxNoPassBean>) : Consumer<WxNoPassBean> {
    override fun accept(bean: WxNoPassBean) {
        listener.onSuccess(bean)
    }
}
