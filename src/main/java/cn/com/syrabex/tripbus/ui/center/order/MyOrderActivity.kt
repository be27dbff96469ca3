/*
 * Shows a passenger's orders in five fixed tabs, each backed by its own order-list fragment.
 * initData sets up the toolbar, reads the logged-in user's passengerId and hands it to
 * OrderPagerAdapter. The adapter builds one MyOrderFragment per tab and passes the tab index as
 * its state filter. The TabLayout is then linked to the ViewPager, so its tabs take their titles
 * from the adapter.
 */
package cn.com.syrabex.tripbus.ui.center.order

import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_my_order.*

class MyOrderActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_my_order

    class OrderPagerAdapter(fm: FragmentManager, private val uid: String) : FragmentPagerAdapter(fm) {
        private val mTitles = arrayOf("待处理", "已接受", "已取消", "已完成", "已删除")
        override fun getCount(): Int = mTitles.size
        /**
         * The position (0 to 4) becomes the state that the presenter sends with its order query,
         * so reordering mTitles changes which orders each tab lists.
         */
        override fun getItem(position: Int): Fragment = MyOrderFragment.newInstance(uid,position)

        override fun getPageTitle(position: Int): CharSequence = mTitles[position % mTitles.size]
    }

    override fun initData(savedInstanceState: Bundle?) {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initActionBar(toolbar, R.drawable.icon_black_back)
        val toolbar_title: AppCompatTextView = findViewById(R.id.toolbar_title)
        setToolBarTitle(toolbar_title, R.string.my_order)
        val user = mLoginManager?.user
        // A logged-in user is required here, because the !! throws when no user is present.
        val uid = user!!.passengerId
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        tabLayout.tabMode = TabLayout.MODE_FIXED
        viewPager.adapter = OrderPagerAdapter(supportFragmentManager, uid)
        // This runs after the adapter is assigned, so the tabs are created from getPageTitle.
        tabLayout.setupWithViewPager(viewPager)
    }
}
