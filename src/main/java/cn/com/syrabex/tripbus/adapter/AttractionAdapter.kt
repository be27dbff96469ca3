/*
 * Fills one row per InfoData with an image loaded through GlideUtil, a title and an HTML outline;
 * convert only delegates to bindInfo.
 */
package cn.com.syrabex.tripbus.adapter

import android.text.Html
import android.widget.ImageView

import cn.com.syrabex.common.utils.GlideUtil
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.bean.InfoData

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class AttractionAdapter(layoutResId: Int) : BaseQuickAdapter<InfoData, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: InfoData) {
        bindInfo(holder, item)
    }

    protected fun bindInfo(helper: BaseViewHolder, item: InfoData) {
        val view = helper.getView<ImageView>(R.id.item_image)
        // The image URL is IMAGE_SUFFIX plus imgPath, so a path a/b.jpg lands right after
        // imagePath=. The app context is used here, not the row's context.
        GlideUtil.loadImageView(App.getContext(), Constants.IMAGE_SUFFIX + item.imgPath, view, R.mipmap.icon_error_image)
        helper.setText(R.id.item_title, item.infoTitle)
        // infoOutline is parsed as HTML, so its tags render as styling instead of showing as
        // literal text.
        helper.setText(R.id.item_content, Html.fromHtml(item.infoOutline))
    }
}
