/*
 * Shows one question's detail: a header with the question and a paged list of its answers, loaded
 * by the id passed in the launching intent. initData(bundle) builds the toolbar, list and header,
 * wires pull-to-refresh and load-more, then fires the first request. onRefresh resets mPage to 1
 * and onLoadMoreRequested increments it, and both go through initData(). Its callback fills the
 * header only on page 1, replaces or appends answers, and ends with loadComplete to stop whichever
 * spinner matches mPage.
 */
package cn.com.syrabex.tripbus.ui.center.answer

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.com.syrabex.common.utils.DensityUtils
import cn.com.syrabex.common.utils.GlideUtil
import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.common.widget.CircleImageView
import cn.com.syrabex.common.widget.DividerDecoration
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.AnswerDetailAdapter
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.Answer
import cn.com.syrabex.tripbus.bean.Ask
import cn.com.syrabex.tripbus.http.HICallback

import com.chad.library.adapter.base.BaseQuickAdapter

import java.util.Date

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

class AnswerDetailActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Page of answers to request next; 1 means a refresh that also reloads the header, and it is
     * stepped back when a later page fails.
     */
    private var mPage: Int = 1
    private lateinit var mAdapter: AnswerDetailAdapter
    /**
     * Question id read from the "extra_id" extra; every problemDetail request sends it.
     */
    private lateinit var askId: String
    private lateinit var askTitle: TextView
    private lateinit var askAvatar: CircleImageView
    private lateinit var askName: TextView
    private lateinit var askTime: TextView
    private lateinit var askNum: TextView
    private lateinit var askContent: TextView

    override fun getLayoutId(): Int {
        return R.layout.activity_answer_detail
    }


    override fun initData(bundle: Bundle?) {
        //ActionBar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initActionBar(toolbar, R.drawable.icon_black_back)
        val toolbarTitle = findViewById<AppCompatTextView>(R.id.toolbar_title)
        setToolBarTitle(toolbarTitle, R.string.answer_detail)
        //传参
        askId = intent.getStringExtra("extra_id")
        //SwipeRefreshLayout
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeColors(
                OutdatedUtils.getColor(context, R.color.holo_blue_bright),
                OutdatedUtils.getColor(context, R.color.holo_green_light),
                OutdatedUtils.getColor(context, R.color.holo_orange_light),
                OutdatedUtils.getColor(context, R.color.holo_red_light))
        //RecyclerView
        findViewById<RecyclerView>(R.id.baseRecycler).layoutManager = LinearLayoutManager(context,
                RecyclerView.VERTICAL, false)
        // Separates answer rows with a 1dp line in the background color, converted to pixels for
        // the screen density.
        findViewById<RecyclerView>(R.id.baseRecycler).addItemDecoration(DividerDecoration(OutdatedUtils.getColor(context, R.color.background), DensityUtils.dp2px(context, 1F)))
        mAdapter = AnswerDetailAdapter(R.layout.item_answer_detail)
        mAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.baseRecycler))

        //RecyclerView -- headerView
        val headerView = layoutInflater.inflate(R.layout.header_answer_detail, findViewById<RecyclerView>(R.id.baseRecycler), false)
        // The header is inflated with the list as parent but not attached, so it gets RecyclerView
        // layout params; its views are kept in fields for initAsk to fill after the first page
        // arrives.
        askTitle = headerView.findViewById(R.id.ask_title)
        askAvatar = headerView.findViewById(R.id.publish_avatar)
        askName = headerView.findViewById(R.id.nickname)
        askTime = headerView.findViewById(R.id.publish_time)
        askNum = headerView.findViewById(R.id.look_num)
        askContent = headerView.findViewById(R.id.ask_content)
        // The header is kept apart from the answer data, so setNewData on refresh replaces answers
        // without removing it.
        mAdapter.setHeaderView(headerView)

        //事件
        setRefreshListener()
        setLoadMoreListener()

        //数据
        initData()
    }

    /**
     * Fills the header from the first Ask of a page-1 response; createTime goes to Date(long) as
     * epoch milliseconds, and the avatar is fetched by iconPath with the default avatar as
     * placeholder.
     */
    private fun initAsk(ask: Ask) {
        askTitle.text = ask.askTitle
        GlideUtil.loadImageView(App.getContext(), "https://bus.example/GGCX/weixin/showImage.ap?imagePath=${ask.iconPath}", askAvatar, R.mipmap.icon_default_avatar)
        askName.text = ask.nickName
        askTime.text = DateUtils.date2String(Date(ask.createTime))
        askNum.text = ask.lookNum
        askContent.text = ask.askContent
    }

    /**
     * 问题详情列表
     */
    private fun initData() {
        mService?.problemDetail(askId, mPage)?.enqueue(object : HICallback() {
            override fun onError(call: Call<String>, code: Int, msg: String?) {
                if (msg != null) {
                    showErrorToast(msg)
                }
                // The spinner for the current mPage is stopped before the page is stepped back, so
                // a failed page 3 completes the load-more footer and leaves mPage at 2, and the
                // next load-more asks for 3 again. A failed refresh keeps mPage at 1.
                loadComplete()
                // 加载更多失败，下次重新请求这一页
                if (mPage > 1) mPage -= 1
            }

            override fun onSuccess(call: Call<String>, data: String) {
                try {
                    val jsonObject = JSONObject(data)
                    // Answers are parsed on every page; the "ask" array is read only on page 1,
                    // where it refreshes the header.
                    val answerList: List<Answer> = JsonUtils.json2List(jsonObject.optString("answer"), Answer::class.java)
                    if (mPage == 1) {
                        val askList: List<Ask> = JsonUtils.json2List(jsonObject.optString("ask"), Ask::class.java)
                        if (askList.isNotEmpty()) {
                            initAsk(askList[0])
                        }
                        // Page 1 replaces the whole list, so a refresh drops answers from earlier
                        // pages; later pages append.
                        mAdapter.setNewData(answerList)
                    } else {
                        mAdapter.addData(answerList)
                    }
                    // a full page of 20 means more may follow
                    if (answerList.size >= Constants.PAGE_SIZE) {
                        mAdapter.setEnableLoadMore(true)
                    } else {
                        mAdapter.setEnableLoadMore(false)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    showErrorToast("解析数据失败！")
                }
                loadComplete()
            }
        })
    }

    /**
     * Ends the loading state that matches mPage: on page 1 the swipe indicator, on later pages the
     * adapter's load-more footer, but only while load-more is enabled and a load is in progress.
     */
    fun loadComplete() {
        if (mPage == 1) {
            if (findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing) {
                //Loading->Dismiss
                findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
            }
        } else if (mAdapter.isLoadMoreEnable and mAdapter.isLoading) {
            //LoadingMore->Dismiss
            mAdapter.loadMoreComplete()
        }
    }

    override fun onRefresh() {
        mPage = 1
        initData()
    }

    fun setLoadMoreListener() {
        mAdapter.setOnLoadMoreListener(this, findViewById<RecyclerView>(R.id.baseRecycler))
    }

    /**
     * The adapter calls this when the list reaches its end while load-more is enabled.
     */
    override fun onLoadMoreRequested() {
        mPage += 1
        initData()
    }

    /**
     * The adapter shows this layout in place of rows while it holds no answers.
     */
    fun setEmptyView() {
        mAdapter.setEmptyView(R.layout.layout_empty_view)
    }

    fun setRefreshListener() {
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isEnabled = true
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
    }
}
