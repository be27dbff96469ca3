/*
 * Immutable coupon record of string fields; every field except discountid must be supplied at
 * construction.
 */
package cn.com.syrabex.tripbus.bean

data class CouponBean(
        val discountid: String = "",
        val citycode: String,
        val name: String,
        val num: String,
        val state: String,
        val type: String,
        val usedate: String,
        val discountvalue: String,
        val activity_id: String
)
