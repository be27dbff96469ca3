/*
 * Carries one bank card record together with its holder's extended user data.
 */
package cn.com.syrabex.tripbus.model

data class BankCardResponse(
    val bankName: String? = "",
    val cardNo: String,
    var current: Boolean,
    val id: Int,
    val idCard: String,
    val name: String,
    val userExtends: UserExtendsResponse
)
