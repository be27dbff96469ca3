/*
 * Mutable record for one bus shift; all fields are strings except the Long beginTime.
 */
package cn.com.syrabex.tripbus.bean

data class CustomBusLinesInfo(
    var shiftId: String,
    var code_time: String,
    var remainSites: String,
    var shiftName: String,
    var shiftTime: String,
    var busType: String,
    var beginTime: Long,
    var ownerId: String
)
