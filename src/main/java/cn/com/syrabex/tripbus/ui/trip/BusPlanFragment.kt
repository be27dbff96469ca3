/*
 * Shows a list of bus route plans between a start point and an end point. The points arrive as
 * fragment arguments from newInstance and are read in initView. initView sets up the RecyclerView
 * and adapter, and it asks for plans only when an end point is present. lazyLoad sends the
 * coordinates to HiApi's linePlan call, keeps the raw JSON reply in mData and parses it into
 * PlanLine rows. A row click passes that JSON and the clicked position to BusRouteActivity.
 * setNewPoint replaces the points and asks for plans again. isCurrentVisible follows hide, pause
 * and resume, and decides whether the progress dialog is shown.
 */
package cn.com.syrabex.tripbus.ui.trip

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.common.widget.DividerDecoration
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.BusPlanAdapter
import cn.com.syrabex.tripbus.base.BaseFragment
import cn.com.syrabex.tripbus.bean.PlanLine
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.http.HiApi

import com.amap.api.services.core.LatLonPoint
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import retrofit2.Call

class BusPlanFragment : BaseFragment(), BaseQuickAdapter.OnItemClickListener {

    /**
     * 适配器
     */
    private lateinit var mAdapter: BaseQuickAdapter<PlanLine, BaseViewHolder>

    /**
     * Set in initView from the arguments, and it must be set before lazyLoad reads it.
     */
    private lateinit var mStartPoint: LatLonPoint
    private var mStartTitle: String = ""

    /**
     * Stays null when the fragment was created without an end point, and in that case no plan is
     * requested until setNewPoint runs.
     */
    private var mEndPoint: LatLonPoint? = null
    private var mEndTitle: String? = ""

    /**
     * 当前页面是否对用户可见
     */
    private var isCurrentVisible = true
    /**
     * 返回的数据
     */
    private var mData: String = ""

    companion object {

        fun newInstance(
            startPoint: LatLonPoint,
            startTitle: String = "我的位置"
        ): BusPlanFragment {
            val mFragment = BusPlanFragment()
            val bundle = Bundle()
            bundle.putParcelable("startPoint", startPoint)
            bundle.putString("startTitle", startTitle)
            mFragment.arguments = bundle
            return mFragment
        }

        /**
         * startTitle has a default value but comes before parameters that have none, so a caller
         * who wants to skip it must pass endPoint and endTitle as named arguments.
         */
        fun newInstance(
            startPoint: LatLonPoint,
            startTitle: String = "我的位置",
            endPoint: LatLonPoint,
            endTitle: String?,
        ): BusPlanFragment {
            val mFragment = BusPlanFragment()
            val bundle = Bundle()
            bundle.putParcelable("startPoint", startPoint)
            bundle.putString("startTitle", startTitle)
            bundle.putParcelable("endPoint", endPoint)
            bundle.putString("endTitle", endTitle)
            mFragment.arguments = bundle
            return mFragment
        }
    }

    /** --------------------------------- View --------------------------------- **/
    override fun getLayoutId(): Int = R.layout.fragment_bus_plan

    override fun initView() {

        arguments?.let {
            mStartPoint = it.getParcelable<LatLonPoint>("startPoint") as LatLonPoint
            // The !! holds because both newInstance overloads always store startTitle.
            mStartTitle = it.getString("startTitle")!!

            // When the endPoint key is missing this gives null, which skips the first request.
            mEndPoint = it.getParcelable<LatLonPoint?>("endPoint")
            mEndTitle = it.getString("endTitle")

        }

        requireView().findViewById<RecyclerView>(R.id.baseRecycler)
            .layoutManager = LinearLayoutManager(hostContext, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.baseRecycler).addItemDecoration(
            DividerDecoration(
                OutdatedUtils.getColor(hostContext, R.color.background),
                1
            )
        )
        mAdapter = BusPlanAdapter(R.layout.item_bus_plan)
        mAdapter.setOnItemClickListener(this)
        mAdapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.baseRecycler))
        // Loads only when an end point exists; otherwise the list stays empty until setNewPoint
        // supplies both points.
        mEndPoint?.let { lazyLoad() }
    }

    override fun lazyLoad() {
        // The dialog is shown only while the fragment is visible, but both callbacks dismiss it in
        // every case.
        if (isCurrentVisible)
            showProgressDialog("正在规划...")
        val params: MutableMap<String, String> = HashMap()
        params["lon"] = mStartPoint.longitude.toString()
        params["lat"] = mStartPoint.latitude.toString()
        params["destinationLon"] = mEndPoint?.longitude.toString()
        params["destinationLat"] = mEndPoint?.latitude.toString()
        params["first"] = "0"
        HiApi.instance.getApiService().linePlan(params)
            .enqueue(object : HICallback() {
                override fun onError(call: Call<String?>?, code: Int, msg: String?) {
                    dismissProgressDialog()
                    // The toast appears whenever msg is non-null, whatever its text; the empty
                    // view is set in every case.
                    msg?.let {
                        showToast("暂无公交线路！")
                    }
                    setEmptyView()
                }

                override fun onSuccess(call: Call<String?>?, data: String) {
                    // mData is stored before parsing, so onItemClick can hand on whatever reply
                    // arrived last.
                    mData = data
                    JsonUtils.parseList(mData, PlanLine::class.java).apply {
                        // setNewData replaces the previous rows, so plans from an earlier request
                        // do not remain after a new one.
                        mAdapter.setNewData(this)
                        if (isNullOrEmpty()) {
                            setEmptyView()
                            showToast("暂无公交线路！")
                        }
                    }
                    dismissProgressDialog()
                }
            })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding the fragment makes later requests skip the progress dialog until it is shown
        // again.
        isCurrentVisible = !hidden
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (mData.isNotEmpty()) {
            val intent = Intent(hostContext, BusRouteActivity::class.java)
            // Sends the whole reply and the clicked index rather than a single parsed item, along
            // with both points and titles.
            startActivity(
                intent.putExtra("startPoint", mStartPoint)
                    .putExtra("startTitle", mStartTitle)
                    .putExtra("endPoint", mEndPoint)
                    .putExtra("endTitle", mEndTitle)
                    .putExtra("data", mData)
                    .putExtra("position", position)
            )
        } else {
            // Reached when no successful reply has been stored yet.
            CustomToast.error(hostContext, "亲，数据出现错误！")
        }
    }

    override fun onPause() {
        super.onPause()
        isCurrentVisible = false
    }

    override fun onResume() {
        super.onResume()
        isCurrentVisible = true
    }

    /**
     * 设置空数据视图
     */
    fun setEmptyView() {
        mAdapter.setEmptyView(R.layout.layout_empty_view)
    }

    /**
     * 设置新的起点与终点，并重新规划线路
     */
    fun setNewPoint(
        startPoint: LatLonPoint,
        startTitle: String,
        endPoint: LatLonPoint,
        endTitle: String?,
    ) {
        // All four fields are assigned before lazyLoad, because lazyLoad reads its coordinates
        // from these fields.
        mStartPoint = startPoint
        mStartTitle = startTitle
        mEndPoint = endPoint
        mEndTitle = endTitle
        lazyLoad()
    }
}
