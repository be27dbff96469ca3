package cn.com.syrabex.tripbus.ui.card.personal

import android.view.View
import android.widget.ImageView
import cn.com.syrabex.tripbus.R
import com.chad.library.adapter.extend.PinnedHeaderItemDecoration

internal object RechargeRecordActivityInitRvMHeaderItemDecorationClosure : PinnedHeaderItemDecoration.OnHeaderisShowImageLister {

    override fun isShow(v2: View, pos: Int) {
        val headerActionDate = v2.findViewById<ImageView>(R.id.header_action_date)
        headerActionDate.visibility = View.VISIBLE
    }
}
