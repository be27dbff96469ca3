package cn.com.syrabex.tripbus.ui.trip

import cn.com.syrabex.tripbus.bean.NextSite

// Orders bus arrivals by time, descending
class NextSiteTimeDescendingComparator : Comparator<NextSite> {
    override fun compare(first: NextSite, second: NextSite): Int {
        // The arguments are swapped for descending order, so null times sort last.
        return compareValues(second.time, first.time)
    }
}
