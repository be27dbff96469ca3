/*
 * Fetches the logged-in passenger's coupons for one state from the HiService API and hands the
 * parsed list back to the list view. The state is fixed at construction, so the activity builds a
 * new presenter per tab. The init block binds this presenter to the view and sets up its refresh
 * listener. A failed request ends loading and shows the empty view instead.
 */
package cn.com.syrabex.tripbus.ui.redpacket

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.base.BaseListContract
import cn.com.syrabex.tripbus.bean.CouponBean
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.http.HiApi
import cn.com.syrabex.tripbus.http.HiService
import cn.com.syrabex.tripbus.manager.LoginManager
import retrofit2.Call

class CouponListPresenter(couponView: BaseListContract.View<CouponBean> , private  val state:Int) : BaseListContract.Presenter<CouponBean> {

    private val mView: BaseListContract.View<CouponBean> = couponView
    private val mService: HiService

    /**
     * The page argument is not used, so every call asks for the full list for this state. A
     * logged-in user is required, since the user is dereferenced with !!.
     */
    override fun initData(page: Int) {
        val user = LoginManager.getInstance(
            App
                .getContext()
        ).user
        val passengerId = user!!.passengerId
        var tenantCode = App.get(
            "tenant_code",
            ""
        )
        mService.getCouponList(
            passengerId,
            tenantCode,
            state
        ).enqueue(object : HICallback() {
            override fun onError(
                call: Call<String?>,
                code: Int,
                msg: String
            ) {
                mView.loadComplete()
                mView.setEmptyView()
            }

            override fun onSuccess(call: Call<String?>, data: String) {
                val list = JsonUtils.json2List(
                    data,
                    CouponBean::class.java
                )
                // Loading is marked complete before the list is handed over, in both the success
                // and error paths.
                mView.loadComplete()
                mView.initData(list)

            }
        })
    }

    override fun start() {
    }

    /**
     * Runs after mView is assigned, because Kotlin runs property initializers and init blocks in
     * declaration order, so setPresenter and setRefreshListener act on a set view.
     */
    init {
        mService = HiApi.instance.apiService
        mView.setPresenter(this)
        mView.setRefreshListener()
    }

}
