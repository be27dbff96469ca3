/*
 * Shows the coupon activity rules. On open it fetches the rule for the saved tenant_code, parses
 * it into RuleBean, and shows the remark and the start-to-end date range.
 */
package cn.com.syrabex.tripbus.ui.redpacket

import android.os.Bundle
import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.RuleBean
import cn.com.syrabex.tripbus.http.HICallback
import kotlinx.android.synthetic.main.activity_rule_coupon.*
import retrofit2.Call

/** 活动规则 */
class RuleCouponActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_rule_coupon

    override fun initData(savedInstanceState: Bundle?) {
        initActionBar(toolbar, R.drawable.icon_black_back)
        setToolBarTitle(toolbar_title, "活动规则")
        // mService!! throws if the service is not set; tenant_code defaults to "".
        mService!!.getIsOpenCoupon(App.get("tenant_code", "")).enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>, data: String) {
                // If parsing gives null, the screen keeps its layout defaults.
                val rule = JsonUtils.parse(data, RuleBean::class.java) ?: return
                tv_rule_remark.text = rule.remark
                // Both times are millisecond values formatted as yyyy-MM-dd and joined with " ~ ".
                tv_rule_time.text = DateUtils.millis2String(rule.startTime, "yyyy-MM-dd") + " ~ " + DateUtils.millis2String(rule.endTime, "yyyy-MM-dd")
            }

            override fun onError(call: Call<String>, code: Int, msg: String) {
                showErrorToast(msg)
            }
        })
    }
}
