/*
 * Shows the outcome of a successful scan: the charged amount as a negative value with two
 * decimals, a button to ride records of types 00, 01 and 02, and a button that closes with
 * RESULT_OK. The amount is taken from the is_open extra both on creation and when a new intent
 * arrives.
 */
package cn.com.syrabex.tripbus.ui.card.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.ui.card.personal.RideRecordActivity

class ScanSuccessActivity : BaseActivity() {
    
    
    override fun getLayoutId(): Int {
        return R.layout.activity_scan_success
    }

    private fun setAmount(intent: Intent?) {
        // For example, "3.5" is shown as -3.50, while a missing or non-numeric value falls back to
        // 0.0 and shows -0.00.
        val amount = intent?.getStringExtra("is_open") ?: ""
        findViewById<TextView>(R.id.amount).text = String.format("-%.2f", amount.toDoubleOrNull() ?: 0.0)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Uses the new intent directly, since the activity's own intent is not replaced here.
        setAmount(intent)
    }

    override fun initData(savedInstanceState: Bundle?) {
        initActionBar(findViewById(R.id.toolbar), R.drawable.icon_black_back)
        setToolBarTitle(findViewById(R.id.toolbar_title), "扫码成功")
        findViewById<Button>(R.id.ride_record).setOnClickListener {
            val intent = Intent(context, RideRecordActivity::class.java).putExtra("type", "00,01,02")
            pushActivity(intent)
        }
        findViewById<Button>(R.id.back_main).setOnClickListener {
            // RESULT_OK tells a caller that started this activity for result that the user chose
            // to go back to the main page.
            setResult(Activity.RESULT_OK)
            finish()
        }
        setAmount(intent)
    }
}
