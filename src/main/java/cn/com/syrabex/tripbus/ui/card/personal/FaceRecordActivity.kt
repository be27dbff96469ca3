/*
 * Shows a paged list of face-scan consumption orders and opens a detail screen for the tapped
 * order. The lifecycle initData sets up the toolbar and list, then calls the private initData,
 * which requests page mPage. Each load-more request increments mPage and fetches again. A
 * successful response replaces the list for page 0 and appends otherwise, and a failed load-more
 * rolls mPage back.
 */
package cn.com.syrabex.tripbus.ui.card.personal

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.PreferencesUtils
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.FaceRecordAdapter
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.http.DataUtils
import cn.com.syrabex.tripbus.http.PassCallback
import cn.com.syrabex.tripbus.model.ConsumptionResponse
import cn.com.syrabex.tripbus.model.UserExtendsResponse
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 刷脸记录
 */
class FaceRecordActivity : BaseActivity(), BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.RequestLoadMoreListener {
    private lateinit var mAdapter: FaceRecordAdapter
    /**
     * Zero-based page index and the only paging state. Page 0 replaces the adapter data, and later
     * pages append to it.
     */
    private var mPage = 0//页数
    private lateinit var mResponse: UserExtendsResponse
    /**
     * Filter value from the "extra_cus" intent extra, or empty if the extra is missing, and passed
     * unchanged with every page request.
     */
    private var mCus = ""

    override fun initData(savedInstanceState: Bundle?) {
        val toolbar: Toolbar = findViewById<Toolbar>(R.id.faceBar)
        initActionBar(toolbar, R.drawable.icon_black_back)
        setToolBarTitle(findViewById<AppCompatTextView>(R.id.toolbar_title), "刷脸订单")

        //获取用户数据
        val userStr = PreferencesUtils.get(context, "user_info", "") as String
        mResponse = JsonUtils.parse(userStr, UserExtendsResponse::class.java)

        // The elvis operator keeps mCus non-null, because getStringExtra returns null when the
        // extra is absent.
        mCus = intent.getStringExtra("extra_cus") ?: ""

        //初始化列表
        findViewById<RecyclerView>(R.id.faceRecycler).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mAdapter = FaceRecordAdapter(R.layout.item_face_record)
        mAdapter.bindToRecyclerView(findViewById(R.id.faceRecycler))
        // Load-more is bound to the same RecyclerView that the adapter is attached to on the line
        // above, so the adapter must be bound first.
        mAdapter.setOnLoadMoreListener(this, findViewById(R.id.faceRecycler))
        mAdapter.onItemClickListener = this

        //初始化数据
        initData()
    }

    //初始化数据
    private fun initData() {
        //进度条
        showProgressDialog(getString(R.string.loading_text))
        // The ecard id defaults to 0L when not stored.
        DataUtils.faceConsume(
            App.get("ecard_id", 0L),
            mPage,
            "11",
            null,
            null,
            mCus,
            object : PassCallback<ArrayList<ConsumptionResponse>>() {
                override fun onSuccess(
                    data: ArrayList<ConsumptionResponse>?,
                    code: String,
                    msg: String
                ) {
                    dismissProgressDialog()
                    // A null list returns before the list or the load-more state is touched.
                    if (data == null) return
                    mAdapter.loadMoreComplete()
                    // An empty first page clears the list and shows a toast, while an empty later
                    // page leaves the existing rows as they are.
                    if (mPage == 0) {
                        mAdapter.setNewData(data)
                        if (data.isEmpty()) showInfoToast("没有刷脸记录")
                    } else if (data.isNotEmpty()) {
                        mAdapter.addData(data)
                    }
                    // A page of at least Constants.PAGE_SIZE rows means more may follow, so
                    // load-more stays possible. A shorter page calls loadMoreEnd, so no further
                    // page is requested.
                    if (data.isNotEmpty() && data.size >= Constants.PAGE_SIZE) {
                        mAdapter.disableLoadMoreIfNotFullPage()
                    } else {
                        mAdapter.loadMoreEnd()
                    }
                }

                override fun onError(throwable: String) {
                    dismissProgressDialog()
                    CustomToast.error(context, throwable)
                    // 加载更多失败，下次重新请求这一页
                    if (mPage > 0) {
                        mPage--
                        mAdapter.loadMoreComplete()
                    }
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_face_record
    }

    /**
     * The extra keys must match those read by RideRecordDetailActivity. A null adapter starts
     * nothing.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val intent = Intent(context, RideRecordDetailActivity::class.java)
        if (adapter != null) {
            val consumptionResponse = adapter.data[position] as ConsumptionResponse
            intent.apply {
                // The amount is shown as a negative with two decimals, so an amount of 2.5 becomes
                // "-2.50".
                putExtra("amount", String.format("-%.2f", consumptionResponse.amount))
                putExtra("paytype", consumptionResponse.payType)
                putExtra("busline", consumptionResponse.lineNo)
                // The detail screen receives the converted string, not the raw receivingUnitDate.
                putExtra("time", DateUtils.getW3cTimeConvertString2Date(consumptionResponse.receivingUnitDate))
                putExtra("num", consumptionResponse.terminalRecord)
                putExtra("tradeState", consumptionResponse.tradeState)
            }
            startActivity(intent)
        }
    }

    /**
     * The increment must come before initData, because the request reads mPage.
     */
    override fun onLoadMoreRequested() {
        mPage++
        initData()
    }
}
