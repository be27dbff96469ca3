package cn.com.syrabex.tripbus.ui.informationregist

import android.view.View
import android.widget.ImageView

import cn.com.syrabex.tripbus.R

import com.chad.library.adapter.extend.PinnedHeaderItemDecoration

internal object RideRecordInfoActivityInitRvMHeaderItemDecorationClosure: PinnedHeaderItemDecoration.OnHeaderisShowImageLister {
    override fun isShow(view: View, isFirstPinyin: Int) {
        val headerImage = view.findViewById<View>(R.id.header_action_date) as ImageView
        headerImage.visibility = View.VISIBLE
    }
}
