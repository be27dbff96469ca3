package cn.com.syrabex.tripbus.bean

data class Line(var line_id:String,
                var line_name:String,
                var uprodown:String )//uprodown:上下行标识
