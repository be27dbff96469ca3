/*
 * Turns each site's string coordinates into a LatLng and compares their AMapUtil distances from
 * the fixed location, so ascending sorts put the nearest site first and equal distances compare as
 * 0.
 */
package cn.com.syrabex.tripbus.ui.trip

import cn.com.syrabex.tripbus.bean.SiteData
import cn.com.syrabex.tripbus.map.AMapUtil

import com.amap.api.maps2d.model.LatLng

// Orders sites by their distance from the given location
internal class SiteDistanceComparator(private val location: LatLng) : Comparator<SiteData> {
    override fun compare(data1: SiteData, data2: SiteData): Int {
        val lng = LatLng(data1.site_lat.toDouble(), data1.site_lon.toDouble())
        val lng1 = LatLng(data2.site_lat.toDouble(), data2.site_lon.toDouble())
        return AMapUtil.getDistance(location, lng).compareTo(AMapUtil.getDistance(location, lng1))
    }
}
