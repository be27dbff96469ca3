/*
 * Lists attractions for the city in its arguments, paging through results from AttractionPresenter
 * and opening a tapped item in WebActivity. initView builds the list and adapter, then creates the
 * presenter, whose constructor registers itself and the refresh and load-more listeners on this
 * fragment, and only then calls onRefresh. Results come back through initData, which replaces the
 * list on page one and appends on later pages.
 */
package cn.com.syrabex.tripbus.ui.tour.attraction

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.AttractionAdapter
import cn.com.syrabex.tripbus.base.BaseListContract
import cn.com.syrabex.tripbus.base.BaseListFragment
import cn.com.syrabex.tripbus.bean.InfoData
import cn.com.syrabex.tripbus.ui.traffic.WebActivity

class AttractionFragment : BaseListFragment<InfoData>() {

    companion object {
        fun newInstance(city: String): AttractionFragment {
            val fragment = AttractionFragment()
            val bundle = Bundle()
            bundle.putString("city_name", city)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView() {
        super.initView()
        // A missing argument falls back to an empty city string, which is passed on to the
        // presenter as is.
        val city = arguments?.getString("city_name") ?: ""
        baseRecycler.layoutManager = LinearLayoutManager(hostContext, RecyclerView.VERTICAL, false)
        adapter = AttractionAdapter(R.layout.item_atttaction)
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
        // The result is not kept here; the presenter's init hands itself to setPresenter, so this
        // must run before onRefresh or presenter is used.
        AttractionPresenter(this, city)
        onRefresh()
    }

    override fun initData(data: List<InfoData>) {
        // A page shorter than Constants.PAGE_SIZE is taken to be the last one, so load-more is
        // closed.
        if (data.isEmpty() || data.size < Constants.PAGE_SIZE) {
            adapter.loadMoreEnd()
        }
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
