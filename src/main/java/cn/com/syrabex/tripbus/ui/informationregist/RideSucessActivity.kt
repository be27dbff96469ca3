/*
 * Confirms a successful ride registration and offers one button that opens
 * RideRecordDetailInfoActivity for the record id received in the "data" extra.
 */
package cn.com.syrabex.tripbus.ui.informationregist

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.widget.Toolbar

import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity

class RideSucessActivity: BaseActivity() {
    override fun getLayoutId(): Int {
        return  R.layout.activity_ride_regist_success
    }

    override fun initData(savedInstanceState: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initActionBar(toolbar, R.drawable.icon_black_back)
        setToolBarTitle(findViewById(R.id.toolbar_title), R.string.ride_sucess)
        val id = intent.getStringExtra("data")
        findViewById<Button>(R.id.ride_record_btn).setOnClickListener {
            startActivity(Intent(context, RideRecordDetailInfoActivity::class.java).putExtra("data", id))
            // Finishing here means going back from the detail screen skips this confirmation.
            finish()
        }
    }

}
