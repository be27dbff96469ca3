package cn.com.syrabex.tripbus.bean

// 一卡通接口返回：code "00" 成功，"01" 错误，"02" 登录过期，"03" 城市未开通
data class BaseResponseEntity<T>(val code: String, val msg: String, val data: T?)
