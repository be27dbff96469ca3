/*
 * Defines how the home screen and its presenter talk to each other. The presenter loads banner,
 * marquee and news data for a city, and the view receives banner items, news items and marquee
 * titles.
 */
package cn.com.syrabex.tripbus.ui.main

import cn.com.syrabex.tripbus.bean.InfoData
import cn.com.syrabex.tripbus.ui.BasePresenter
import cn.com.syrabex.tripbus.ui.BaseView

interface HomeContract {


    interface View : BaseView<Presenter> {

        fun initBanner(infoList: List<InfoData>)

        fun bindRecycler(infoList: List<InfoData>)

        fun initMarquee(titles: List<String>)

    }

    interface Presenter : BasePresenter {

        fun setCity(city: String)

        fun getBanner()

        fun getMarquee()

        fun getNewsList()

    }
}
