package cn.com.syrabex.tripbus.bean

/**
 * 所有站点的实体类
 */
data class SiteBean(
    val siteId: String,
    val siteName: String,
    val sitelon: String,
    val sitelat: String,
    val siteOrder: String
)
