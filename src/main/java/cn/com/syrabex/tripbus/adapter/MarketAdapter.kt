/*
 * Lists installed apps. Each item must be a PackageInfo, and its row gets the app name from
 * AppUtils and the icon from the package manager, both looked up by packageName.
 */
package cn.com.syrabex.tripbus.adapter

import android.content.pm.PackageInfo
import cn.com.syrabex.common.utils.AppUtils
import cn.com.syrabex.tripbus.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MarketAdapter(layoutResId: Int) : BaseQuickAdapter<Any, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: Any) {
        bindMarketItem(holder, item as PackageInfo)
    }

    protected fun bindMarketItem(helper: BaseViewHolder, item: PackageInfo) {
        helper.setText(R.id.market_item_tv,
                AppUtils.getApplicationNameByPackageName(mContext, item.packageName))
        // getApplicationIcon throws PackageManager.NameNotFoundException for a package that is not
        // installed, and nothing here catches it.
        helper.setImageDrawable(R.id.market_item_iv,
                mContext.applicationContext.packageManager.getApplicationIcon(item.packageName))
    }
}
