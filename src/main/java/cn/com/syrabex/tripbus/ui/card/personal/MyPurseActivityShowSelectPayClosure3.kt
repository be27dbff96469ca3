package cn.com.syrabex.tripbus.ui.card.personal

import android.view.View
import android.widget.ImageView
import cn.com.syrabex.tripbus.R
import java.util.concurrent.atomic.AtomicReference

internal class MyPurseActivityShowSelectPayClosure3(
    private val checkedView: ImageView,
    private val uncheckedView: ImageView,
    private val selected: AtomicReference<Boolean?>
) : View.OnClickListener {

    override fun onClick(v: View?) {
        checkedView.setImageResource(R.drawable.ic_radio_check)
        uncheckedView.setImageResource(R.drawable.ic_radio_unchecked)
        selected.set(true)
    }
}
