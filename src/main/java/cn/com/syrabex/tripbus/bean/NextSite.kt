package cn.com.syrabex.tripbus.bean

// 线路上车辆的实时位置：下一站及到站时间
data class NextSite(
        var site_id: String,
        var site_order: Int,
        var time: String,
        var lastst_lat: String,
        var lastst_lon: String,
        var lastTime: String,
        var plate: String?)
