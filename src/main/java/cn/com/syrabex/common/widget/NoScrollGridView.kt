/*
 * Measures the grid at its full content height, so that a scrolling parent does the scrolling
 * instead of the grid.
 */
package cn.com.syrabex.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/** 不滚动、按内容撑开高度的 GridView */
class NoScrollGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        GridView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Int.MAX_VALUE shr 2 is the largest size that fits a MeasureSpec's size field, and
        // AT_MOST lets every row be measured.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
