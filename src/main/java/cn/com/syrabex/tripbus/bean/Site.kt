/*
 * Describes a stop on a line, with every value, including distance and coordinates, kept as a
 * String.
 */
package cn.com.syrabex.tripbus.bean

data class Site(var site_id:String,
                var site_name:String,
                var site_lon:String,
                var site_lat:String,
                var distance:String,
                var line_id:String,
                var line_name:String,
                var upordown:String)
