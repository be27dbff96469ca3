/*
 * Defines the view and presenter pair for the custom bus line screen. Presenter methods fetch line
 * searches, nearby sites and line orders over the network, or read and write saved lines in a
 * local database. They report results back through the view callbacks. The presenter is built
 * around its view and calls start so the view sets up its list and listeners.
 */
package cn.com.syrabex.tripbus.ui.customization

import cn.com.syrabex.tripbus.bean.CustomLineInfo
import cn.com.syrabex.tripbus.db.HiOpenHelper
import cn.com.syrabex.tripbus.ui.BasePresenter
import cn.com.syrabex.tripbus.ui.BaseView

interface CustomizationContract {
    interface View : BaseView<Presenter> {
        fun setSearchData(data: List<CustomLineInfo>)
        fun setData(data: MutableList<CustomLineInfo>)
        fun showProgressDialog()
        fun setNearByData(data: List<CustomLineInfo>)
        fun clearData()
        fun getSearchParams(): Map<String, String>
        fun search()
        fun setFootView(): android.view.View?
        fun toCustomLine(lineId: String, upOrDown: String, firstSite: String, lastSite: String, pay: String, lineName: String)
        fun dissProgressDialog()
        fun setEmptyView()
        fun getHistory(data: MutableList<CustomLineInfo>)
        fun showDialog(customLineInfo: CustomLineInfo)
        fun initRv()
        fun initLitsener()
        fun setNorMal()
    }

    interface Presenter : BasePresenter {
        fun setRvData(params: HashMap<String, String>)
        fun setNearBy(lon: String, lat: String)
        fun queryLineInfo(lineId: String, upOrDown: String, time: String, personNum: Int, firstSite: String, lastSite: String, pay: String, lineName: String)
        /**
         * mCode is the city code that the presenter uses to filter saved rows.
         */
        fun getHistory(database: HiOpenHelper, mCode: String)
        /**
         * Deletes by each entry's lineId, then asks the view to clear its data.
         */
        fun removeHistory(database: HiOpenHelper, data: MutableList<CustomLineInfo>)
        fun saveData(data: CustomLineInfo, database: HiOpenHelper)
    }
}
