package cn.com.syrabex.tripbus.bean

/**
 * 规则
 */
data class RuleBean(
    val remark: String, //备注
    val endTime: Long,
    val startTime: Long
)
