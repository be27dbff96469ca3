/*
 * Holds a line's id, name, begin and end times for each direction, and its sites.
 */
package cn.com.syrabex.tripbus.bean

import java.util.ArrayList

/**
 * Generated equals compares the sites lists element by element.
 */
data class LineData(var line_id:String,
                    var line_name:String,
                    var up_begin_time:String,
                    var up_edn_time:String,
                    var down_begin_time:String,
                    var down_edn_time:String,
                    var sites:ArrayList<SiteData>)
