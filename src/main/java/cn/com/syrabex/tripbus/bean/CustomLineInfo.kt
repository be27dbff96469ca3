package cn.com.syrabex.tripbus.bean

import com.google.gson.annotations.SerializedName

/**
 * 定制班线信息
 * */
data class CustomLineInfo(
        @SerializedName("upordown")
        var upordown: String,
        @SerializedName("line_id")
        var lineId: String,
        @SerializedName("line_name")
        var lineName: String,
        @SerializedName("pay")
        var pay: String,
        @SerializedName("first_site")
        var firstSite: String,
        @SerializedName("last_site")
        var lastSite: String
)
