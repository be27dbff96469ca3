/*
 * Loads the home screen's three data sets for one city: banner items, the titles of the latest
 * lost-and-found posts for a scrolling marquee, and a news list. start fires the three requests
 * independently through Retrofit's enqueue, so their results can reach the view in any order. A
 * failure shows a toast only when the server returned a message. setCity swaps the city and
 * repeats all three requests.
 */
package cn.com.syrabex.tripbus.ui.main

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.bean.InfoData
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.http.HiApi
import cn.com.syrabex.tripbus.http.HiService
import retrofit2.Call

class HomePresenter(homeView: HomeContract.View, city: String) : HomeContract.Presenter {


    /**
     * This is a var because setCity replaces it, and each request reads it at the time the request
     * is built.
     */
    private var mCity: String = city
    private val mService: HiService = HiApi.instance.apiService
    private val mHomeView: HomeContract.View = homeView

    init {
        // Registers with the view at construction, so the view already holds this presenter before
        // it can call start.
        mHomeView.setPresenter(this)
    }

    override fun start() {
        getBanner()
        getMarquee()
        getNewsList()
    }

    override fun getBanner() {
        mService.banner(mCity, App.getCompanyCode()).enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>?, data: String?) {
                val list = JsonUtils.json2List(data, InfoData::class.java)
                mHomeView.initBanner(list)
            }

            override fun onError(call: Call<String>, code: Int, msg: String?) {
                if(msg != null){
                    mHomeView.showToast(msg)
                }
            }
        })
    }

    override fun getMarquee() {
        // Reuses the lost-and-found endpoint but asks only for the first 5 rows of page 1. Each
        // post's infoTitle becomes one marquee line, so 5 posts give 5 titles.
        val map = HashMap<String, String>()
        map["city"] = mCity
        map["page"] = "1"
        map["rows"] = "5"
        map["orgId"] = App.getCompanyCode()
        mService.lostFound(map).enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>?, data: String?) {
                val list = JsonUtils.json2List(data, InfoData::class.java)
                val titleList = ArrayList<String>()
                list.forEach { data -> titleList.add(data.infoTitle) }
                mHomeView.initMarquee(titleList)

            }

            override fun onError(call: Call<String>, code: Int, msg: String?) {
                if(msg != null){
                    mHomeView.showToast(msg)
                }
            }
        })
    }

    override fun getNewsList() {
        val map = HashMap<String, String>()
        map["city"] = mCity
        map["belong"] = "6"
        map["page"] = "1"
        map["orgId"] = App.getCompanyCode()
        mService.getList(map).enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>?, data: String?) {
                val list = JsonUtils.json2List(data, InfoData::class.java)
                mHomeView.bindRecycler(list)
            }

            override fun onError(call: Call<String>, code: Int, msg: String?) {
                if(msg != null){
                    mHomeView.showToast(msg)
                }
            }
        })
    }

    /**
     * Replacing the city at once reloads the banner, marquee and news for the new city.
     */
    override fun setCity(city: String) {
        mCity = city
        start()
    }
}
