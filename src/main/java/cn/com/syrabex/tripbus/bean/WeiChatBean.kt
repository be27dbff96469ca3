/*
 * Holds six nullable payment-request parameters; being Serializable, it can go into a Bundle or
 * Intent extra.
 */
package cn.com.syrabex.tripbus.bean

import java.io.Serializable

data class WeiChatBean(var appid: String?,
                       var partnerid: String?,
                       var prepayid: String?,
                       var noncestr: String?,
                       var timestamp: Long?,
                       var paySign: String?):Serializable
