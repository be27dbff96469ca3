/*
 * Binds news rows with an image, title, HTML outline and publish date. When isShow is true, the
 * first two data items get a new label. The label's visibility is set on every bind, both on and
 * off, because rows are recycled.
 */
package cn.com.syrabex.tripbus.adapter

import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.com.syrabex.common.utils.GlideUtil
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.bean.InfoData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.Date

/**
 * 描述:资讯适配器，isShow为true时在前两条加上 新 标签
 */
class DefaultInfoAdapter(layoutResId:Int,private val isShow:Boolean):BaseQuickAdapter<InfoData,BaseViewHolder>(layoutResId) {

    protected fun bindInfo(helper: BaseViewHolder, item: InfoData) {
        val image = helper.getView<ImageView>(R.id.item_image)
        // The image path is appended to a fixed image-service address; the two numbers are passed
        // to GlideUtil as size arguments, with icon_error_image for both placeholders.
        GlideUtil.loadImageViewLodingSize(App.getContext(),
                "https://app.example/GGCX/weixin/showImage.ap?imagePath=" + item.imgPath,
                226,80,image,R.mipmap.icon_error_image,R.mipmap.icon_error_image)

        helper.setText(R.id.item_title,item.infoTitle)
        // infoOutline holds HTML, which Html.fromHtml turns into styled text.
        helper.setText(R.id.item_content, Html.fromHtml(item.infoOutline))
        // publishTime is wrapped in Date, so it is taken as epoch milliseconds.
        helper.setText(R.id.item_time, DateUtils.date2String(Date(item.publishTime),"yyyy-MM-dd"))

        val newView = helper.getView<TextView>(R.id.item_new)
        if (isShow){
            // Header views are subtracted so the label follows data order: with one header,
            // layoutPosition 1 and 2 are data items 0 and 1 and get the label.
            var position:Int = helper.layoutPosition - headerLayoutCount
            if (position == 0 || position == 1){
                newView.visibility = View.VISIBLE
            } else {
                newView.visibility = View.GONE
            }
        } else {
            newView.visibility = View.GONE
        }
    }

    override fun convert(helper: BaseViewHolder, item: InfoData) {
        bindInfo(helper,item)
    }
}
