/*
 * Binds lost-and-found InfoData entries into list rows. Each row shows a remote image, the title,
 * an HTML outline, contact name and phone, and the publish time, plus a status tag shown only when
 * isLook is "1". When a non-empty nickName equals the item's publisher, the row is highlighted and
 * gets a complete button. Clicking that button reports the item's infoId to the
 * OnCompleteListener. Rows bound before nickName is set keep the plain look until they are bound
 * again.
 */
package cn.com.syrabex.tripbus.adapter

import android.text.Html
import android.text.TextUtils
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

class LostFoundAdapter(layoutResId: Int) : BaseQuickAdapter<InfoData, BaseViewHolder>(layoutResId) {
    private var mOnCompleteListener: OnCompleteListener? = null
    var nickName = ""
        @JvmName("nickName") set
    var onCompleteListener: OnCompleteListener?
        get() = mOnCompleteListener
        @JvmName("onCompleteListener") set(value) {
            mOnCompleteListener = value
        }
    protected fun bindLostFoundItem(helper: BaseViewHolder, item: InfoData) {
        val itemLayout = helper.getView<View>(R.id.item_container)
        val imageView = helper.getView<ImageView>(R.id.item_image)
        GlideUtil.loadImageView(App.getContext(), "https://bus.example/GGCX/weixin/showImage.ap?imagePath=" + item.imgPath, imageView, R.mipmap.icon_error_image)
        helper.setText(R.id.item_title, item.infoTitle)
        // Html.fromHtml turns markup in infoOutline into styled text instead of showing the tags
        // raw.
        helper.setText(R.id.item_content, Html.fromHtml(item.infoOutline))
        helper.setText(R.id.item_publisher, "联系人：" + item.linkName)
        helper.setText(R.id.item_phone, "联系电话：" + item.phone)

        val status = helper.getView<TextView>(R.id.item_status)
        if (item.isLook == "1") {
            status.visibility = View.VISIBLE
        } else {
            status.visibility = View.GONE
        }
        val complete = helper.getView<TextView>(R.id.item_complete)
        // Starts as null so rows that don't belong to the current user clear any handler left on a
        // recycled view when setOnClickListener runs below.
        var completeClickListener: View.OnClickListener? = null
        // An empty nickName never matches, so with no nickName set every row takes the white,
        // no-button branch.
        if (!TextUtils.isEmpty(nickName) && TextUtils.equals(nickName, item.publisher)) {
            itemLayout.setBackgroundResource(R.color.bg_yellow)
            complete.visibility = View.VISIBLE
            completeClickListener = View.OnClickListener {
                // The listener is read at click time, so one set after binding still receives the
                // infoId; with none set, the click does nothing.
                mOnCompleteListener?.onComplete(item.infoId)
            }
        } else {
            itemLayout.setBackgroundResource(R.color.white)
            complete.visibility = View.GONE
        }
        complete.setOnClickListener(completeClickListener)
        // Date(Long) reads publishTime as milliseconds since the epoch.
        helper.setText(R.id.item_time, DateUtils.date2String(Date(item.publishTime)))
    }

    override fun convert(holder: BaseViewHolder, item: InfoData) {
        bindLostFoundItem(holder, item)
    }

    fun setNickName(name: String) {
        this.nickName = name
    }

    fun setOnCompleteListener(onCompleteListener: OnCompleteListener) {
        mOnCompleteListener = onCompleteListener
    }

    interface OnCompleteListener {
        fun onComplete(infoId: String)
    }
}
