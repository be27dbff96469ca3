package cn.com.syrabex.tripbus.bean

/**
 * 收藏站对象
 */
data class CollectSite(
    // 收藏站主码
    var plId: String,
    // 线路id
    var lineId: String,
    // 线路名称
    var lineName: String,
    // 0上行，1下行
    var upordown: String,
    // 当前站点名字
    var lastSiteName: String,
    // 站点id
    var siteId: String,
    // 站点名字
    var siteName: String,
    // 站点序号
    var siteOrder: String
)
