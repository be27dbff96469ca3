/*
 * Immutable record holding a terminal's identifier strings, numeric id and nested Line; data-class
 * equality compares all eleven properties.
 */
package cn.com.syrabex.tripbus.model

data class Terminal(
    val appVersion: String,
    val busNo: String,
    val busNumber: String,
    val companyNo: String,
    val driverNo: String,
    val id: Int,
    val line: Line,
    val lineGroupNo: String,
    val lineNo: String,
    val psamCardNo: String,
    val terminalNo: String
)
