/*
 * Groups ten mutable String values, such as transaction time, amount and SMS code, into one data
 * class with generated equality and copy.
 */
package cn.com.syrabex.tripbus.bean

data class UnionParams(var txnTime: String,
                       var txnAmt: String,
                       var accNo: String,
                       var phoneNo: String,
                       var smsCode: String,
                       var userId: String,
                       var orderId: String,
                       var cvn2: String,
                       var expired: String,
                       var appOrderId: String)
