/*
 * Loads the shift list for the view. setSN stores the line id, direction, time and seat count, and
 * initData(page) sends them to orderLines. It parses the JSON reply into CustomBusLinesInfo rows.
 * The page number is not part of the request.
 */
package cn.com.syrabex.tripbus.ui.customlines

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.base.BaseListContract
import cn.com.syrabex.tripbus.bean.CustomBusLinesInfo
import cn.com.syrabex.tripbus.http.CustomizationApi
import cn.com.syrabex.tripbus.http.HICallback
import retrofit2.Call

/**
 *
 * 与想要的车次搭乘线路
 */
class CustomLinesPresenter constructor(private val mView: BaseListContract.View<CustomBusLinesInfo>) :
        BaseListContract.Presenter<CustomBusLinesInfo> {
    var mLineId: String = ""
    var upOrDown: String = ""
    /**
     * lateinit, so setSN must run before initData, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var time: String
    private var personNum: Int = 1
    override fun start() {}
    init {
        mView.setPresenter(this)
    }

    override fun initData(page: Int) {
        CustomizationApi.instance.apiService.orderLines(
                mLineId, upOrDown, time,
                personNum
        ).enqueue(object : HICallback() {
            // On failure it stops the loading state, shows the message as a toast and switches to
            // the empty view.
            override fun onError(call: Call<String>?, code: Int, msg: String) {
                mView.loadComplete()
                CustomToast.error(context = App.getContext(), msg = msg)
                mView.setEmptyView()
            }

            override fun onSuccess(call: Call<String>?, data: String?) {
                //解析
                val arrayList = JsonUtils.parseList(data, CustomBusLinesInfo::class.java)
                // Rows are delivered before loadComplete; the view's page counter decides whether
                // they replace or append.
                mView.initData(arrayList)
                mView.loadComplete()
            }
        })
    }


    fun setSN(lineId: String, upOrDown: String, time: String, personNum: Int) {
        this.mLineId = lineId
        this.upOrDown = upOrDown
        this.time = time
        this.personNum = personNum
    }
}
