/*
 * Holds one passenger's profile, login flag, app token and card credentials as a single value.
 */
package cn.com.syrabex.tripbus.bean

data class User(val passengerId:String,var nickName: String,var iconPath:String,val phoneNum: String,var sex:String="0",var password:String,var age:String,val accessType:String,val lastTime:String,var isLogin:Boolean=false,var appToken:String,var cardAccount:String="",var cardPassword:String="")
