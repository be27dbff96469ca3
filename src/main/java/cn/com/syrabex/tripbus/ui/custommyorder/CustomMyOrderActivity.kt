/*
 * Shows the signed-in passenger's custom orders in a paged list, filtered by an order-state code
 * chosen through tabs, and lets the user act on each order. initData sets up the screen, list and
 * presenter. Loads always send setParamter(passengerId, nowType) to the presenter first and then
 * request a page. Results return through initData(list), which replaces the list on page 1 and
 * appends on later pages. Row buttons confirm an action and call the presenter, and the public
 * methods near the end refresh or prune the list afterwards.
 */
package cn.com.syrabex.tripbus.ui.custommyorder

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.com.syrabex.common.utils.DialogHelper
import cn.com.syrabex.common.utils.StatusBarUtil
import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.CustomOrderAdapter
import cn.com.syrabex.tripbus.base.BaseListActivity
import cn.com.syrabex.tripbus.base.BaseListContract
import cn.com.syrabex.tripbus.bean.CustomOrderInfo
import cn.com.syrabex.tripbus.ui.customaddorder.CustomAddOrderActivity
import cn.com.syrabex.tripbus.ui.customorderdetail.CustomOrderDetailActivity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_custom_my_order.*

class CustomMyOrderActivity : BaseListActivity<CustomOrderInfo>(), CustomOrderAdapter.OnTelPhoneClick, BaseQuickAdapter.OnItemChildClickListener, TabLayout.OnTabSelectedListener {

    // State code sent as the list filter; its starting value "1" matches tab 1, which initData
    // selects.
    private var nowType : String = "1"
    private lateinit var passengerId : String

    override fun initData(bundle: Bundle?) {
        initActionBar(cmo_toolbar, R.drawable.icon_back, true)
        setToolBarTitle(cmo_title,"我的订单")
        StatusBarUtil.setStatusBarColor(activity,R.color.colorPrimary)
        super.initData(bundle)
        initRv()
        // the presenter registers itself through setPresenter
        CustomMyOrderPresenter(this)

        passengerId = mLoginManager?.user?.passengerId.toString()
        if (passengerId != null) {
            (mPresenter as CustomMyOrderPresenter).setParamter(passengerId, nowType)
            onRefresh()
        }
        cmo_tabLayout.addOnTabSelectedListener(this)
        // The listener is registered first, so selecting tab 1 (if not already selected) runs
        // onTabSelected, which clears the list and requests page 1 with type "1".
        val rtpTab = cmo_tabLayout.getTabAt(1)
        rtpTab?.select()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_custom_my_order
    }

    // A short page ends load-more; for example, if PAGE_SIZE were 10, a page of 4 items stops
    // further loading. Page 1 replaces the adapter data and shows the empty view when nothing came
    // back, while later pages are appended.
    override fun initData(list: List<CustomOrderInfo>) {
        if (list.isEmpty() || list.size < Constants.PAGE_SIZE) {
            mAdapter.loadMoreEnd()
        }
        if (page == 1) {
            if (list.isEmpty()){
                setEmptyView()
            }
            mAdapter.setNewData(list)
        } else {
            mAdapter.addData(list)
        }
    }

    fun initRv() {
        baseRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mAdapter = CustomOrderAdapter(R.layout.item_custom_myorder)
        mAdapter.onItemClickListener = this
        mAdapter.bindToRecyclerView(baseRecycler)
        mAdapter.onItemChildClickListener = this
        (mAdapter as CustomOrderAdapter).setOnTelPhoneClick(this)
    }

    override fun setPresenter(presenter: BaseListContract.Presenter<CustomOrderInfo>) {
        mPresenter = presenter
    }

    override fun onLoadMoreRequested() {
        // page is increased before the request, so the presenter gets the next page number while
        // the filter still matches the current tab.
        page++
        if (passengerId != null) {
            (mPresenter as CustomMyOrderPresenter).setParamter(passengerId, nowType)
            mPresenter.initData(page)
        }
    }

    override fun onItemChildClick(adapterParam: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val btnName = adapterParam?.getViewByPosition(position, R.id.item_cmo_btn) as TextView
        val customOrderInfo = adapterParam?.data?.get(position) as CustomOrderInfo
        // The row button's action depends on order state: "1" asks for a refund, "7" deletes, and
        // "0" cancels by setting the state to "7". Other states do nothing. Each action shows a
        // progress dialog that dissminssDialog closes later.
        when (customOrderInfo.state) {
            "1" -> {
                DialogHelper.getConfirmDialog(this, "您确定退款吗？", true,
                        DialogInterface.OnClickListener { _, _ ->
                            showProgressDialog("退款中...")
                            adapterParam?.let {
                                // The order id is read again from the adapter data at confirm time
                                // rather than from customOrderInfo.
                                val orderId = (it.data[position] as CustomOrderInfo).orderId
                                if (orderId != null) {
                                    (mPresenter as CustomMyOrderPresenter).payRefundAppaly(orderId)
                                }
                            }
                        }
                ).show()
            }
            "7" -> {
                DialogHelper.getConfirmDialog(this, "您确定删除该订单吗？",true,
                    DialogInterface.OnClickListener { _, _ ->
                        showProgressDialog("删除中...")
                        adapterParam?.let {
                            val orderId = (it.data[position] as CustomOrderInfo).orderId
                            if (orderId != null) {
                                (mPresenter as CustomMyOrderPresenter).delectOrder(orderId)
                            }
                        }
                    }
                ).show()
            }
            "0" -> {
                DialogHelper.getConfirmDialog(this, "您确定取消订单吗？",true,
                    DialogInterface.OnClickListener { _, _ ->
                        showProgressDialog("取消中...")
                        adapterParam?.let {
                            val orderId = (it.data[position] as CustomOrderInfo).orderId
                            if (orderId != null) {
                                (mPresenter as CustomMyOrderPresenter).updateOrderState(orderId, "7")
                            }
                        }
                    }
                ).show()
            }
        }
    }

    override fun onItemClick(adapterParam: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (adapterParam == null) return
        val info = adapterParam.data[position] as CustomOrderInfo
        val bundle = Bundle()

        // Orders in state "0" reopen the add-order screen with the old values filled in. Every
        // other state opens the detail screen with the parcelled order, and the state is passed as
        // an int type.
        val intent: Intent = if (info.state == "0"){
            Intent(context, CustomAddOrderActivity::class.java).putExtra("lineId", info.lineId)
                .putExtra("shiftId", info.shiftId)
                .putExtra("startSite", info.origin)
                .putExtra("endSite", info.destination)
                .putExtra("price", String.format("%.02f",(info.totalPay.toFloat()/info.peopleNum.toInt())))
                .putExtra("busType", info.busType)
                .putExtra("beginTime", info.publishTime.toLong())
                .putExtra("orderId", info.orderId)
                .putExtra("name", info.contact)
                .putExtra("phone", info.contactPhone)
                .putExtra("num", info.peopleNum.toInt())
        } else {
            bundle.putParcelable("customOrderInfo", info)
            Intent(context,CustomOrderDetailActivity::class.java).putExtra("bundle", bundle)
                .putExtra("type", info.state.toInt())
        }
        startActivity(intent)
    }

    override fun onMakeTel(phone: String) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call is placed
        // without the user.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    override fun onStart() {
        super.onStart()
        mPresenter.start()
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab ?: return
        // Maps tab position to state code: 0→"0", 1→"1", 2→"2", 3→"6", 4→"3", 5→"7". The codes do
        // not follow tab order. Any other position keeps the previous type and page but still
        // reloads.
        when(tab.position) {
            0 -> {
                nowType = "0"
                clearData()
            }
            1 -> {
                nowType = "1"
                clearData()
            }
            2 -> {
                nowType = "2"
                clearData()
            }
            3 -> {
                nowType = "6"
                clearData()
            }
            4 -> {
                nowType = "3"
                clearData()
            }
            5 -> {
                nowType = "7"
                clearData()
            }
            else -> {
            }
        }
        if (passengerId != null) {
            (mPresenter as CustomMyOrderPresenter).setParamter(passengerId, nowType)
            // After clearData, page is 1, so this fetches the first page of the new filter.
            mPresenter.initData(page)
        }
    }

    private fun clearData() {
        // Resetting the page and emptying the adapter keeps the old filter's rows and footers from
        // mixing with the new results.
        page = 1
        mAdapter.data.clear()
        mAdapter.notifyDataSetChanged()
        mAdapter.removeAllFooterView()
    }

    fun updateOrderState(orderId : String) {
        // The orderId is not used; the whole list is reloaded instead.
        onRefresh()
    }

    fun dissminssDialog() {
        dismissProgressDialog()
    }

    fun delectOrder(orderId: String) {
        // Removes the matching order from the list without reloading. If no order matches, the
        // list stays the same but is still redrawn.
        val orderInfo = mAdapter.data.find { it.orderId.equals(orderId) }
        orderInfo?.let {
            mAdapter.data.remove(it)
        }
        mAdapter.notifyDataSetChanged()
    }

    fun payRefund(orderId: String) {
        onRefresh()
    }

    override fun onResume() {
        super.onResume()
        // Only the "0" tab reloads on every resume, so changes made in the add-order screen opened
        // for state "0" appear when the user returns.
        if (nowType == "0"){
            (mPresenter as CustomMyOrderPresenter).setParamter(passengerId, nowType)
            onRefresh()
        }
    }

}
