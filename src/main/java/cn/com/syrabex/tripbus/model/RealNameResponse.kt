/*
 * Holds identity and address strings that default to empty; only the phones, idCard and street can
 * be reassigned.
 */
package cn.com.syrabex.tripbus.model

data class RealNameResponse(
    var contactPhone: String = "",
    var phoneNum: String = "",
    val name: String = "",
    var idCard: String = "",
    val province: String = "",
    val city: String = "",
    val county: String = "",
    val idCardType: String = "",
    var street: String = ""
)
