/*
 * Hosts two TrafficFragment tabs for the city given in the intent, one for each column constant,
 * in a fixed, filled TabLayout backed by a ViewPager. The position extra chooses which tab is
 * shown first.
 */
package cn.com.syrabex.tripbus.ui.traffic

import android.os.Bundle

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.BasePagerAdapter
import cn.com.syrabex.tripbus.base.BaseActivity

import com.google.android.material.tabs.TabLayout

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_traffic_info.*

/**
 * 交通服务-交通新闻、路况信息
 */
class TrafficInfoActivity : BaseActivity() {
    // Index 0 holds the news column and index 1 the road-condition column, in the same order as
    // titleItems.
    private val fragments = ArrayList<Fragment>(2)
    override fun getLayoutId(): Int {
        return R.layout.activity_traffic_info
    }

    override fun initData(savedInstanceState: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initActionBar(toolbar, R.drawable.icon_black_back)
        val tvTitle = findViewById<AppCompatTextView>(R.id.toolbar_title)
        setToolBarTitle(tvTitle, R.string.traffic_road)
        val position = intent.getIntExtra("position", 0)
        val cityStr = intent.getStringExtra("city_name")
        // The city_name extra is required: if it is absent, the !! throws a NullPointerException
        // before any tab is built.
        fragments.add(cityStr?.let { TrafficFragment.newInstance(it, Constants.COLUMN_NEWS) }!!)
        fragments.add(cityStr?.let { TrafficFragment.newInstance(it, Constants.COLUMN_INFO) }!!)
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        tabLayout.tabMode = TabLayout.MODE_FIXED
        val titleItems =  arrayOf("交通新闻","路况信息")
        viewPager.adapter = BasePagerAdapter(supportFragmentManager, fragments, titleItems)
        tabLayout.setupWithViewPager(viewPager)
        // Position 0, the default, opens news and 1 opens road conditions; setupWithViewPager
        // keeps the selected tab in step with the pager.
        viewPager.currentItem = position
    }
}
