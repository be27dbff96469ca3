/*
 * A shared, stateless click handler that only closes its dialog.
 */
package cn.com.syrabex.tripbus.ui.main

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
