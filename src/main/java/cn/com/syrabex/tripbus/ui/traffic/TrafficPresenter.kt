/*
 * Loads one page of traffic entries for a city and column type from HiService.getList and passes
 * the parsed list, or an error state, to the view. Its init block registers it with the view and
 * turns on refresh and load-more, so constructing it is all the fragment has to do.
 */
package cn.com.syrabex.tripbus.ui.traffic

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
 * 交通出行
 */
class TrafficPresenter(trafficView: BaseListContract.View<InfoData>, city: String, type: String) : BaseListContract.Presenter<InfoData> {
    private val mView: BaseListContract.View<InfoData> = trafficView
    private val mCity: String = city
    /**
     * Holds the column type string, which is sent under the belong key of the same list endpoint
     * the hotel list uses.
     */
    private val mBelong: String = type
    private val mService: HiService

    override fun initData(page: Int) {
        val params = HashMap<String, String>().apply {
            this["city"] = mCity
            this["belong"] = mBelong
            this["page"] = "$page"
            this["orgId"] = App.getCompanyCode()
        }
        mService.getList(params).enqueue(object : HICallback() {
            override fun onError(call: Call<String>, code: Int, msg: String?) {
                mView.loadComplete()
                msg?.let { mView.showToast(msg) }
                mView.setEmptyView()
            }

            override fun onSuccess(call: Call<String>, data: String?) {
                // Loading stops first. The parsed list, which may be empty, then goes to initData,
                // and that method decides whether load-more ends.
                mView.loadComplete()
                val infoList = JsonUtils.json2List(data, InfoData::class.java)
                mView.initData(infoList)
            }
        })
    }

    override fun start() {

    }

    init {
        mService = HiApi.instance.apiService
        mView.setPresenter(this)
        mView.setRefreshListener()
        mView.setLoadMoreListener()
    }
}
