package cn.com.syrabex.tripbus.bean

/**
 * Coordinates and siteOrder are strings, so sorting by siteOrder puts "10" before "2".
 */
data class CustomSite(
    val siteId: String,// 站点id
    val siteName: String,// 站点名称
    val inLon: String,// 经度
    val inLat: String,// 纬度
    val siteOrder: String
)
