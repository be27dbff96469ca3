/*
 * Fills each cuisine row with the item's title and an image, which is requested by appending
 * imgPath to a fixed image-service address, with icon_error_image given as the error image.
 */
package cn.com.syrabex.tripbus.adapter

import android.widget.ImageView
import cn.com.syrabex.common.utils.GlideUtil
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.bean.InfoData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CuisineAdapter(layoutResId:Int): BaseQuickAdapter<InfoData,BaseViewHolder>(layoutResId) {

    /**
     * The image load is given App.getContext() rather than the row's own context.
     */
    protected fun bindCuisine(helper: BaseViewHolder, item: InfoData) {
        val image = helper.getView<ImageView>(R.id.item_image)
        GlideUtil.loadImageView(App.getContext(),
                "https://app.example/GGCX/weixin/showImage.ap?imagePath=" + item.imgPath,
                image, R.mipmap.icon_error_image)
        helper.setText(R.id.item_title,item.infoTitle)
    }

    override fun convert(helper: BaseViewHolder, item: InfoData) {
        bindCuisine(helper,item)
    }


}
