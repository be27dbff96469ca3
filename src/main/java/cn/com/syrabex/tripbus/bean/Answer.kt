/*
 * Mutable holder for one answer record; data-class equality compares all four String fields.
 */
package cn.com.syrabex.tripbus.bean

data class Answer(var passengerId:String,
                  var username:String,
                  var answerContent:String,
                  var createTime:String)
