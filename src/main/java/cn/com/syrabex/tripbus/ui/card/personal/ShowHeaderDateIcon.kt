/*
 * A single stateless callback for PinnedHeaderItemDecoration that makes the header's
 * header_action_date image visible every time it is called.
 */
package cn.com.syrabex.tripbus.ui.card.personal

import android.view.View
import android.widget.ImageView
import cn.com.syrabex.tripbus.R
import com.chad.library.adapter.extend.PinnedHeaderItemDecoration

internal object ShowHeaderDateIcon : PinnedHeaderItemDecoration.OnHeaderisShowImageLister {

    /**
     * The position is ignored, so every pinned header shows the icon.
     */
    override fun isShow(view: View, position: Int) {
        val headerActionDate = view.findViewById<ImageView>(R.id.header_action_date)
        headerActionDate.visibility = View.VISIBLE
    }
}
