/*
 * Loads local cuisine items for one city page by page into a list view, following the same request
 * and callback flow as the attraction presenter but with the cuisine column. Construction
 * registers this presenter and the refresh and load-more listeners on the view, and each initData
 * call sends one asynchronous request.
 */
package cn.com.syrabex.tripbus.ui.tour.food

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.base.BaseListContract
import cn.com.syrabex.tripbus.bean.InfoData
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.http.HiApi
import cn.com.syrabex.tripbus.http.HiService
import retrofit2.Call

class LocalCuisinePresenter(attractionView: BaseListContract.View<InfoData>, city: String) :
    BaseListContract.Presenter<InfoData> {

    /**
     * The constructor parameter is named attractionView but takes any list view of InfoData, here
     * LocalCuisineFragment.
     */
    private val mView: BaseListContract.View<InfoData> = attractionView
    private val mCity: String = city
    private val mBelong: String = Constants.COLUMN_CUISINE.toString()
    private val mService: HiService = HiApi.instance.apiService

    init {
        mView.setPresenter(this)
        mView.setRefreshListener()
        mView.setLoadMoreListener()
    }

    override fun start() {

    }

    override fun initData(page: Int) {
        val params = HashMap<String, String>()
        params["city"] = mCity
        params["belong"] = mBelong
        params["page"] = page.toString()
        params["orgId"] = App.getCompanyCode()
        mService.getList(params).enqueue(object : HICallback() {
            override fun onError(call: Call<String>, code: Int, msg: String?) {
                mView.loadComplete()
                msg?.let {
                    mView.showToast(it)
                }
                mView.setEmptyView()
            }

            // The response body is parsed into InfoData items before loading is ended and the list
            // is handed to the view.
            override fun onSuccess(call: Call<String>, data: String) {
                val list = JsonUtils.json2List(data, InfoData::class.java)
                mView.loadComplete()
                mView.initData(list)
            }
        })
    }
}
