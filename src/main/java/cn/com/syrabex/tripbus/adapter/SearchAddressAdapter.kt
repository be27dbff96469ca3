/*
 * Shows map search results with an optional check box on one chosen row, and highlights the query
 * text inside each title. setList loads a new result set with its query, checks the first row and
 * scrolls to the top. setSelectPosition moves the check and redraws every row. setShow decides
 * whether binding touches the check box at all.
 */
package cn.com.syrabex.tripbus.adapter

import android.text.Html
import android.text.TextUtils
import android.widget.CheckBox
import cn.com.syrabex.tripbus.R
import com.amap.api.services.core.PoiItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Description: PoiItem地址的BaseQuickAdapter
 */
class SearchAddressAdapter(layoutResId: Int) :
    BaseQuickAdapter<PoiItem, BaseViewHolder>(layoutResId) {

    /**
     * When false, binding never reads or changes the check box.
     */
    private var isShow = true

    /**
     * Data index of the checked row; it is -1 until setList sets it to 0.
     */
    private var mSelectPosition = -1

    /**
     * Query to highlight; an empty value shows titles plain.
     */
    private var mInput = ""

    override fun convert(helper: BaseViewHolder, item: PoiItem) {
        bindSearchAddressItem(helper, item)
    }

    protected fun bindSearchAddressItem(helper: BaseViewHolder, item: PoiItem) {
        // Subtracting the header count turns the layout position into a data index that can be
        // compared with mSelectPosition.
        val index = helper.layoutPosition - headerLayoutCount
        if (isShow) {
            val checkBox = helper.getView<CheckBox>(R.id.checkBox)
            checkBox.isChecked = index == mSelectPosition
        }
        val title = item.title
        if (!TextUtils.isEmpty(mInput)) {
            try {
                var text: CharSequence? = title
                // Only the first match is coloured. For example, title "ABCB" with input "B" gives
                // prefix "A", coloured "B" and suffix "CB".
                if (title != null && title.contains(mInput)) {
                    val startIndex = title.indexOf(mInput)
                    val length = mInput.length
                    val titlePrefix = title.substring(0, startIndex)
                    val titleColor = title.substring(startIndex, startIndex + length)
                    val titleSuffix =
                        title.substring(startIndex + length, title.length)
                    text = Html.fromHtml(
                        "$titlePrefix<font color=#19ad19>$titleColor</font>$titleSuffix"
                    )
                }
                helper.setText(R.id.tv_title, text)
            } catch (e: Exception) {
                e.printStackTrace()
                // If building the highlighted text fails, the row falls back to the plain title.
                helper.setText(R.id.tv_title, item.title)
            }
        } else {
            helper.setText(R.id.tv_title, item.title)
        }
        // Joins provinceName, cityName, adName and snippet with no separators.
        val string = "${item.provinceName}${item.cityName}${item.adName}${item.snippet}"
        helper.setText(R.id.tv_message, string)
    }

    fun setList(list: List<PoiItem>, input: String) {
        mSelectPosition = 0
        mInput = input
        setNewData(list)
        // This needs the adapter to be attached to a RecyclerView already.
        recyclerView.smoothScrollToPosition(0)
    }

    fun setSelectPosition(position: Int) {
        mSelectPosition = position
        notifyDataSetChanged()
    }

    fun setShow(show: Boolean) {
        isShow = show
    }
}
