package cn.com.syrabex.tripbus.ui.trip

import cn.com.syrabex.tripbus.bean.NextSite

// Orders bus arrivals by time, descending
class LineDetailNewActivityGetDataSpecialInlinedSortByDescendingClosure1x1<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        return compareValues((second as NextSite).time, (first as NextSite).time)
    }
}
