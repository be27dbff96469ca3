/*
 * Pairs an integer code with a WeiChatBean payload, which may be null.
 */
package cn.com.syrabex.tripbus.bean

data class WeichatResulRespond(var code :Int,var data: WeiChatBean?) {
}
