/*
 * Shows a paged list of the logged-in passenger's past feedback on top of BaseListActivity.
 * initData builds the recycler, adapter and listeners, then creates FeedHistoryPresenter, whose
 * constructor registers itself through setPresenter, and calls onRefresh to load the first page.
 * The presenter's callbacks hand each page to initData(list), which replaces or extends the
 * adapter data depending on the current page. Tapping a row opens FeedDetailActivity for that
 * entry.
 */
package cn.com.syrabex.tripbus.ui.center.feedback

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.common.widget.DividerDecoration
import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.FeedHistoryAdapter
import cn.com.syrabex.tripbus.base.BaseListActivity
import cn.com.syrabex.tripbus.base.BaseListContract
import cn.com.syrabex.tripbus.bean.Feedback

import com.chad.library.adapter.base.BaseQuickAdapter

class FeedHistoryActivity : BaseListActivity<Feedback>() {


    override fun initData(savedInstanceState: Bundle?) {
        initActionBar(findViewById<Toolbar>(R.id.toolbar), R.drawable.icon_black_back)
        setToolBarTitle(findViewById<AppCompatTextView>(R.id.toolbar_title), R.string.feed_history)
        super.initData(savedInstanceState)

        //设置RecyclerView 管理器
        getBaseRecycler().layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // 设置分割线
        getBaseRecycler().addItemDecoration(
            DividerDecoration(
                OutdatedUtils.getColor(context, R.color.background), 1
            )
        )

        // 创建adatper
        setAdapter(FeedHistoryAdapter(R.layout.item_feed_history))
        // Row taps arrive in onItemClick below.
        getAdapter().onItemClickListener = this
        getAdapter().bindToRecyclerView(getBaseRecycler())

        setEmptyView()

        setRefreshListener()
        setLoadMoreListener()

        // 获取登陆者用户id
        val user = mLoginManager?.user
        val uid = user!!.passengerId

        // The instance is not kept here; its constructor calls setPresenter, which is how
        // getPresenter finds it later. It must exist before onRefresh and before onStart calls
        // getPresenter.
        FeedHistoryPresenter(this, uid)

        onRefresh()

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feed_history
    }

    override fun onStart() {
        super.onStart()
        // FeedHistoryPresenter.start is empty, so this call does not load anything itself.
        getPresenter().start()
    }

    override fun setPresenter(presenter: BaseListContract.Presenter<Feedback>) {
        setListPresenter(presenter)
    }

    /**
     * A page shorter than PAGE_SIZE means there are no more pages. For example, with a page size
     * of 10, a page of 7 items ends load-more, and an empty page does too.
     */
    override fun initData(list: List<Feedback>) {
        if (list.isEmpty() || list.size < Constants.PAGE_SIZE) {
            getAdapter().loadMoreEnd()
        }
        // Page 1 is a refresh, so it replaces what is shown and shows the empty view when nothing
        // came back; later pages are appended.
        if (getPage() == 1) {
            if (list.isEmpty()) {
                setEmptyView()
            }
            getAdapter().setNewData(list)
        } else {
            getAdapter().addData(list)
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val feedback = adapter?.getItem(position) as Feedback
        // Passes quesId under the same key that FeedDetailActivity reads.
        startActivity(Intent(context, FeedDetailActivity::class.java)
            .putExtra("feedback_id", feedback.quesId))
    }

}
