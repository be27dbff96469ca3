package cn.com.syrabex.tripbus.ui.trip

import cn.com.syrabex.tripbus.bean.NextSite

// Orders bus arrivals by site order, ascending
class LineDetailNewActivityGetDataOnSuccessInlinedSortByClosure1x1<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        return compareValues((first as NextSite).site_order, (second as NextSite).site_order)
    }
}
