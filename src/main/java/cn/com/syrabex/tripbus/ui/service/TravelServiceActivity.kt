/*
 * Shows a city's travel services as four swipeable tabs. The activity sets up the toolbar and
 * reads the city name from the launching intent. It hands that name to a pager adapter, and the
 * tab strip takes its labels from the adapter. Every tab is a HotelFragment built from the same
 * city and a different column constant.
 */
package cn.com.syrabex.tripbus.ui.service

import android.os.Bundle

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.ui.tour.hotel.HotelFragment

import com.google.android.material.tabs.TabLayout

class TravelServiceActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_travel_service

    override fun initData(savedInstanceState: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initActionBar(toolbar, R.drawable.icon_black_back)
        val toolbarTitle = findViewById<AppCompatTextView>(R.id.toolbar_title)
        setToolBarTitle(toolbarTitle, R.string.travel_service)
        // The launching intent must carry "city_name", because the `!!` below throws when the
        // extra is absent.
        val city = intent.getStringExtra("city_name")
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter =
            ServicePagerAdapter(supportFragmentManager, city!!)
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.setupWithViewPager(viewPager)
    }

    class ServicePagerAdapter(fm: FragmentManager, private val mCity: String) :
        FragmentPagerAdapter(fm) {
        /**
         * mTitles and belongs are matched by index, so position 2 gets the third title and the
         * third column constant. Keep the two arrays the same length and in the same order.
         */
        private val mTitles = arrayOf("商场", "公交充值", "饭店", "加油站")
        private val belongs = arrayOf(Constants.COLUMN_MARKET.toString(), Constants.COLUMN_CARD.toString(), Constants.COLUMN_RESTAURANT.toString(), Constants.COLUMN_OIL.toString())

        override fun getCount(): Int {
            return mTitles.size
        }

        override fun getItem(position: Int): Fragment {
            return HotelFragment.newInstance(mCity, belongs[position])
        }

        override fun getPageTitle(position: Int): CharSequence {
            // The modulo keeps the index inside the array; with four titles, a position of 5 would
            // map to title 1.
            return mTitles[position % mTitles.size]
        }

    }
}
