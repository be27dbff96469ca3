package cn.com.syrabex.tripbus.ui.trip

import android.content.DialogInterface

internal object PublicTravelActivityInitViewClosure3x2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
