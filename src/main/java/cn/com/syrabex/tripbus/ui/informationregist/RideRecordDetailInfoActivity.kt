/*
 * Shows the details of a single ride record. initData sets up the toolbar, shows a progress dialog
 * and calls requestData, which reads the record id from the "data" extra and asks the service for
 * that record under the logged-in passenger's id. Both callbacks dismiss the dialog. On success
 * the JSON array is parsed and its first element goes to initValue, which copies the fields into
 * the layout's text views.
 */
package cn.com.syrabex.tripbus.ui.informationregist

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.RideRecordResponse
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.manager.LoginManager

import retrofit2.Call

/**
 * @Description  乘车记录详细信息
 *
 */
class RideRecordDetailInfoActivity : BaseActivity() {

    /**
     * Every view is filled through a safe call, so a null bean sets null text instead of failing.
     * createTime is converted from milliseconds to a string only when the bean exists.
     */
    private fun initValue(rideRecordBean: RideRecordResponse?) {
        findViewById<TextView>(R.id.ride_record_plate_num).text = rideRecordBean?.busPlate
        findViewById<TextView>(R.id.ride_record_time).text = rideRecordBean?.let { DateUtils.millis2String(it.createTime) }
        findViewById<AppCompatTextView>(R.id.ride_record_payway_content).text = rideRecordBean?.realName
        findViewById<AppCompatTextView>(R.id.ride_record_tiwen_content).text = rideRecordBean?.startTemperature
        findViewById<AppCompatTextView>(R.id.ride_record_phone).text = rideRecordBean?.contactPhone
        findViewById<AppCompatTextView>(R.id.ride_record_idcard_content).text = rideRecordBean?.idCard
        findViewById<AppCompatTextView>(R.id.ride_record_line_content).text = rideRecordBean?.lineName
        findViewById<AppCompatTextView>(R.id.ride_record_time_content).text = rideRecordBean?.startTimeString
        findViewById<AppCompatTextView>(R.id.start_site).text = rideRecordBean?.startSite
        findViewById<AppCompatTextView>(R.id.end_site).text = rideRecordBean?.endSite
    }

    /**
     * The request is enqueued only when a user is logged in and has a passengerId; otherwise
     * nothing is sent. The id may be null if the starting intent carried no "data" extra, and it
     * is passed on unchanged.
     */
    private fun requestData() {
        val id = intent.getStringExtra("data")
        val user = LoginManager.getInstance(context).user
        if (user != null) {
            val passengerId = user.passengerId
            if (passengerId != null) {
                val call = mService?.getBusRideRecord(passengerId, id)
                call?.enqueue(object :
                    HICallback() {
                    override fun onError(call: Call<String>?, code: Int, msg: String?) {
                        dismissProgressDialog()
                        if (msg != null) {
                            showToast(msg)
                        }
                    }

                    override fun onSuccess(call: Call<String>?, data: String) {
                        dismissProgressDialog()
                        // When the array holds several records, all but the first are ignored.
                        val list = JsonUtils.parseList(data, RideRecordResponse::class.java)
                        // 没有找到记录时不展示
                        list.firstOrNull()?.let { initValue(it) }
                    }
                })
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ride_record_detail_info
    }

    override fun initData(savedInstanceState: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.ride_record_detail)
        initActionBar(toolbar, R.drawable.icon_black_back)
        setToolBarTitle(findViewById(R.id.toolbar_title), R.string.ride_record_detail_info)
        showProgressDialog("加载中...")
        requestData()
    }
}
