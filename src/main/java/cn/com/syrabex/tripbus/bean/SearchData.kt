/*
 * Holds one stop or line search entry, mapped to JSON keys through Gson annotations.
 */
package cn.com.syrabex.tripbus.bean

import com.google.gson.annotations.SerializedName

/**
 * Only time has no SerializedName, so Gson uses the name time itself as the key; siteName and
 * lineId are val and cannot change after construction.
 */
data class SearchData(@SerializedName("ser_type") var type:String,
                      //站点id
                      @SerializedName("site_id") var siteId:String,
                      //站点名称
                      @SerializedName("site_name") val siteName:String,
                      //线路id
                      @SerializedName("line_id") val lineId:String,
                      //线路名称
                      @SerializedName("line_name") var lineName:String,
                      //站点纬度
                      @SerializedName("site_lat") var lat:String,
                      //站点经度
                      @SerializedName("site_lon") var lon:String,
                      //历史搜索记录时间
                      var time:String)
