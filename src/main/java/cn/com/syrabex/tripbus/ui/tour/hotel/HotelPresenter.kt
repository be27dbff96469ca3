/*
 * Fetches one page of hotel entries from HiService.getList and passes the parsed list, or an error
 * state, to the view. Construction wires it to the view, and after that the view asks for pages
 * through initData(page).
 */
package cn.com.syrabex.tripbus.ui.tour.hotel

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.base.BaseListContract
import cn.com.syrabex.tripbus.bean.InfoData
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.http.HiApi
import cn.com.syrabex.tripbus.http.HiService

import java.util.HashMap

import retrofit2.Call

/**
 * 酒店列表
 */
class HotelPresenter(attractionView: BaseListContract.View<InfoData>, city: String, belong: String) : BaseListContract.Presenter<InfoData> {
    private val mView: BaseListContract.View<InfoData> = attractionView
    private val mCity: String = city
    private val mBelong: String = belong
    private val mService: HiService

    override fun initData(page: Int) {
        // Every parameter is sent as a string, so page 2 becomes "2", next to the city, owner id
        // and App.getCompanyCode().
        val params = HashMap<String, String>().apply {
            this["city"] = mCity
            this["belong"] = mBelong
            this["page"] = "$page"
            this["orgId"] = App.getCompanyCode()
        }
        mService.getList(params).enqueue(object : HICallback() {
            // On failure, loading stops and the message is shown as a toast only when it is
            // non-null. The empty view is requested even when earlier pages are already listed.
            override fun onError(call: Call<String>, code: Int, msg: String?) {
                mView.loadComplete()
                msg?.let { mView.showToast(msg) }
                mView.setEmptyView()
            }

            override fun onSuccess(call: Call<String>, data: String?) {
                val hotelList = JsonUtils.json2List(data, InfoData::class.java)
                mView.loadComplete()
                mView.initData(hotelList)
            }
        })
    }

    /**
     * Nothing happens on start, although the fragment calls this from its onStart.
     */
    override fun start() {

    }

    init {
        mService = HiApi.instance.apiService
        mView.setPresenter(this)
        mView.setRefreshListener()
        mView.setLoadMoreListener()
    }
}
