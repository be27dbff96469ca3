/*
 * Declares the two sides of the add-order screen. The view handles setup, the map and station
 * spinners, progress display and moving on to payment or detail. The presenter creates or updates
 * orders, loads line stations, starts WeChat or UnionPay payment and reports payment state.
 */
package cn.com.syrabex.tripbus.ui.customaddorder

import cn.com.syrabex.tripbus.bean.CustomOrderInfo
import cn.com.syrabex.tripbus.bean.CustomSite
import cn.com.syrabex.tripbus.bean.UnionParams
import cn.com.syrabex.tripbus.ui.BasePresenter
import cn.com.syrabex.tripbus.ui.BaseView

import com.jaredrummler.materialspinner.MaterialSpinner

interface CustomAddOrderConstract {
    interface View : BaseView<Presenter> {

        fun starPay(orderId: String)

        fun startDetail()

        fun initData()

        fun initLisenter()

        fun initMapData(datas: List<CustomSite>)

        fun setSpinnerData(spinner: MaterialSpinner, datas: List<CustomSite>)

        fun showProgress()

        fun dismissProgress()

        fun setupMap()
    }

    interface Presenter : BasePresenter {

        fun creatOrder(orderInfo: CustomOrderInfo)

        fun wxPay(amt: String, orderId: String)

        /**
         * Takes the concrete activity rather than a context, because the presenter starts the
         * UnionPay SDK and shows its toasts from that activity.
         */
        fun unionPay(activity: CustomAddOrderActivity, unionParams: UnionParams)

        fun updateOrderState(orderId: String, state: String)

        fun  updateOrder(orderInfo: CustomOrderInfo)

        fun initMapData(lineId: String, shiftId: String, orderId: String)

        fun <K, T> submit(params: Map<K, T>)
    }
}
