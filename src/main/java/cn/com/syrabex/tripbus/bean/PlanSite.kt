/*
 * Holds one stop of a route plan, with every field, coordinates included, kept as a string.
 */
package cn.com.syrabex.tripbus.bean

data class PlanSite(var site_id: String,       // 站点ID
               var site_name: String,     // 站点名
               var site_order: String,    // 站点排序序号
               var site_lat: String,      // 纬度
               var site_lon: String,      // 经度
               var is_virtual: String)  // 是否为虚拟站点
