/*
 * Shows Dictionary entries as an icon with dictName as the title. An entry without imgUrl gets a
 * bundled icon picked by row position. Any other entry loads imgUrl appended to a fixed base
 * address through GlideUtil, and the same position-picked icon is passed along with it.
 */
package cn.com.syrabex.tripbus.adapter

import android.widget.ImageView
import cn.com.syrabex.common.utils.GlideUtil
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.bean.Dictionary
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Description: SelectModel的BaseQuickAdapter
 */
class SelectModelAdapter(layoutResId: Int) :
    BaseQuickAdapter<Dictionary, BaseViewHolder>(layoutResId) {

    /**
     * Four bundled icons that are cycled by row position.
     */
    private val ids = intArrayOf(
        R.mipmap.icon_a,
        R.mipmap.icon_b,
        R.mipmap.icon_c,
        R.mipmap.icon_d
    )

    override fun convert(helper: BaseViewHolder, item: Dictionary) {
        bindModelItem(helper, item)
    }

    /**
     * 设置子布局的文本信息
     */
    protected fun bindModelItem(helper: BaseViewHolder, item: Dictionary) {
        val viewById = helper.getView<ImageView>(R.id.item_image)
        if (item.imgUrl.isNullOrEmpty()) {
            // layoutPosition modulo 4 picks the icon, so position 5 uses index 1. Header rows are
            // counted in that position.
            helper.setImageResource(R.id.item_image, ids[helper.layoutPosition % ids.size])
        } else {
            // The base address is simply concatenated with imgUrl, so imgUrl must be a relative
            // path.
            GlideUtil.loadImageView(
                viewById.context,
                "https://bus-api.example/GGCX/" + item.imgUrl,
                viewById,
                ids[helper.layoutPosition % ids.size]
            )
        }
        helper.setText(R.id.item_title, item.dictName)

    }

}
