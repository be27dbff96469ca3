/*
 * Passes the same order details to the activity's addRedPackageOrder whether the HICallback
 * request fails or succeeds, so the outcome only decides when the order call happens. The coupon
 * and amount values are read from the activity, the tenant code from the stored "tenant_code"
 * setting (empty string if absent), and the date at callback time.
 */
package cn.com.syrabex.tripbus.ui.card.personal

import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.http.HICallback
import retrofit2.Call

class AddRedPackageOrderCallback(
    private val passengerId: String,
    private val activity: MyPurseActivity
) : HICallback() {
    /**
     * The error code and message are ignored, and the order is still added.
     */
    override fun onError(call: Call<String>, code: Int, msg: String) {
        activity.addRedPackageOrder(
            activity.couponId,
            App.get("tenant_code", ""),
            passengerId,
            activity.mLoginManager?.getUser()!!.phoneNum,
            activity.couponPrice,
            activity.mCurrentCouponAmount.toString(),
            activity.mCurrentAmount.toString(),
            DateUtils.getCurrentDate(),
            activity.activityId
        )
    }

    /**
     * Same call as onError.
     */
    override fun onSuccess(call: Call<String>, data: String) {
        activity.addRedPackageOrder(
            activity.couponId,
            App.get("tenant_code", ""),
            passengerId,
            activity.mLoginManager?.getUser()!!.phoneNum,
            activity.couponPrice,
            activity.mCurrentCouponAmount.toString(),
            activity.mCurrentAmount.toString(),
            DateUtils.getCurrentDate(),
            activity.activityId
        )
    }
}
