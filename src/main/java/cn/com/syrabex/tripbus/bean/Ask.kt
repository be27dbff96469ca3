/*
 * Mutable holder for one question record, with data-class equality and copy over all nine fields.
 * Every field, including lookNum and createTime, is kept as a String, so nothing is parsed here.
 */
package cn.com.syrabex.tripbus.bean

data class Ask(var askId:String,
               var passengerId:String,
               var askTitle:String,
               var askContent:String,
               var lookNum:String,
               var state:String,
               var createTime:String,
               var nickName:String,
               var iconPath:String)
