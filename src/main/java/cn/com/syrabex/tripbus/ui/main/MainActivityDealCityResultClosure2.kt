package cn.com.syrabex.tripbus.ui.main

import android.content.DialogInterface

object MainActivityDealCityResultClosure2 : DialogInterface.OnClickListener{
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }

}
