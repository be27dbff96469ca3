package cn.com.syrabex.tripbus.bean

import java.util.ArrayList

// 线路方案
data class PlanLine(
        var sites: ArrayList<ArrayList<PlanSite>>,
        var lines: ArrayList<Line>,
        var walk: String)
