/*
 * Shows the user's coupons and red packets in a list split across three tabs. The tab position 0,
 * 1 or 2 is passed as the state filter to a new CouponListPresenter. Each time the tab changes or
 * the screen resumes, a fresh presenter is built, which registers itself with this view in its
 * init block, and onRefresh is then called to reload. Loaded lists arrive in initData(list) and
 * fill the adapter. Tapping an item with state "0" either opens MyPurseActivity or, when started
 * with a nonzero "select" extra, returns the coupon to the caller as the result and closes.
 */
package cn.com.syrabex.tripbus.ui.redpacket

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.syrabex.common.utils.DensityUtils
import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.common.utils.StringUtil
import cn.com.syrabex.common.widget.DividerDecoration
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.CouponListAdapter
import cn.com.syrabex.tripbus.base.BaseListActivity
import cn.com.syrabex.tripbus.base.BaseListContract
import cn.com.syrabex.tripbus.bean.CouponBean
import cn.com.syrabex.tripbus.ui.card.personal.MyPurseActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_coupon_list.*

/**
 * 优惠卷 红包 列表 页面
 */
class CouponListActivity : BaseListActivity<CouponBean>(),
    TabLayout.OnTabSelectedListener {

    // Read from the "select" intent extra: 0 means a tap opens the purse screen, and any other
    // value means a tap returns the coupon as this activity's result.
    var selectMode = 0

    override fun getLayoutId(): Int = R.layout.activity_coupon_list


    private fun initRv() {
        baseRecycler.layoutManager = LinearLayoutManager(context)
        baseRecycler.addItemDecoration(
            DividerDecoration(
                OutdatedUtils.getColor(context, R.color.bg_color),
                DensityUtils.dp2px(context, 10f)
            )
        )
        // Clicks on the adapter's items come back to this activity's onItemClick.
        adapter = CouponListAdapter(R.layout.item_listview_coupon)
        adapter.onItemClickListener = this
        adapter.bindToRecyclerView(baseRecycler)
    }

    override fun initData(savedInstanceState: Bundle?) {
        initActionBar(toolbar, R.drawable.icon_black_back)
        setToolBarTitle(toolbar_title, "优惠券/红包列表")
        title_tabLayout.addOnTabSelectedListener(this)
        title_tabLayout.getTabAt(0)?.select()
        super.initData(savedInstanceState)
        initRv()
        // Building the presenter binds it to this view through its init block; state 0 matches the
        // first tab selected above.
        CouponListPresenter(this, 0)
        onRefresh()
        selectMode = intent.getIntExtra("select", 0)
    }

    override fun initData(list: List<CouponBean>) {
        // An empty list still goes to setNewData, so earlier items are cleared as well as the
        // empty view being shown.
        if (list.isEmpty()) {
            setEmptyView()
        }
        adapter.setNewData(list)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val bean = adapter?.getItem(position) as CouponBean
        // Only coupons whose state is "0" react to a tap; any other state does nothing and the
        // screen stays open.
        if (bean.state == "0") {
            if (selectMode == 0) {
                // The double-click guard applies only in this branch, where a tap starts a new
                // activity.
                if (StringUtil.isFastDoubleClick()) return
                startActivity(Intent(context, MyPurseActivity::class.java).putExtra("id", bean.discountid )
                    .putExtra("discountvalue", bean.discountvalue)
                    .putExtra("price", bean.num).putExtra("type", bean.type)
                    .putExtra("activityId",bean.activity_id))
            } else {
                val intent = Intent()
                intent.putExtra("id", bean.discountid)
                // discountvalue is put only when present, whereas the purse branch above puts it
                // without a check.
                if(bean.discountvalue!=null){
                    intent.putExtra("discountvalue", bean.discountvalue)
                }
                intent.putExtra("price", bean.num)
                intent.putExtra("type", bean.type)
                intent.putExtra("select", 1)
                intent.putExtra("activityId",bean.activity_id);
                // Result code 1 plus the extra "select" = 1 tells the caller a coupon was picked;
                // finish below then returns it.
                setResult(1, intent)
            }
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        selectMode = intent?.getIntExtra("select", 0)!!
    }

    override fun onResume() {
        super.onResume()
        var state = 0
        // Positions outside 0 to 2, such as -1 when no tab is selected, leave state at 0, the
        // first tab's filter.
        when (title_tabLayout.selectedTabPosition) {
            0 -> state = 0
            1 -> state = 1
            2 -> state = 2
        }
        // A new presenter replaces the old one on every resume, and the refresh reloads the list
        // after returning from another screen.
        CouponListPresenter(this, state)
        onRefresh()
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab != null) {
            when (tab.position) {
                // Each tab index passes straight through as the coupon state filter; the new
                // presenter replaces the previous one through setPresenter.
                0 -> CouponListPresenter(this, 0)
                1 -> CouponListPresenter(this, 1)
                2 -> CouponListPresenter(this, 2)
                else -> return
            }
            onRefresh()
        }
    }

    override fun onStart() {
        super.onStart()
        // Calls start on whichever presenter setPresenter stored last; CouponListPresenter.start
        // is empty.
        presenter.start()
    }

    override fun setPresenter(presenter: BaseListContract.Presenter<CouponBean>) {
        // Called from CouponListPresenter's init block, this stores the new presenter through
        // setListPresenter.
        setListPresenter(presenter)
    }
}
