/*
 * Spaces grid cells by reserving size pixels to the right of and below each item and filling those
 * strips with a color. Instances come only from the Builder, whose color and size default to 0
 * when not set.
 */
package cn.com.syrabex.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/** 网格列表的间隔，右侧与下方留出 size 并填充颜色 */
class GridItemDecoration private constructor(color: Int, private val size: Int) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, size, size)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val left = child.left.toFloat()
            val top = child.top.toFloat()
            val right = child.right.toFloat()
            val bottom = child.bottom.toFloat()
            // The right strip runs size past the bottom, so the corner where the right and bottom
            // strips meet is also painted.
            c.drawRect(right, top, right + size, bottom + size, paint)
            c.drawRect(left, bottom, right, bottom + size, paint)
        }
    }

    class Builder(private val context: Context) {
        private var color = 0
        private var size = 0

        /**
         * Takes a color resource id and resolves it at once with the builder's context.
         */
        fun color(@ColorRes color: Int) = apply { this.color = ContextCompat.getColor(context, color) }

        fun size(size: Int) = apply { this.size = size }

        fun build() = GridItemDecoration(color, size)
    }
}
