/*
 * Holds an e-card id and a text transaction amount; discount and charge default to empty.
 */
package cn.com.syrabex.tripbus.model

data class ConsumeRequest(
    val eCardId: Long,
    val txnAmt: String,
    var discountMony:String ="",
    var charge:String = ""
)
