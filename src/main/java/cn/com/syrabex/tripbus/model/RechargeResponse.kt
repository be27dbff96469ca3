/*
 * Groups a recharge's amounts, status and records with nested bank-card and user-extension
 * objects; only discountMony can be reassigned.
 */
package cn.com.syrabex.tripbus.model

data class RechargeResponse(
    val amount: Double,
    val balance: Double,
    val bankCard: BankCardResponse,
    val bankRecord: String,
    val createDate: String,
    val id: Int,
    val status: String,
    val transRecord: String,
    var discountMony: String,
    val userExtends: UserExtendsResponse
)
