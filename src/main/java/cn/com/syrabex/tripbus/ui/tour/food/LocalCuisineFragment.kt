/*
 * Shows local dishes for the city in its arguments as a two-column grid, paging results from
 * LocalCuisinePresenter and opening a tapped dish in WebActivity. initView sets up spacing, layout
 * and adapter, then creates the presenter, whose constructor registers itself and the refresh and
 * load-more listeners here. It then triggers onRefresh, and results arrive through initData.
 */
package cn.com.syrabex.tripbus.ui.tour.food

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.syrabex.common.utils.DensityUtils
import cn.com.syrabex.common.widget.GridItemDecoration
import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.CuisineAdapter
import cn.com.syrabex.tripbus.base.BaseListContract
import cn.com.syrabex.tripbus.base.BaseListFragment
import cn.com.syrabex.tripbus.bean.InfoData
import cn.com.syrabex.tripbus.ui.traffic.WebActivity

class LocalCuisineFragment : BaseListFragment<InfoData>() {

    companion object {
        @JvmStatic
        fun newInstance(city: String): LocalCuisineFragment {
            val fragment = LocalCuisineFragment()
            val bundle = Bundle()
            bundle.putString("city_name", city)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView() {
        super.initView()
        val city = arguments?.getString("city_name") ?: ""
        // One 5dp value, converted to pixels for this screen, is used both as the top padding and
        // as the gap drawn between grid cells, so the two change together.
        val size = DensityUtils.dp2px(hostContext, 5f)
        baseRecycler.setPadding(0, size, 0, 0)
        baseRecycler.layoutManager = GridLayoutManager(hostContext, 2, RecyclerView.VERTICAL, false)
        baseRecycler.addItemDecoration(
            GridItemDecoration.Builder(hostContext)
                .color(R.color.background)
                .size(size)
                .build()
        )
        adapter = CuisineAdapter(R.layout.item_food)
        adapter.setOnItemClickListener { adapter, _, position ->
            val data = adapter.getItem(position) as InfoData
            startActivity(
                Intent(hostContext, WebActivity::class.java)
                    .putExtra("extra_title", data.infoTitle)
                    .putExtra("web_url", data.infoUrl)
                    .putExtra("web_type", 0)
            )
        }
        adapter.bindToRecyclerView(baseRecycler)
        // The presenter is not stored here; its init calls setPresenter, which must happen before
        // onRefresh.
        LocalCuisinePresenter(this, city)
        onRefresh()
    }

    override fun initData(data: List<InfoData>) {
        if (data.isEmpty() || data.size < Constants.PAGE_SIZE) {
            adapter.loadMoreEnd()
        }
        // Page one replaces the adapter's data and shows the empty view if nothing came back;
        // later pages append.
        if (page == 1) {
            if (data.isEmpty()) {
                setEmptyView()
            }
            adapter.setNewData(data)
        } else {
            adapter.addData(data)
        }
    }

    override fun onStart() {
        super.onStart()
        presenter.start()
    }

    override fun setPresenter(presenter: BaseListContract.Presenter<InfoData>) {
        this.presenter = presenter
    }
}
