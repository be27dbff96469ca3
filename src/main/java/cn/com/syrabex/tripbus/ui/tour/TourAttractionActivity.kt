/*
 * Builds a tabbed screen for one city: the city name from the launching intent is handed to four
 * page fragments, which a pager shows and a tab strip labels. Pages and titles are matched by
 * index, so the fragment list and the title array must stay the same length and order. initData
 * does the setup, and getLayoutId supplies the layout whose toolbar, pager and tab ids it looks
 * up.
 */
package cn.com.syrabex.tripbus.ui.tour

import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.BasePagerAdapter
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.ui.tour.attraction.AttractionFragment
import cn.com.syrabex.tripbus.ui.tour.food.FoodFragment
import cn.com.syrabex.tripbus.ui.tour.hotel.HotelFragment
import com.google.android.material.tabs.TabLayout

class TourAttractionActivity : BaseActivity() {
    private val fragments = ArrayList<Fragment>(4)

    override fun initData(savedInstanceState: Bundle?) {
        val mToolBar = findViewById<Toolbar>(R.id.toolbar)
        initActionBar(mToolBar, R.drawable.icon_black_back)
        val toolbarTitle = findViewById<AppCompatTextView>(R.id.toolbar_title)
        setToolBarTitle(toolbarTitle, R.string.tourist_spots)

        val cityName = intent.getStringExtra("city_name")

        fragments.add(AttractionFragment.newInstance(cityName))
        // Both hotel pages use HotelFragment and differ only in the type code passed as the second
        // argument.
        fragments.add(HotelFragment.newInstance(cityName, "3"))
        fragments.add(HotelFragment.newInstance(cityName, "4"))
        fragments.add(FoodFragment.newInstance(cityName))

        val titles = arrayOf("景点", "宾馆", "旅行社", "美食")
        findViewById<ViewPager>(R.id.viewPager).adapter =
            BasePagerAdapter(supportFragmentManager, fragments, titles)

        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.setupWithViewPager(findViewById(R.id.viewPager))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_tour_attraction
    }
}
