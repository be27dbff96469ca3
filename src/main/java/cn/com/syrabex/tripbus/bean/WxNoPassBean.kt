/*
 * Pairs an integer code with a mutable string-to-string map, both reassignable.
 */
package cn.com.syrabex.tripbus.bean

data class WxNoPassBean(var code: Int,var data:HashMap<String,String>) {
}
