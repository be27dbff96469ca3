/*
 * Loads lost-and-found posts one page at a time for a fixed city and passes them to a list view.
 * Building the presenter wires it into the view by setting the presenter and the refresh and
 * load-more listeners. After that, the view drives loading by calling initData(page). Each
 * response ends the view's loading state before the list or the error is delivered.
 */
package cn.com.syrabex.tripbus.ui.lost

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.base.BaseListContract
import cn.com.syrabex.tripbus.bean.InfoData
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.http.HiApi
import cn.com.syrabex.tripbus.http.HiService
import retrofit2.Call

class LostFoundPresenter(lostView: BaseListContract.View<InfoData>, city: String) : BaseListContract.Presenter<InfoData> {


    private val mView: BaseListContract.View<InfoData> = lostView
    private val mCity = city
    private val mService: HiService = HiApi.instance.apiService

    init {
        mView.setPresenter(this)
        mView.setRefreshListener()
        mView.setLoadMoreListener()
    }

    /**
     * Does nothing, so loading happens only through initData(page).
     */
    override fun start() {

    }

    override fun initData(page: Int) {
        // The query holds the city, the 1-based page as text and the organisation code from App.
        // No rows value is sent here, unlike in the home marquee request.
        val map = HashMap<String, String>()
        map["city"] = mCity
        map["page"] = page.toString()
        map["orgId"] = App.getCompanyCode()
        mService.lostFound(map).enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>?, data: String?) {
                val list = JsonUtils.json2List(data, InfoData::class.java)
                mView.loadComplete()
                mView.initData(list)
            }

            // On failure, loading is ended first, then a toast is shown only when msg is not null,
            // and then the empty view is shown.
            override fun onError(call: Call<String>, code: Int, msg: String?) {
                mView.loadComplete()
                if(msg != null){
                    mView.showToast(msg)
                }
                mView.setEmptyView()

            }
        })

    }
}
