/*
 * Renders a PlanLine as one HTML string of its line names joined by arrows: formatLines builds the
 * markup and bindPlanLine parses it with Html.fromHtml into the row's text.
 */
package cn.com.syrabex.tripbus.adapter

import android.text.Html

import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.bean.Line
import cn.com.syrabex.tripbus.bean.PlanLine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class BusPlanAdapter(layoutResId: Int) : BaseQuickAdapter<PlanLine, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: PlanLine) {
        bindPlanLine(holder, item)
    }

    /**
     * Each name is wrapped in bold blue markup and followed by &nbsp→&nbsp, then the string is cut
     * at the last arrow, so names A and B give A&nbsp→&nbspB&nbsp with the trailing &nbsp kept. An
     * empty list returns "" early, so lastIndexOf always finds an arrow.
     */
    private fun formatLines(lines: List<Line>): String {
        if (lines.isEmpty()) {
            return ""
        }
        val builder = StringBuilder()
        for (line in lines) {
            builder.append("<strong><font color=\"#4287FF\">${line.line_name}</font></strong>")
            builder.append("&nbsp")
            builder.append("→")
            builder.append("&nbsp")
        }
        var s = builder.toString()
        // drop the trailing arrow
        if (s.length > 1) {
            val i = s.lastIndexOf("→")
            s = s.substring(0, i)
        }
        return s
    }

    protected fun bindPlanLine(helper: BaseViewHolder, item: PlanLine) {
        helper.setText(R.id.item_text, Html.fromHtml(formatLines(item.lines)))
    }
}
