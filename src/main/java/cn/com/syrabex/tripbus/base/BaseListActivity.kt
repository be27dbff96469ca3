/*
 * Base screen for a paged list with pull-to-refresh and load-more. A refresh resets the page to 1
 * and a load-more raises it by one, and each then asks the presenter for that page. loadComplete
 * stops whichever indicator fits the current page. initData(bundle) must bind the views, and a
 * subclass must set mAdapter and mPresenter, before any listener or callback runs; all of them are
 * lateinit and throw if read unset.
 */
package cn.com.syrabex.tripbus.base

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.tripbus.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

abstract class BaseListActivity<T> : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, BaseListContract.View<T>,
        BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private lateinit var mRefreshLayout: SwipeRefreshLayout

    protected lateinit var mBaseRecycler: RecyclerView

    /**
     * Page last requested from the presenter. It starts at 1, and loadComplete treats 1 as a
     * refresh.
     */
    private var mPage = 1

    protected var page: Int
        /**
         * JvmName gives this getter a JVM name other than getPage, so it does not clash with the
         * getPage() function below.
         */
        @JvmName("page") get() = mPage
        set(page) {
            mPage = page
        }

    protected fun getPage(): Int = mPage

    protected lateinit var mAdapter: BaseQuickAdapter<T, BaseViewHolder>

    protected lateinit var mPresenter: BaseListContract.Presenter<T>

    protected val baseRecycler: RecyclerView
        @JvmName("baseRecycler") get() = mBaseRecycler

    protected var adapter: BaseQuickAdapter<T, BaseViewHolder>
        @JvmName("adapter") get() = mAdapter
        @JvmName("adapter") set(value) {
            mAdapter = value
        }

    protected var presenter: BaseListContract.Presenter<T>
        @JvmName("presenter") get() = mPresenter
        @JvmName("presenter") set(value) {
            mPresenter = value
        }

    protected fun getBaseRecycler(): RecyclerView = mBaseRecycler

    protected fun getAdapter(): BaseQuickAdapter<T, BaseViewHolder> = mAdapter

    protected fun setAdapter(adapter: BaseQuickAdapter<T, BaseViewHolder>) {
        mAdapter = adapter
    }

    protected fun getPresenter(): BaseListContract.Presenter<T> = mPresenter

    protected fun setListPresenter(presenter: BaseListContract.Presenter<T>) {
        mPresenter = presenter
    }

    override fun initData(bundle: Bundle?) {
        // The !! means the content view must hold views with the ids refreshLayout and
        // baseRecycler, or this throws.
        mRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)!!
        mBaseRecycler = findViewById<RecyclerView>(R.id.baseRecycler)!!
        mRefreshLayout.setColorSchemeColors(OutdatedUtils.getColor(context, R.color.holo_blue_bright), OutdatedUtils.getColor(context, R.color.holo_green_light), OutdatedUtils.getColor(context, R.color.holo_orange_light), OutdatedUtils.getColor(context, R.color.holo_red_light))
    }

    override fun finishView() {
        // Runs the contract's default body, which is empty.
        super<BaseListContract.View>.finishView()
    }

    override fun loadComplete() {
        // Example: after a refresh mPage is 1, so only the spinner stops. After two load-mores
        // mPage is 3, so the adapter's load-more footer is completed instead.
        if (mPage == 1) {
            if (mRefreshLayout.isRefreshing) {
                mRefreshLayout.isRefreshing = false
            }
        } else {
            // The non-short-circuit and reads both flags; loadMoreComplete runs only when both are
            // true.
            if (mAdapter.isLoadMoreEnable and mAdapter.isLoading) {
                mAdapter.loadMoreComplete()
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {}

    override fun onLoadMoreRequested() {
        // The counter is raised before the request, so the first load-more after page 1 asks for
        // page 2.
        mPage++
        mPresenter.initData(mPage)
    }

    override fun onRefresh() {
        mPage = 1
        mPresenter.initData(mPage)
    }

    override fun setEmptyView() {
        mAdapter.setEmptyView(R.layout.layout_empty_view)
    }

    override fun setLoadMoreListener() {
        // This looks the recycler up by the same id again rather than reading mBaseRecycler.
        mAdapter.setOnLoadMoreListener(this, findViewById<RecyclerView>(R.id.baseRecycler))
    }

    override fun setRefreshListener() {
        // Enabling the layout lets a pull gesture reach onRefresh.
        mRefreshLayout.isEnabled = true
        mRefreshLayout.setOnRefreshListener(this)
    }

}
