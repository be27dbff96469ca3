/*
 * Turns one database row, given as a column-name map, into a `SearchData`, routing `cid` and
 * `cname` into different constructor slots depending on the `type` column.
 */
package cn.com.syrabex.tripbus.ui.trip

import cn.com.syrabex.tripbus.bean.SearchData
import org.jetbrains.anko.db.MapRowParser

class SearchDataRowParser internal constructor() :MapRowParser<SearchData>{
    override fun parseRow(columns: Map<String, Any?>): SearchData {
        // `getValue` throws if a column is absent, and each cast fails on a null or non-string
        // value, so every row must carry all six columns as strings.
        val cid = columns.getValue("cid") as String
        val cname = columns.getValue("cname") as String
        val type = columns.getValue("type") as String
        val lon = columns.getValue("lon") as String
        val lat = columns.getValue("lat") as String
        val time = columns.getValue("time") as String
        // For type "0", `cid` and `cname` fill the fourth and fifth arguments and the second and
        // third are blank; any other type reverses this.
        return if (type == "0")
            SearchData(type, "", "", cid, cname, lat, lon, time)
        else
            SearchData(type, cid, cname, "", "", lat, lon, time)
    }

}
