/*
 * Holds one red-packet record in which amounts, dates and ids are all kept as Strings.
 */
package cn.com.syrabex.tripbus.bean

/**
 * Only type and updatestate have defaults, so omitting type yields 0.
 */
data class RedPackgetBean(
    val citycode:String  ,
    val hipackid:String  ,
    val name:String  ,
    val nummoney:String  ,
    val type:Int = 0 ,//0未使用，1已使用，2已过期
    val updatestate:Int = 0 ,
    val discountvalue:String  ,
    val usedate:String  ,
    val activityid:String  ,
    val discountid:String  ,
    val createtime:String  ,
    val money:String)
