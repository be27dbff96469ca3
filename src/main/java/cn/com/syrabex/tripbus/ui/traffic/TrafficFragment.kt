/*
 * Shows a paged list of traffic news or road-condition entries for one city, and opens a tapped
 * entry's URL in WebActivity. newInstance turns the integer column type into a string argument,
 * and initView reads it back, builds the list with dividers and creates a TrafficPresenter. The
 * presenter sends that string as the belong parameter. Results arrive through initData, which
 * resets the list for page 1 and appends later pages.
 */
package cn.com.syrabex.tripbus.ui.traffic

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.com.syrabex.common.utils.DensityUtils
import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.common.widget.DividerDecoration
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.DefaultInfoAdapter
import cn.com.syrabex.tripbus.base.BaseListContract
import cn.com.syrabex.tripbus.base.BaseListFragment
import cn.com.syrabex.tripbus.bean.InfoData

import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 交通
 */
class TrafficFragment : BaseListFragment<InfoData>(){

    override fun initView() {
        super.initView()
        val args = arguments
        var city = ""
        var type = ""
        if (args != null) {
            city = args.getString("city_name") ?: ""
            type = args.getString("extra_type") ?: ""
        }
        val mLayoutManager = LinearLayoutManager(this.hostContext, LinearLayoutManager.VERTICAL, false)
        baseRecycler.layoutManager = mLayoutManager
        // Rows are separated by a 5dp gap in the background color, converted to pixels for this
        // device.
        baseRecycler.addItemDecoration(DividerDecoration(OutdatedUtils.getColor(this.hostContext, R.color.background), DensityUtils.dp2px(this.hostContext, 5f)))
        adapter = DefaultInfoAdapter(R.layout.item_default_info, true)
        adapter.setOnItemClickListener { adapter, _, position ->
            val data = adapter.getItem(position) as InfoData
            // This listener passes only web_url, while onItemClick below also sets web_type 0.
            startActivity(Intent(this.hostContext, WebActivity::class.java).putExtra("web_url", data.infoUrl))
        }
        adapter.bindToRecyclerView(baseRecycler)
        TrafficPresenter(this, city, type)
        onRefresh()
    }

    override fun initData(list: List<InfoData>) {
        // Only an empty page ends load-more here. A short page leaves it enabled, so the end is
        // detected only when a later page comes back empty.
        if (list.isEmpty()) {
            adapter.loadMoreEnd()
        }
        if (page == 1) {
            if (list.isEmpty()) {
                setEmptyView()
            }
            adapter.setNewData(list)
        } else {
            adapter.addData(list)
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // If the adapter is null, the safe call yields null and the non-null cast to InfoData
        // throws.
        val data = adapter?.getItem(position) as InfoData
        startActivity(Intent(this.hostContext, WebActivity::class.java).putExtra("web_url", data.infoUrl).putExtra( "web_type" , 0 ) )
    }

    override fun onStart() {
        super.onStart()
        presenter.start()
    }

    override fun setPresenter(presenter: BaseListContract.Presenter<InfoData>) {
        bindPresenter(presenter)
    }

    companion object {

        fun newInstance(city: String, type: Int): TrafficFragment {
            val fragment = TrafficFragment()
            val args = Bundle()
            args.putString("city_name", city)
            // The column type is stored as its decimal string, so 1 becomes "1", matching the
            // string the presenter sends under belong.
            args.putString("extra_type", "$type")
            fragment.arguments = args
            return fragment
        }
    }

}
