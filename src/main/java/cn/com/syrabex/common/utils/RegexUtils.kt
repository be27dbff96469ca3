/*
 * Validates mobile and ID numbers and masks bank card numbers; null counts as invalid or returns
 * an empty string.
 */
package cn.com.syrabex.common.utils

object RegexUtils {
    private val MOBILE = Regex("^1[3-9]\\d{9}$")
    private val ID_CARD = Regex("^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$")
    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECKS = "10X98765432"

    @JvmStatic
    fun checkMobile(mobile: String?): Boolean = mobile != null && MOBILE.matches(mobile)

    /** 18 位身份证号（含校验位） */
    @JvmStatic
    fun checkCode(code: String?): Boolean {
        if (code == null || !ID_CARD.matches(code)) return false
        // Each of the first 17 digits is multiplied by its weight and summed; sum % 11 indexes
        // CHECKS, so a remainder of 2 requires a final X or x.
        val sum = (0 until 17).sumOf { (code[it] - '0') * WEIGHTS[it] }
        return CHECKS[sum % 11] == code[17].uppercaseChar()
    }

    /** 银行卡号只显示前四位和后四位 */
    @JvmStatic
    fun bankCardHide(cardNo: String?): String {
        if (cardNo == null || cardNo.length <= 8) return cardNo ?: ""
        return cardNo.substring(0, 4) + "*".repeat(cardNo.length - 8) + cardNo.substring(cardNo.length - 4)
    }
}
