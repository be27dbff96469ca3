/*
 * Holds one grid entry's label and drawable resource id, both mutable.
 */
package cn.com.syrabex.tripbus.widget.scrollgrid.interf

/**
 * 首页分类入口：名称和图标
 */
class ClassifyBean {
    var name: String = ""
    var imageRes: Int = 0
}
