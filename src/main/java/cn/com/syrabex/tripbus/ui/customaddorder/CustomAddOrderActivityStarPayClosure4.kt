package cn.com.syrabex.tripbus.ui.customaddorder

import android.view.View
import android.widget.ImageView

import cn.com.syrabex.tripbus.R

import java.util.concurrent.atomic.AtomicReference

internal class CustomAddOrderActivityStarPayClosure4(private val flag: AtomicReference<Boolean?>, private val checkedView: ImageView, private val uncheckedView: ImageView) : View.OnClickListener {

    override fun onClick(v: View) {
        flag.set(false)
        checkedView.setImageResource(R.drawable.ic_radio_check)
        uncheckedView.setImageResource(R.drawable.ic_radio_unchecked)
    }
}
