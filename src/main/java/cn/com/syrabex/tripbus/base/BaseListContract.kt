/*
 * Pairs a presenter that loads a numbered page with a view that takes the items and runs the
 * refresh and load-more indicators.
 */
package cn.com.syrabex.tripbus.base

import cn.com.syrabex.tripbus.ui.BasePresenter
import cn.com.syrabex.tripbus.ui.BaseView

interface BaseListContract {

    interface Presenter<in S> : BasePresenter {
        fun initData(page: Int)
    }

    interface View<S> : BaseView<Presenter<S>> {
        fun initData(array: List<S>)

        fun setEmptyView()

        fun setLoadMoreListener()

        fun setRefreshListener()

        fun loadComplete()

        /**
         * The empty default lets implementers leave this out.
         */
        fun finishView() {

        }
    }
}
