/*
 * Shows the stops of a bus line as a vertical timeline. Each row shows a numbered stop name and a
 * collect icon taken from the list passed to setLineInfo. Stops at or before the current position
 * also show any buses reported there in the list given to setBusList. setBusList and
 * setCurrentPosition store their value and rebind every row, while setLineInfo only stores its
 * list. Taps on the collect icon go to the listener registered through setOnCollectChangeListener.
 */
package cn.com.syrabex.tripbus.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import cn.com.syrabex.common.utils.DensityUtils
import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.bean.CollectSite
import cn.com.syrabex.tripbus.bean.NextSite
import cn.com.syrabex.tripbus.bean.SiteData

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class LineDetailNewAdapter(layoutResId: Int) : BaseQuickAdapter<SiteData, BaseViewHolder>(layoutResId) {
    interface OnCollectChangeListener {
        fun onCollectChange(item: SiteData)
    }

    /**
     * Collected stops, matched to rows by siteId in isCollect. When this is null or empty, no row
     * shows as collected.
     */
    private var mCollectSites: ArrayList<CollectSite>? = null
    private var mOnCollectChangeListener: OnCollectChangeListener? = null

    /**
     * Buses reported for the line, matched to rows by site_id. Several entries with the same
     * site_id are counted into the X badge.
     */
    private var mSelected: List<NextSite>? = null
    /**
     * Index of the current stop among the data rows. It stays at -1 until set, which hides bus
     * details on every row, because every row index is larger.
     */
    private var mPosition = -1

    /**
     * Turns a millisecond string into a coarse wait label, keeping only the part before any
     * decimal point. For example, "150000.5" gives 150000 and then "2分钟", and "7200000" gives
     * "2小时". Blank input, and any value under one minute, returns "即将到站". A non-numeric value
     * makes toLong throw.
     */
    private fun formatTime(time: String): String {
        if (time.isNullOrBlank()) return "即将到站"
        val temp = if (time.contains(".")) time.substring(0, time.indexOf(".")) else time
        val millis = temp.toLong()
        var res = "即将到站"
        if (millis < 60 * 1000) {
            // 不足一分钟时保持默认文字
        } else if (millis < 60 * 60 * 1000) {
            res = String.format("%d分钟", millis / (60 * 1000))
        } else if (millis < 24 * 60 * 60 * 1000) {
            res = String.format("%d小时", millis / (60 * 60 * 1000))
        } else if (millis < 30 * 24 * 60 * 60 * 1000L) {
            res = String.format("%d周", millis / (7 * 24 * 60 * 60 * 1000))
        } else if (millis < 365 * 24 * 60 * 60 * 1000L) {
            res = String.format("%d月", millis / (30 * 24 * 60 * 60 * 1000L))
        } else {
            res = String.format("%d年", millis / (365 * 24 * 60 * 60 * 1000L))
        }
        return res
    }

    fun setBusList(selected: List<NextSite>) {
        mSelected = selected
        notifyDataSetChanged()
    }

    fun setCurrentPosition(position: Int) {
        mPosition = position
        notifyDataSetChanged()
    }

    /**
     * Only stores the list. The icons change the next time rows are bound, for example after
     * setBusList or setCurrentPosition.
     */
    fun setLineInfo(collectSites: ArrayList<CollectSite>) {
        mCollectSites = collectSites
    }

    override fun convert(helper: BaseViewHolder, item: SiteData) {
        val lineTop = helper.getView<View>(R.id.item_line_top)
        val lineBottom = helper.getView<View>(R.id.item_line_bottom)
        val siteName = helper.getView<TextView>(R.id.item_site_name)
        val time = helper.getView<TextView>(R.id.item_time)
        val collect = helper.getView<ImageView>(R.id.item_line_site)
        val count = helper.getView<AppCompatTextView>(R.id.item_num)

        val position = helper.layoutPosition - headerLayoutCount
        // The first stop hides the connector above it and the last stop hides the connector below
        // it, so the timeline starts and ends at the end stops.
        if (position == 0) {
            lineTop.visibility = View.INVISIBLE
            lineBottom.visibility = View.VISIBLE
        } else {
            val last = mData.size - 1
            lineTop.visibility = View.VISIBLE
            if (position == last) {
                lineBottom.visibility = View.INVISIBLE
            } else {
                lineBottom.visibility = View.VISIBLE
            }
        }

        // Numbering is 1-based, so index 2 shows "3  -  " before the name. The current stop's name
        // uses the primary color.
        siteName.text = String.format("%s  -  %s", (position + 1).toString(), item.site_name)
        val siteNameColor = if (mPosition == position) R.color.colorPrimary else R.color.base_text
        siteName.setTextColor(OutdatedUtils.getColor(mContext, siteNameColor))

        collect.setImageResource(if (isCollect(item.site_id)) R.drawable.icon_line_collected else R.drawable.icon_line_site)
        // The listener is read at tap time. If none is set, the tap does nothing.
        collect.setOnClickListener { if (mOnCollectChangeListener != null) mOnCollectChangeListener!!.onCollectChange(item) }

        // Header rows, and stops after the current position, never show bus details.
        if (position < 0 || mPosition < position) {
            helper.setVisible(R.id.item_bus, false)
            time.visibility = View.INVISIBLE

            helper.setVisible(R.id.item_about, false)
            helper.setVisible(R.id.item_after, false)
            count.visibility = View.GONE
        } else if (mSelected == null || mSelected!!.find { it.site_id == item.site_id } == null) {
            helper.setVisible(R.id.item_bus, false)
            time.visibility = View.INVISIBLE
            count.visibility = View.GONE

            helper.setVisible(R.id.item_about, false)
            helper.setVisible(R.id.item_after, false)
        } else {
            val timestamp = mSelected!!.find { it.site_id == item.site_id }?.time!!
            val res = formatTime(timestamp)
            if (TextUtils.isEmpty(res)) {
                helper.setVisible(R.id.item_bus, false)
                time.visibility = View.INVISIBLE

                helper.setVisible(R.id.item_about, false)
                helper.setVisible(R.id.item_after, false)
                val params = time.layoutParams as ConstraintLayout.LayoutParams
                params.rightMargin = DensityUtils.dp2px(mContext, 0F)
                time.layoutParams = params
                count.visibility = View.GONE
            } else {
                // A real wait label on a later stop shows the about and after labels, with no
                // right margin on the time. Otherwise those labels are hidden and the time gets a
                // 10dp right margin. Both branches count every bus at this stop.
                val insList = if (!res.contains("即将到站") && position != 0) {
                    helper.setVisible(R.id.item_about, true)
                    helper.setVisible(R.id.item_after, true)
                    val params = time.layoutParams as ConstraintLayout.LayoutParams
                    params.rightMargin = DensityUtils.dp2px(mContext, 0F)
                    time.layoutParams = params
                    mSelected!!.filter { it.site_id == item.site_id }
                } else {
                    val params = time.layoutParams as ConstraintLayout.LayoutParams
                    params.rightMargin = DensityUtils.dp2px(mContext, 10F)
                    time.layoutParams = params
                    helper.setGone(R.id.item_about, false)
                    helper.setGone(R.id.item_after, false)
                    mSelected!!.filter { it.site_id == item.site_id }
                }

                // The badge appears only for two or more buses; for example, three entries show
                // "X3".
                val msg = if (insList.size > 1) "X${insList.size}" else ""
                if (msg.isEmpty()) {
                    count.visibility = View.GONE
                } else {
                    count.visibility = View.VISIBLE
                    count.text = msg
                }
                time.visibility = View.VISIBLE
                helper.setVisible(R.id.item_bus, true)
                // The first stop always reads "即将发车" in place of the computed wait.
                if (position == 0) time.text = "即将发车" else time.text = res
            }
        }
    }

    /**
     * Linear scan comparing siteId, returning false when the list is null or empty.
     */
    private fun isCollect(siteId: String): Boolean {
        if (mCollectSites == null || mCollectSites!!.isEmpty()) {
            return false
        }
        for (site in mCollectSites!!) {
            if (site.siteId == siteId) {
                return true
            }
        }
        return false
    }

    fun setOnCollectChangeListener(listener: OnCollectChangeListener) {
        mOnCollectChangeListener = listener
    }
}
