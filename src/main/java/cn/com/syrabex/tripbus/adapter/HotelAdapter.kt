/*
 * Binds info rows with a remote cover image, a title, and an outline whose HTML is rendered as
 * styled text. A marker is shown only on the first two data rows.
 */
package cn.com.syrabex.tripbus.adapter

import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.com.syrabex.common.utils.GlideUtil
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.bean.InfoData

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class HotelAdapter(layoutResId: Int) : BaseQuickAdapter<InfoData, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: InfoData) {
        val cover = helper.getView<ImageView>(R.id.item_image)
        // The cover URL is a fixed prefix with item.imgPath appended as it is.
        GlideUtil.loadImageView(App.getContext(), "https://images.example/GGCX/weixin/showImage.ap?imagePath=" + item.imgPath, cover, R.mipmap.icon_error_image)

        helper.setText(R.id.item_title, item.infoTitle)
        helper.setText(R.id.item_content, Html.fromHtml(item.infoOutline))
        // Header rows are subtracted so that the index counts data rows from 0. With one header,
        // layout positions 1 and 2 show the marker and every other row hides it.
        val index = helper.layoutPosition - headerLayoutCount
        helper.getView<TextView>(R.id.item_new).visibility = if (index == 0 || index == 1) View.VISIBLE else View.GONE
    }
}
