/*
 * Fills a ride-order detail screen from string extras put by the sender, here FaceRecordActivity.
 * Line, amount, time and number are shown as given. Payment type and trade state codes are mapped
 * to labels and icons.
 */
package cn.com.syrabex.tripbus.ui.card.personal

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity

class RideRecordDetailActivity : BaseActivity() {
    override fun initData(savedInstanceState: Bundle?) {
        initActionBar(findViewById<Toolbar>(R.id.ride_record_detail), R.drawable.icon_black_back)
        setToolBarTitle(findViewById<TextView>(R.id.toolbar_title), R.string.ride_record_detail)
        //线路
        findViewById<AppCompatTextView>(R.id.ride_record_line_content).text = intent.getStringExtra("busline")
        //金额显示
        findViewById<TextView>(R.id.ride_record_sum_content).text = intent.getStringExtra("amount")
        //付款方式回显
        val paytype = when(intent.getStringExtra("paytype")){
            "01"->"微信"
            "00"->"钱包"
            "02"->"银联"
            "03"->"支付宝"
            else ->""
        }
        //支付状态
        when (intent.getStringExtra("tradeState")) {
            "00" -> {
                // "00" and "01" share the paying icon and differ only in the text.
                findViewById<ImageView>(R.id.ride_record_icon).setImageResource(R.mipmap.icon_paying_small)
                findViewById<TextView>(R.id.ride_record_stu).text = "未扣款....！"
            }
            "01" -> {
                findViewById<ImageView>(R.id.ride_record_icon).setImageResource(R.mipmap.icon_paying_small)
                findViewById<TextView>(R.id.ride_record_stu).text = "订单支付中,请耐心等待..."
            }
            "02" -> {
                findViewById<ImageView>(R.id.ride_record_icon).setImageResource(R.mipmap.record_success)
                findViewById<TextView>(R.id.ride_record_stu).text = "支付成功！"
            }
            "03","04"-> {
                findViewById<ImageView>(R.id.ride_record_icon).setImageResource(R.mipmap.icon_falid_small)
                findViewById<TextView>(R.id.ride_record_stu).text = "订单支付失败,请重试！"
                // Only failed orders turn the amount red.
                findViewById<TextView>(R.id.ride_record_sum_content).setTextColor(Color.RED)
            }
        }
        //支付方式
        findViewById<AppCompatTextView>(R.id.ride_record_payway_content).text = paytype

        //time
        findViewById<AppCompatTextView>(R.id.ride_record_time_content).text = intent.getStringExtra("time")
        //num
        findViewById<AppCompatTextView>(R.id.ride_record_num_content).text = intent.getStringExtra("num")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ride_record_detail
    }
}
