/*
 * Carries a line's id, name and direction flag as mutable string fields.
 */
package cn.com.syrabex.tripbus.bean

data class Line(var line_id:String,
                var line_name:String,
                var upordown:String )//uprodown:上下行标识
