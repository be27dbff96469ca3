package cn.com.syrabex.tripbus.bean

// 附近站点
data class NearbySite(
        var site_name: String,
        var site_lat: String,
        var site_lon: String,
        var distance: Double,
        var lines: List<NearbyLine>)
