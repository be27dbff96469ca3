package cn.com.syrabex.tripbus.ui.trip

import cn.com.syrabex.tripbus.bean.NextSite

// Orders bus arrivals by site order, ascending
class NextSiteOrderComparator : Comparator<NextSite> {
    override fun compare(first: NextSite, second: NextSite): Int {
        // compareValues sorts a null site_order before any non-null value.
        return compareValues(first.site_order, second.site_order)
    }
}
