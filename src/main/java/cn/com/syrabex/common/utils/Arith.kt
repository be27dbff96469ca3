/*
 * Rounds half-up through the Double's decimal string, so round(2.675, 2) returns 2.68.
 */
package cn.com.syrabex.common.utils

import java.math.BigDecimal
import java.math.RoundingMode

object Arith {

    /** 四舍五入保留 scale 位小数 */
    @JvmStatic
    fun round(v: Double, scale: Int): Double = BigDecimal(v.toString()).setScale(scale, RoundingMode.HALF_UP).toDouble()
}
