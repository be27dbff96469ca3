/*
 * Holds a bus's position and run status. It is not a data class, so two instances compare by
 * identity; the identifiers after busPlate default to empty strings.
 */
package cn.com.syrabex.tripbus.bean

class BusStateInfo(
    val busLat: Double,
    val busLon: Double,
    val distance: Double,
    val time: Double,
    var runState: String,
    var busPlate: String,
    var busId: String = "",
    var lineId: String = "",
    var lineName: String = ""
)
