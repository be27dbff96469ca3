package cn.com.syrabex.tripbus.ui.customization

import android.content.DialogInterface

internal object CustomizationActivitySetFootViewClosure1x2 : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        di!!.dismiss()
    }
}
