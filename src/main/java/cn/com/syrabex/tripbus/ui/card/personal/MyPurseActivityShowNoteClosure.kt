package cn.com.syrabex.tripbus.ui.card.personal

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class MyPurseActivityShowNoteClosure(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
