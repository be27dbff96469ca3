/*
 * Loads pages of the passenger's feedback history from the server and passes them to the list
 * view. The constructor registers itself with the view and hooks up refresh and load-more.
 * initData(page) requests one page, and both outcomes end with loadComplete, so the view's loading
 * state always ends.
 */
package cn.com.syrabex.tripbus.ui.center.feedback

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.tripbus.base.BaseListContract
import cn.com.syrabex.tripbus.bean.Feedback
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.http.HiApi
import cn.com.syrabex.tripbus.http.HiService

import retrofit2.Call

class FeedHistoryPresenter(private val feedView: BaseListContract.View<Feedback>,
                           uid: String) : BaseListContract.Presenter<Feedback> {

    private val mService: HiService = HiApi.instance.apiService
    /**
     * Fixed for the presenter's lifetime; every page request uses this id.
     */
    private val userId = uid

    init {
        feedView.setPresenter(this)
        feedView.setRefreshListener()
        feedView.setLoadMoreListener()
    }

    /**
     * Does nothing; loading happens only through initData(page).
     */
    override fun start() {

    }

    override fun initData(page: Int) {
        mService.feedList(userId, page).enqueue(object : HICallback() {

            override fun onError(call: Call<String>, code: Int, msg:String?) {
                msg?.let { feedView.showToast(it) }
                // A failure on any page, not just the first, switches to the empty view.
                feedView.setEmptyView()
                feedView.loadComplete()
            }

            override fun onSuccess(call: Call<String>, result: String) {
                val datas = JsonUtils.json2List(result, Feedback::class.java)

                // The view decides from its own page number whether to replace or append this
                // list.
                feedView.initData(datas)
                feedView.loadComplete()

            }
        })
    }

}
