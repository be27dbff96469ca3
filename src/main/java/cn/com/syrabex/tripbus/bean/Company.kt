package cn.com.syrabex.tripbus.bean

/**
 * flagOpenBus alone has a default: when omitted it is "0", not enabled. String flags hold the text
 * "0" or "1", not numbers.
 */
data class Company(
    // 卡账户名
    val cardAccount: String?,
    // 卡密码
    val cardPassword: String?,
    // 城市码
    val cityId: String,
    // 城市名
    val cityName: String,
    // 地区码
    val countyId: String?,
    // 地区名
    val countyName: String?,
    // 初始化公司必须 - 公司码
    val oneCardCode: String,
    // 初始化公司必须 - 公司码
    val orgId: String,
    // 公司名
    val orgName: String,
    // 用户昵称
    val nickName: String,
    // 人脸识别是否开启
    val flagOpenFace: Int,
    // 微信支付是否开启
    val flagOpenWechat: Int,
    val flagOpenUnionPay: Int,
    // 公司官网
    val urlAdress: String,
    val tenantCode: String,
    // 0 不开启，1 开启
    val flagOpenWechatPay: String,
    // 0 不开启，1 开启
    val bastPay: String,
    val flagOpenBus: String = "0" // 0 不开启，1 开启
)
