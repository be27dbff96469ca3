/*
 * Converts points between the search-service type LatLonPoint and the map type LatLng, and
 * measures straight-line distances through the map SDK.
 */
package cn.com.syrabex.tripbus.map

import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.LatLonPoint

/**
 * 地图坐标转换与距离计算
 */
object AMapUtil {

    /**
     * A null point becomes (0.0, 0.0) instead of throwing.
     */
    @JvmStatic
    fun convertToLatLng(latLonPoint: LatLonPoint?): LatLng =
            LatLng(latLonPoint?.latitude ?: 0.0, latLonPoint?.longitude ?: 0.0)

    @JvmStatic
    fun convertToLatLonPoint(latLng: LatLng): LatLonPoint = LatLonPoint(latLng.latitude, latLng.longitude)

    @JvmStatic
    fun convertArrList(shapes: List<LatLonPoint>): ArrayList<LatLng> {
        val lineShapes = ArrayList<LatLng>()
        // Keeps the input order, so polylines keep their direction.
        shapes.forEach { lineShapes.add(convertToLatLng(it)) }
        return lineShapes
    }

    /** 两点间直线距离（米） */
    @JvmStatic
    fun getDistance(start: LatLng, end: LatLng): Float = AMapUtils.calculateLineDistance(start, end)

    /** 两点间直线距离（整米） */
    @JvmStatic
    fun getDistance(start: LatLonPoint, end: LatLonPoint): Int = getDistance(convertToLatLng(start), convertToLatLng(end)).toInt()
}
