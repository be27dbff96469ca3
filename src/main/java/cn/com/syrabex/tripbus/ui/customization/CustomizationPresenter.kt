/*
 * Implements the custom line presenter. Three methods send asynchronous requests through
 * CustomizationApi's service, parse the JSON in HICallback into CustomLineInfo lists, and pass the
 * results to the held view, with toasts for empty or failed results. The other three use the
 * HiOpenHelper database through Anko: saving upserts a row matched by lid and upordown, history
 * reads the rows for one city, and removal deletes rows by lid. setNearBy opens the progress
 * dialog and both of its callbacks close it, while queryLineInfo's callbacks only close it.
 */
package cn.com.syrabex.tripbus.ui.customization

import android.content.ContentValues

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.bean.CustomLineInfo
import cn.com.syrabex.tripbus.db.HiOpenHelper
import cn.com.syrabex.tripbus.http.CustomizationApi
import cn.com.syrabex.tripbus.http.HICallback

import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseOpt
import org.jetbrains.anko.db.select

import retrofit2.Call

class CustomizationPresenter(view: CustomizationContract.View) : CustomizationContract.Presenter {
    private val mView: CustomizationContract.View = view

    /**
     * apiService!! throws at once if the service is null. setSearchData runs before the emptiness
     * check, so the view also receives an empty list before the empty view is shown.
     */
    override fun setRvData(params: HashMap<String, String>) {
        CustomizationApi.getInstance().apiService!!.obtainLines(params).enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>?, data: String?) {
                val list = JsonUtils.parseList(data, CustomLineInfo::class.java)
                mView.setSearchData(list)
                if (list.isEmpty()) {
                    CustomToast.info(App.getContext(), "暂无客运线路！")
                    mView.setEmptyView()

                }
            }

            // An error only shows a toast and leaves the current list and empty view as they are.
            override fun onError(call: Call<String>?, code: Int, msg: String) {
                CustomToast.error(App.getContext(), msg)
            }

        })
    }

    override fun setNearBy(lon: String, lat: String) {
        mView.showProgressDialog()
        CustomizationApi.getInstance().apiService?.nearbySite(lon, lat)?.enqueue(object : HICallback() {
            override fun onError(call: Call<String>?, code: Int, msg: String?) {
                mView.dissProgressDialog()
                mView.setEmptyView()
                if (msg != null) {
                    CustomToast.error(App.getContext(), msg)
                }
            }

            override fun onSuccess(call: Call<String>?, data: String?) {

                val parseList = JsonUtils.parseList(data, CustomLineInfo::class.java)
                // A null result and an empty result both take the else branch, so the user gets
                // the toast and the empty view.
                if (parseList != null && parseList.isNotEmpty()) {
                    mView.setNearByData(parseList)
                } else {
                    CustomToast.info(App.getContext(), "附近没有站点")
                    mView.setEmptyView()
                }
                mView.dissProgressDialog()
            }

        })
    }

    /**
     * Upserts one saved line. The lookup matches both lid and upordown, so the two directions of a
     * line are stored as separate rows. When a row is found, its id is captured and the update
     * targets exactly that row.
     */
    override fun saveData(data: CustomLineInfo, database: HiOpenHelper) {
        var id = 0L
        database.use {
            select(HiOpenHelper.TAB_CUSlINE).whereSimple("lid = ? and upordown = ?", data.lineId, data.upordown).parseOpt {
                val lid = it.getValue("lid") as String
                val name = it.getValue("name") as String
                // A null price and an empty price both become "", so a missing price never fails
                // the String cast.
                val price = if (it.getValue("price") != null) {
                    if (it.getValue("price") as String != "") {
                        it.getValue("price") as String
                    } else {
                        ""
                    }
                } else {
                    ""
                }
                val upordown = it.getValue("upordown") as String
                val firstsite = it.getValue("firstsite") as String
                val lastsite = it.getValue("lastsite") as String
                // The id column is read as Long, the type Anko returns for SQLite integers.
                id = it.getValue("id") as Long
                CustomLineInfo(upordown, lid, name, price, firstsite, lastsite)
            }.let {
                if (it == null) {
                    // No match, so a new row is inserted, tagged with the stored city code. The
                    // code falls back to "" when none is saved.
                    insert(HiOpenHelper.TAB_CUSlINE, "lid" to data.lineId, "name" to data.lineName, "price" to data.pay, "upordown" to data.upordown, "firstsite" to data.firstSite, "lastsite" to data.lastSite, "city" to App.get("city_code", ""))
                } else {
                    val values = ContentValues()
                    values.put("lid", data.lineId)
                    values.put("name", data.lineName)
                    values.put("price", data.pay)
                    values.put("upordown", data.upordown)
                    values.put("city", App.get("city_code", ""))
                    values.put("firstsite", data.firstSite)
                    values.put("lastsite", data.lastSite)
                    // The update rewrites every column, including city, so the row moves to
                    // whichever city code is current.
                    update(HiOpenHelper.TAB_CUSlINE, values, "id = ?", arrayOf(id.toString()))
                }
            }
        }
    }

    override fun start() {
        mView.initRv()
        mView.initLitsener()
    }

    override fun queryLineInfo(lineId: String, upOrDown: String, time: String, personNum: Int, firstSite: String, lastSite: String, pay: String, lineName: String) {

        // The server response is not used. On success the view navigates using only the arguments
        // passed into this method.
        CustomizationApi.getInstance().apiService!!.orderLines(lineId, upOrDown, time, personNum).enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>?, data: String?) {
                mView.toCustomLine(lineId, upOrDown, firstSite, lastSite, pay, lineName)
                mView.dissProgressDialog()
            }

            override fun onError(call: Call<String>?, code: Int, msg: String) {
                mView.dissProgressDialog()
                CustomToast.error(App.getContext(), msg)
            }

        })
    }

    /**
     * Loads saved lines whose city column equals mCode.
     */
    override fun getHistory(database: HiOpenHelper, mCode: String) {

        database.use {
            val catchQ = ArrayList<CustomLineInfo>()
            select(HiOpenHelper.TAB_CUSlINE).whereSimple("city = ?", mCode).parseList {
                try {
                    val lineId = it.getValue("lid") as String
                    val name = it.getValue("name") as String
                    val price = it.getValue("price") as String
                    val upordown = it.getValue("upordown") as String
                    val firstsite = it.getValue("firstsite") as String
                    val lastsite = it.getValue("lastsite") as String
                    CustomLineInfo(upordown, lineId, name, price, firstsite, lastsite)
                } catch (e: java.lang.Exception) {
                    CustomLineInfo("", "", "", "", "", "")
                }
            }.let {
                if (it.isEmpty()) {
                    CustomToast.info(App.getContext(), "暂无历史记录！")
                    mView.setEmptyView()
                } else {
                    // If every row was a placeholder, the list passed on is empty, but no toast or
                    // empty view is shown, because the raw result was non-empty.
                    it.forEach {
                        if (it.upordown.isNotEmpty()) {
                            catchQ.add(it)
                        }
                    }
                    mView.getHistory(catchQ)
                }
            }
        }

    }

    /**
     * An empty input returns without calling clearData.
     */
    override fun removeHistory(database: HiOpenHelper, data: MutableList<CustomLineInfo>) {
        if (data.isEmpty()) {
            return
        } else {
            for (line in data.iterator()) {
                database.use {
                    // Deleting by lid alone removes both directions of that line in every city,
                    // not only the one entry passed in.
                    delete(HiOpenHelper.TAB_CUSlINE, "lid=?", arrayOf(line.lineId))
                }

            }
            mView.clearData()
        }
    }

}
