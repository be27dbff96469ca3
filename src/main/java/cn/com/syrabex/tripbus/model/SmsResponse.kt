/*
 * Immutable transaction reply in which every field, amount and time included, is a String, so
 * callers must parse txnAmt and txnTime themselves.
 */
package cn.com.syrabex.tripbus.model

data class SmsResponse(
    val accessType: String,
    val bizType: String,
    val currencyCode: String,
    val encoding: String,
    val merId: String,
    val orderId: String,
    val respCode: String,
    val respMsg: String,
    val txnAmt: String,
    val txnSubType: String,
    val txnTime: String,
    val txnType: String,
    val version: String,
    val tn: String
)
