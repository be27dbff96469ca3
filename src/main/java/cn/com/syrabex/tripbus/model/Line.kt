/*
 * Holds a line's stations, number, version, price bounds and stop flag.
 */
package cn.com.syrabex.tripbus.model

data class Line(
    val advert: Any,
    val cards: Any,
    val endStation: String,
    val id: Int,
    val lineNo: String,
    val lineVersion: String,
    val price: Double,
    val maxPrice: Double,
    val startStation: String,
    val stop: Boolean
)
