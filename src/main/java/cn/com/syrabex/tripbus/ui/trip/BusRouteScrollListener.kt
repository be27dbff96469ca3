package cn.com.syrabex.tripbus.ui.trip

import com.yinglan.scrolllayout.ScrollLayout

/**
 * 对上拉菜单栏状态的监听
 */
internal class BusRouteScrollListener : ScrollLayout.OnScrollChangedListener {
    override fun onChildScroll(top: Int) {}
    override fun onScrollProgressChanged(currentProgress: Float) {}
    override fun onScrollFinished(currentStatus: ScrollLayout.Status) {}
}
