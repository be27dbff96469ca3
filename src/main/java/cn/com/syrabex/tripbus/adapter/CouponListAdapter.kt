/*
 * Binds each CouponBean into a coupon list row. It sets the amount and name, then picks text
 * colors, a status stamp and the expiry line from the coupon's state, and finally a condition text
 * from its type. BaseQuickAdapter calls convert for each row it binds, and convert only delegates
 * to bindCoupon. Rows are recycled, so each of the states 0, 1 and 2 sets all five text colors and
 * both visibility pairs, leaving nothing from a previously bound coupon.
 */
package cn.com.syrabex.tripbus.adapter

import android.widget.ImageView
import android.widget.TextView
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.bean.CouponBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 卡券列表适配器
 *
 */
class CouponListAdapter(layoutResId:Int): BaseQuickAdapter<CouponBean,BaseViewHolder>(layoutResId) {

    protected fun bindCoupon(helper: BaseViewHolder, item: CouponBean) {
        helper.setText(R.id.tv_price_coupon_item, item.num)
        helper.setText(R.id.tv_name_coupon, item.name)
        // The five text views and the stamp image are fetched once, so each state branch can
        // recolor them directly; visibility and text still go through the holder's setters.
        val ivIsUsed = helper.getView<ImageView>(R.id.iv_is_used)
        val tvPrice = helper.getView<TextView>(R.id.tv_price_coupon_item)
        val tvName = helper.getView<TextView>(R.id.tv_name_coupon)
        val tvTime = helper.getView<TextView>(R.id.tv_time_coupon)
        val tvDesc = helper.getView<TextView>(R.id.tv_desc_coupon)
        val tvMoney = helper.getView<TextView>(R.id.tv_money)

        //state:0代表未使用，1代表已使用，2代表已过期
        when (item.state) {
            "0" -> {
                // Unused coupon: price, condition and amount are in the highlight color, and name
                // and date are in normal colors. The status text is shown and the used/expired
                // stamp is hidden.
                tvPrice.setTextColor(mContext.getResources().getColor(R.color.red_package_color))
                tvName.setTextColor(mContext.getResources().getColor(R.color.base_text))
                tvTime.setTextColor(mContext.getResources().getColor(R.color.gray_text))
                tvDesc.setTextColor(mContext.getResources().getColor(R.color.red_package_color))
                tvMoney.setTextColor(mContext.getResources().getColor(R.color.red_package_color))

                helper.setGone(R.id.tv_status_coupon,true)
                helper.setGone(R.id.iv_is_used,false)


                // With no usedate, the date line still shows, but it holds only the label without
                // a date.
                if (item.usedate == null) {
                    helper.setGone(R.id.tv_time_coupon,true)
                    helper.setGone(R.id.tv_time_istoday,false)

                    helper.setText(R.id.tv_time_coupon,"有效期至：")
                } else {
                    // When DateUtils.isToday(usedate) returns true, the date line is hidden and
                    // tv_time_istoday is shown instead; otherwise the date is appended to the
                    // label.
                    if (DateUtils.isToday(item.usedate)) {
                        helper.setGone(R.id.tv_time_coupon,false)
                        helper.setGone(R.id.tv_time_istoday,true)
                    } else {
                        helper.setGone(R.id.tv_time_coupon,true)
                        helper.setGone(R.id.tv_time_istoday,false)

                        helper.setText(R.id.tv_time_coupon,"有效期至："+item.usedate)
                    }
                }
            }

            "1" -> {
                // Used coupon: all five texts share the muted color, the status text is hidden and
                // the stamp is shown with the used image. The date line always shows the label
                // plus usedate.
                tvPrice.setTextColor(mContext.getResources().getColor(R.color.red_package_nomal))
                tvName.setTextColor(mContext.getResources().getColor(R.color.red_package_nomal))
                tvTime.setTextColor(mContext.getResources().getColor(R.color.red_package_nomal))
                tvDesc.setTextColor(mContext.getResources().getColor(R.color.red_package_nomal))
                tvMoney.setTextColor(mContext.getResources().getColor(R.color.red_package_nomal))
                helper.setGone(R.id.tv_status_coupon,false)
                helper.setGone(R.id.iv_is_used,true)
                ivIsUsed.setImageResource(R.drawable.img_used)

                helper.setGone(R.id.tv_time_coupon,true)
                helper.setGone(R.id.tv_time_istoday,false)
                helper.setText(R.id.tv_time_coupon,"有效期至："+item.usedate)

            }

            "2" -> {
                // Expired coupon: the layout is the same as for a used coupon, and only the stamp
                // image differs.
                tvPrice.setTextColor(mContext.getResources().getColor(R.color.red_package_nomal))
                tvName.setTextColor(mContext.getResources().getColor(R.color.red_package_nomal))
                tvTime.setTextColor(mContext.getResources().getColor(R.color.red_package_nomal))
                tvDesc.setTextColor(mContext.getResources().getColor(R.color.red_package_nomal))
                tvMoney.setTextColor(mContext.getResources().getColor(R.color.red_package_nomal))
                helper.setGone(R.id.tv_status_coupon,false)
                helper.setGone(R.id.iv_is_used,true)
                ivIsUsed.setImageResource(R.drawable.img_guoqi)

                helper.setGone(R.id.tv_time_coupon,true)
                helper.setGone(R.id.tv_time_istoday,false)

                helper.setText(R.id.tv_time_coupon,"有效期至："+item.usedate)

            }
        }
        // This runs for every state, including values outside 0 to 2; for those, the branches
        // above change nothing, and the reused row keeps its previous colors and visibility. A
        // null or "0" type shows the no-threshold text, and any other type shows the threshold:
        // for example, discountvalue 50 gives 满50元可用.
        if (item.type == null || item.type == "0") {
            helper.setText(R.id.tv_desc_coupon,"无门栏红包")
        } else {
            helper.setText(R.id.tv_desc_coupon,"满"+item.discountvalue+"元可用")
        }
    }

    /**
     * BaseQuickAdapter calls this for each row it binds; all the work is in bindCoupon.
     */
    override fun convert(holder: BaseViewHolder, item: CouponBean) {
        bindCoupon(holder,item)
    }

}
