/*
 * Pairs a display title with an AMap 2D map coordinate; both can be reassigned.
 */
package cn.com.syrabex.tripbus.bean

import com.amap.api.maps2d.model.LatLng

data class SavePoint(var title:String,var latLng: LatLng)
