/*
 * Lists one passenger's orders in a single state, with paging and buttons to cancel or delete.
 * newInstance stores the uid and state in the arguments, and initView reads them back and wires
 * the adapter and click handlers. initView then creates MyOrderPresenter, which registers itself
 * through setPresenter and sets the refresh and load-more listeners, and onRefresh starts loading.
 * The presenter delivers each page to initData, which replaces or appends the list. A handle click
 * goes through deleteOrder, which reloads the list on success.
 */
package cn.com.syrabex.tripbus.ui.center.order

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.MyOrderAdapter
import cn.com.syrabex.tripbus.base.BaseListContract
import cn.com.syrabex.tripbus.base.BaseListFragment
import cn.com.syrabex.tripbus.bean.Order
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.http.HiApi
import cn.com.syrabex.tripbus.ui.rent.RentCarActivity
import retrofit2.Call

class MyOrderFragment : BaseListFragment<Order>() {

    private lateinit var uid: String

    companion object {
        fun newInstance(uid: String, state: Int): MyOrderFragment {

            val fragment = MyOrderFragment()
            val bundle = Bundle()
            // These keys must match the ones initView reads back.
            bundle.putString("extra_id", uid)
            bundle.putInt("nick_name", state)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView() {
        super.initView()
        var state = 0
        if (arguments != null) {
            // Without arguments, uid stays uninitialized and state falls back to 0, so the
            // fragment depends on being built through newInstance.
            uid = arguments!!.getString("extra_id", "")
            state = arguments!!.getInt("nick_name", 0)
        }
        baseRecycler.layoutManager = LinearLayoutManager(hostContext, LinearLayoutManager.VERTICAL, false)
        adapter = MyOrderAdapter(R.layout.item_my_order)
        adapter.setOnItemClickListener { _, _, position ->
            run {
                val item = adapter.getItem(position) as Order
                // Tapping a row opens RentCarActivity for that order, with isLook set to 1.
                val intent = Intent(hostContext, RentCarActivity::class.java).putExtra("isLook", 1).putExtra("orderId", item.orderId)
                startActivity(intent)
            }
        }
        (adapter as MyOrderAdapter).setOnHandleClickListener(object : MyOrderAdapter.OnHandleClickListener {
            override fun onHandleClick(item: Order) {
                // Only orders in state "0" or "2" react to the handle button, and any other state
                // does nothing.
                val orderId = item.orderId
                // 2 cancels the order, 4 deletes it
                when (item.state) {
                    "0" ->
                        deleteOrder(orderId,2)
                    "2" ->
                        deleteOrder(orderId,4)
                }
            }
        })
        adapter.bindToRecyclerView(baseRecycler)
        // The constructor calls setPresenter on this fragment, so mPresenter is assigned by this
        // line, before onRefresh runs.
        MyOrderPresenter(this, uid, state)
        onRefresh()
    }

    private fun deleteOrder(orderId: String, isDelete: Int) {
        val msg = resources.getString(R.string.uploading)
        showProgressDialog(msg)
        val apiService = HiApi.instance.apiService
        // The same endpoint serves both actions, and isDelete is passed through unchanged.
        apiService.deleteOrder(uid, orderId, isDelete)
                .enqueue(object : HICallback() {
                    override fun onError(call: Call<String>, code: Int, msg: String?) {
                        dismissProgressDialog()
                        msg?.let { CustomToast.error(hostContext, it) }
                    }

                    override fun onSuccess(call: Call<String>, data: String?) {
                        // The toast text is chosen by the code: 2 gives the cancel message, and
                        // anything else gives the delete message.
                        showToast(if (isDelete == 2) "取消成功！" else "删除成功！")
                        onRefresh()
                        dismissProgressDialog()
                    }
                })
    }

    override fun initData(items: List<Order>) {
        // A short page means there are no more pages. For example, with a PAGE_SIZE of 10, a page
        // of 7 items ends load-more.
        if (items.isEmpty() || items.size < Constants.PAGE_SIZE) adapter.loadMoreEnd()
        // The first page replaces the current data, and later pages are appended.
        if (page == 1) {
            if (items.isEmpty()) setEmptyView()
            adapter.setNewData(items)
        } else {
            adapter.addData(items)
        }
    }

    override fun onStart() {
        super.onStart()
        // MyOrderPresenter.start() is empty, so loading is driven by onRefresh and load-more.
        mPresenter.start()
    }

    override fun setPresenter(presenter: BaseListContract.Presenter<Order>) {
        mPresenter = presenter
    }
}
