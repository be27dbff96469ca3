/*
 * Fetches one page of orders for a user and state and hands the result to the view. The
 * constructor stores its arguments, then calls back into the view to register itself and set the
 * refresh and load-more listeners. initData enqueues getOrder. On success it parses the JSON into
 * Order objects, ends loading and passes the list to the view. On error it ends loading, toasts
 * the message and shows the empty view.
 */
package cn.com.syrabex.tripbus.ui.center.order

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.tripbus.base.BaseListContract
import cn.com.syrabex.tripbus.bean.Order
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.http.HiApi
import cn.com.syrabex.tripbus.http.HiService
import retrofit2.Call

class MyOrderPresenter: BaseListContract.Presenter<Order> {

    private val mView : BaseListContract.View<Order>
    private val userId: String
    private val mService: HiService
    private val mState: Int

    override fun initData(page: Int) {
        mService.getOrder(userId, mState, page).enqueue(object : HICallback(){
            override fun onError(call: Call<String>, code: Int, msg: String?) {
                mView.loadComplete()
                msg?.let { mView.showToast(it) }
                mView.setEmptyView()
            }

            override fun onSuccess(call: Call<String>, data: String?) {
                val orders = JsonUtils.json2List(data, Order::class.java)
                mView.loadComplete()
                mView.initData(orders)
            }
        })
    }

    override fun start() {

    }

    constructor(orderView: BaseListContract.View<Order>, uid:String, state:Int) {
        mView = orderView
        mState = state
        this.userId = uid
        mService = HiApi.instance.apiService
        // All fields are assigned before the view receives this presenter, so any load the view
        // triggers finds them set.
        mView.setPresenter(this)
        mView.setRefreshListener()
        mView.setLoadMoreListener()
    }
}
