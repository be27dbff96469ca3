/*
 * Immutable trade record; its date and state are plain strings and its amount a Double.
 */
package cn.com.syrabex.tripbus.model

data class FaceConsumption(
    val amount: Double,
    val lineNo: String,
    val receivingUnitDate: String,
    val tradeState: String
)
