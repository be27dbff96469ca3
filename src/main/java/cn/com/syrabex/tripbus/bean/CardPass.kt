package cn.com.syrabex.tripbus.bean

/**
 * @param card_account       卡号
 * @param card_password      卡密码
 */
data class CardPass(
    val card_account:String,
    val card_password:String
)
