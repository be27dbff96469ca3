/*
 * Hosts the feedback screen: a ViewPager with two AnswerFragment pages, indices 0 and 1, tied to a
 * TabLayout, plus a button that opens AddProblemActivity once the login check passes. Page changes
 * are watched, so moving to the second page without a login shows a toast and finishes the
 * activity. A login result that comes back with data is passed on as this activity's own result.
 * Only the second fragment reports dot changes back here.
 */
package cn.com.syrabex.tripbus.ui.center.answer

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.BasePagerAdapter
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.util.LoginHelper

import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_answer.*

import java.util.ArrayList

class AnswerActivity : BaseActivity(), ViewPager.OnPageChangeListener, AnswerFragment.OnDotChangeListener {

    private lateinit var mDotView: View

    /**
     * The list order sets the page order, and the tab titles given to the adapter line up with it
     * by index.
     */
    private val fragments = ArrayList<Fragment>(2)

    override fun getLayoutId(): Int = R.layout.activity_answer

    override fun initData(savedInstanceState: Bundle?) {
        initActionBar(include, R.drawable.icon_black_back)
        setToolBarTitle(toolbar_title, R.string.feedback)

        fragments.add(AnswerFragment.newInstance(0))
        fragments.add(AnswerFragment.newInstance(1).apply {
            setOnDotChangeListener(this@AnswerActivity)
        })
        initTabLayout()
        publishAnswer.setOnClickListener(this)
    }

    private fun initTabLayout() {
        viewPager.adapter = BasePagerAdapter(supportFragmentManager, fragments, arrayOf("意见反馈", "我的建议"))
        viewPager.addOnPageChangeListener(this)
        tabLayout.setupWithViewPager(viewPager)
    }

    /**
     * Replaces the second tab's view with an inflated item_tab_view whose dot starts hidden. Any
     * existing custom view is detached from its parent first, because a view can have only one
     * parent.
     */
    private fun setUpTabBadge() {
        var tab = tabLayout.getTabAt(1)
        var parent = tab?.customView?.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(tab?.customView)
        }
        val tabView = layoutInflater.inflate(R.layout.item_tab_view, null)
        var tab_title = tabView.findViewById<TextView>(R.id.tab_title)
        tab_title.text = getString(R.string.my_answer)
        mDotView = tabView.findViewById(R.id.tab_dot)
        mDotView.visibility = View.GONE
        tab?.customView = tabView

        // Then marks the selected tab's custom view as selected. The new title is colored only
        // when index 1 is selected; for example, with tab 0 selected it gets no primary color.
        tab = tabLayout.getTabAt(tabLayout.selectedTabPosition)
        tab?.customView?.isSelected = true
        if (tabLayout.selectedTabPosition == 1) {
            tab_title.setTextColor(resources.getColor(R.color.colorPrimary))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                Constants.CODE_LOGIN_ACTION -> {
                    if (data != null) {
                        setResult(RESULT_OK, data)
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.publishAnswer -> {
                if (LoginHelper.instance.checkLogin(this)) {
                    startActivity(Intent(context, AddProblemActivity::class.java))
                }
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        when (position) {
            1 -> {
                // When mLoginManager is null the check is skipped and the page stays open.
                if (mLoginManager != null && !mLoginManager?.isLogin()!!) {
                    showToast("请先登陆！")
                    finish()
                }
            }
        }
    }

    override fun onDotChange() {

    }

}
