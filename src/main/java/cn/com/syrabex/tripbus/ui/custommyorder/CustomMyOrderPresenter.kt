/*
 * Presenter for the custom-order list screen: on creation it registers itself and the refresh and
 * load-more listeners with the activity. It loads pages of orders from CustomizationApi and also
 * sends cancel, refund-request and delete calls. The callbacks close the view's dialog and update
 * the shown list through mView. setParamter must run before a page request is sent.
 */
package cn.com.syrabex.tripbus.ui.custommyorder

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.base.BaseListContract
import cn.com.syrabex.tripbus.bean.CustomOrderInfo
import cn.com.syrabex.tripbus.http.CustomizationApi
import cn.com.syrabex.tripbus.http.HICallback
import retrofit2.Call

class CustomMyOrderPresenter(view: BaseListContract.View<CustomOrderInfo>) : BaseListContract.Presenter<CustomOrderInfo> {
    /**
     * The constructor casts the view to CustomMyOrderActivity, so any other View implementation
     * throws ClassCastException here.
     */
    val mView: CustomMyOrderActivity = view as CustomMyOrderActivity

    /**
     * Set only by setParamter; initData reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var passengerId:String
    lateinit var type:String
    // 一个页面使用这中方式，请求内容相同的请求唯一标记
    var requestIdsMap: MutableMap<String, Long> = HashMap()

    init {
        mView.setPresenter(this)
        mView.setRefreshListener() // 下拉刷新事件
        mView.setLoadMoreListener() // 上拉加载事件
    }

    override fun initData(page: Int) {
        // The first call for a given requestKey only stores the current time and sends nothing; a
        // request goes out only once the key already has an entry.
        if (requestIdsMap[CustomizationApi.instance.requestKey] == null) {
            requestIdsMap[CustomizationApi.instance.requestKey] = System.currentTimeMillis()
        } else {
            CustomizationApi.instance.getApiService().orderList(this.passengerId, this.type, page,
                    App.get("extra_org_id", ""))
                    .enqueue(object : HICallback() {
                        override fun onError(call: Call<String>?, code: Int, msg: String) {
                            //请求失败，返回错误信息
                            mView.loadComplete()
                            CustomToast.error(App.getContext(), msg)
                        }

                        override fun onSuccess(call: Call<String>?, data: String?) {
                            // The parsed list replaces the view's data, and then loadComplete ends
                            // the refresh or load-more indicator.
                            val lstTmp: List<CustomOrderInfo> = JsonUtils.parseList(data, CustomOrderInfo::class.java)
                            //刷新
                            mView.initData(lstTmp)
                            mView.loadComplete()
                        }
                    })
        }
    }

    /**
     * Sends the given state; on success the view updates that order and a cancel-success toast is
     * shown whatever state was sent.
     */
    fun updateOrderState(orderId: String, state:String){
        CustomizationApi.instance.apiService.updateOrderState(orderId, state,"APP").enqueue(object : HICallback() {
            override fun onError(call: Call<String>?, code: Int, msg: String?) {
                mView.dissminssDialog()
                // Error text is shown only when the callback supplies one; the dialog closes
                // either way.
                if (msg != null) {
                    CustomToast.info(App.getContext(), msg)
                }
            }

            override fun onSuccess(call: Call<String>?, data: String?) {
                mView.dissminssDialog()
                mView.updateOrderState(orderId)
                CustomToast.info(App.getContext(), "取消订单成功")
            }

        })
    }

    fun payRefundAppaly(orderId: String){
        CustomizationApi.instance.apiService.payRefundApplay(orderId,"APP").enqueue(object : HICallback() {
            override fun onError(call: Call<String>?, code: Int, msg: String?) {
                mView.dissminssDialog()
                if (msg != null) {
                    CustomToast.info(App.getContext(), msg)
                }
            }

            override fun onSuccess(call: Call<String>?, data: String?) {
                mView.dissminssDialog()
                // On success the view marks the order through payRefund.
                mView.payRefund(orderId)
                CustomToast.info(App.getContext(), "退款申请成功，请稍后")
            }

        })
    }
    fun delectOrder(orderId: String){
        // Deletion reuses the state-update endpoint with the fixed state "4".
        CustomizationApi.instance.apiService.updateOrderState(orderId, "4","APP").enqueue(object : HICallback() {
            override fun onError(call: Call<String>?, code: Int, msg: String?) {
                mView.dissminssDialog()
                if (msg != null) {
                    CustomToast.info(App.getContext(), msg)
                }
            }

            override fun onSuccess(call: Call<String>?, data: String?) {
                mView.dissminssDialog()
                CustomToast.info(App.getContext(), "删除订单成功")
                mView.delectOrder(orderId)
            }

        })
    }
    fun setParamter(passengerId: String, type: String) {
        this.passengerId=passengerId
        this.type=type
    }

    override fun start() {

    }
}
