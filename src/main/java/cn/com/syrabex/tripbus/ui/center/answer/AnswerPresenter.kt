/*
 * Loads pages of questions for a list view, from the public list when type is 0 and otherwise from
 * the user's own questions. It registers itself with the view on construction. It reports each
 * server result back through loadComplete, then either initData or, on error, a toast and the
 * empty view.
 */
package cn.com.syrabex.tripbus.ui.center.answer

import android.text.TextUtils

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.base.BaseListContract
import cn.com.syrabex.tripbus.bean.Ask
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.http.HiApi
import cn.com.syrabex.tripbus.http.HiService

import retrofit2.Call

class AnswerPresenter(trafficView: BaseListContract.View<Ask>, type: Int) : BaseListContract.Presenter<Ask> {

    private val mView: BaseListContract.View<Ask> = trafficView
    private val mType: Int = type
    private var uid: String = ""
    /**
     * The company code is read once, when the presenter is built, and sent with every list
     * request.
     */
    private val mCompanyCode: String = App.getCompanyCode()
    private val mService: HiService = HiApi.instance.apiService

    init {
        this.mView.setPresenter(this)
        this.mView.setRefreshListener()
        this.mView.setLoadMoreListener()
    }

    override fun initData(page: Int) {
        val call: Call<String>
        if (mType == 0) {
            call = mService.problemList(page, mCompanyCode)
        } else {
            // the user's own questions need a logged-in uid
            if (TextUtils.isEmpty(uid)) {
                return
            }
            call = mService.myProblem(uid, page, mCompanyCode)
        }
        call.enqueue(object : HICallback() {
            override fun onError(call: Call<String>, code: Int, msg: String?) {
                mView.loadComplete()
                if (msg != null) {
                    mView.showToast(msg)
                }
                mView.setEmptyView()
            }

            override fun onSuccess(call: Call<String>, data: String) {
                // The whole body is parsed as an Ask list; loadComplete runs before initData, so
                // the spinner stops before the rows change.
                val askList: List<Ask> = JsonUtils.json2List(data, Ask::class.java)
                mView.loadComplete()
                mView.initData(askList)
            }
        })
    }

    fun setUid(uid: String) {
        this.uid = uid
    }

    /**
     * Nothing loads here; the first request comes from the view calling initData.
     */
    override fun start() {
    }
}
