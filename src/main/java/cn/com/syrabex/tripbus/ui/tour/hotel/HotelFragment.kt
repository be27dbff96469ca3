/*
 * Shows a paged list of hotel entries for one city and owner id, and opens a tapped entry in
 * WebActivity. newInstance stores both strings in the arguments, and initView reads them back,
 * sets up the list, and builds a HotelPresenter that binds itself to this fragment. Each loaded
 * page comes back through initData.
 */
package cn.com.syrabex.tripbus.ui.tour.hotel

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.HotelAdapter
import cn.com.syrabex.tripbus.base.BaseListContract
import cn.com.syrabex.tripbus.base.BaseListFragment
import cn.com.syrabex.tripbus.bean.InfoData
import cn.com.syrabex.tripbus.ui.traffic.WebActivity

/**
 * 酒店列表
 */
class HotelFragment : BaseListFragment<InfoData>() {

    override fun initView() {
        super.initView()
        val args = arguments
        // If the arguments or either key are missing, the value falls back to an empty string, and
        // that empty string is sent in the request as-is.
        var city = ""
        var belong = ""
        if (args != null) {
            city = args.getString("city_name") ?: ""
            belong = args.getString("extra_id") ?: ""
        }
        val mLayoutManager = LinearLayoutManager(this.hostContext, LinearLayoutManager.VERTICAL, false)
        baseRecycler.layoutManager = mLayoutManager
        adapter = HotelAdapter(R.layout.item_hotel)
        adapter.setOnItemClickListener { adapter, _, position ->
            val data = adapter.getItem(position) as InfoData
            // The title, URL and web_type 0 are the extras WebActivity receives for the tapped
            // row.
            startActivity(Intent(this.hostContext, WebActivity::class.java).putExtra("extra_title", data.infoTitle).putExtra("web_url", data.infoUrl).putExtra( "web_type" , 0 ) )
        }
        adapter.bindToRecyclerView(baseRecycler)
        // The instance is not stored here: its init block registers it through setPresenter and
        // installs the refresh and load-more listeners.
        HotelPresenter(this, city, belong)
        onRefresh()
    }

    override fun initData(list: List<InfoData>) {
        // A page shorter than Constants.PAGE_SIZE, including an empty one, is treated as the last
        // page, so load-more stops.
        if (list.isEmpty() || list.size < Constants.PAGE_SIZE) {
            adapter.loadMoreEnd()
        }
        // Page 1 replaces the whole list, so a refresh discards earlier pages; later pages are
        // appended.
        if (page == 1) {
            if (list.isEmpty()) {
                setEmptyView()
            }
            adapter.setNewData(list)
        } else {
            adapter.addData(list)
        }
    }


    override fun onStart() {
        super.onStart()
        presenter.start()
    }

    override fun setPresenter(presenter: BaseListContract.Presenter<InfoData>) {
        bindPresenter(presenter)
    }

    companion object {
        fun newInstance(city: String, belong: String): HotelFragment {
            val fragment = HotelFragment()
            val args = Bundle()
            args.putString("city_name", city)
            args.putString("extra_id", belong)
            fragment.arguments = args
            return fragment
        }
    }
}
