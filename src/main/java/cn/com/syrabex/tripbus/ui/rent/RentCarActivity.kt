/*
 * Car rental request form. With isLook=1 it only loads an existing order and shows it read-only.
 * Otherwise each field opens a picker. Origin and destination come from SelectLocationActivity
 * with request codes 1 and 2, and the vehicle type from SelectModelActivity with code 3; the usage
 * comes from a dictionary dialog and the times from TimePickerDialog. The pickers fill busType,
 * using, startPos and endPos; submit checks the form, posts the order and on success opens the
 * order list.
 */
package cn.com.syrabex.tripbus.ui.rent

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.RegexUtils
import cn.com.syrabex.common.widget.TimePickerDialog
import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.Dictionary
import cn.com.syrabex.tripbus.bean.Order
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.ui.center.order.MyOrderActivity
import com.amap.api.maps2d.model.LatLng
import kotlinx.android.synthetic.main.activity_rent_car.*
import retrofit2.Call
import java.util.Locale

/**
 * 租车申请（isLook=1 时只读查看订单）
 */
class RentCarActivity : BaseActivity() {
    /**
     * Vehicle type value from SelectModelActivity; submit requires it to be non-empty.
     */
    private var busType = ""
    /**
     * Usage dictionary value; it may stay empty, since submit does not check it.
     */
    private var using = ""
    /**
     * Null until the matching picker returns; submit rejects the form while either position is
     * null.
     */
    private var startPos: LatLng? = null
    private var endPos: LatLng? = null

    override fun getLayoutId(): Int = R.layout.activity_rent_car

    override fun initData(savedInstanceState: Bundle?) {
        initActionBar(toolbar, R.drawable.icon_black_back)
        setToolBarTitle(toolbar_title, R.string.rent_a_car)
        // The read-only branch returns before any listener is set, so no picker can open.
        if (intent.getIntExtra("isLook", 0) == 1) {
            loadOrder(intent.getStringExtra("orderId") ?: "")
            return
        }
        // Every view shares one listener, and onClick dispatches by view.
        for (v in arrayOf(rent_origin, rent_destination, rent_type, rent_using, rent_start_time, rent_end_time, rent_submit)) v.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            rent_origin -> pushActivity(Intent(context, SelectLocationActivity::class.java), 1)
            rent_destination -> pushActivity(Intent(context, SelectLocationActivity::class.java), 2)
            rent_type -> pushActivity(Intent(context, SelectModelActivity::class.java), 3)
            rent_using -> selectUsing()
            // Both time fields use the same picker, which writes into whichever view was tapped.
            rent_start_time, rent_end_time -> selectTime(v as TextView)
            rent_submit -> submit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or one with no data leaves the fields unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            // The location picker returns its label under "city_name" and a LatLng under
            // "extra_title".
            1 -> { rent_origin.text = data.getStringExtra("city_name"); startPos = data.getParcelableExtra("extra_title") }
            2 -> { rent_destination.text = data.getStringExtra("city_name"); endPos = data.getParcelableExtra("extra_title") }
            // The model picker's display text goes to the view, and its value goes to busType.
            3 -> { rent_type.text = data.getStringExtra("title"); busType = data.getStringExtra("value") ?: "" }
        }
    }

    private fun selectUsing() {
        mService?.getBusModel(Constants.TYPE_USING)?.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>, data: String) {
                // Items appear in list order, so the tapped index maps straight back to its
                // dictionary entry.
                val list = JsonUtils.parseList(data, Dictionary::class.java)
                AlertDialog.Builder(context).setTitle("用途").setItems(list.map { it.dictName }.toTypedArray()) { _, which ->
                    rent_using.text = list[which].dictName
                    using = list[which].value
                }.show()
            }

            override fun onError(call: Call<String>, code: Int, msg: String?) {
                msg?.let { showToast(it) }
            }
        })
    }

    private fun selectTime(view: TextView) {
        val dialog = TimePickerDialog(context)
        dialog.showDateAndTimePickerDialog()
        dialog.setOnSelectTimeListener(object : TimePickerDialog.OnSelectTimeListener {
            override fun onSureClick() {
                // The year is padded to four digits and the other parts to two, so hour 9 and
                // minute 5 become 09:05; the month is used as the dialog gives it.
                view.text = String.format(Locale.getDefault(), "%04d-%02d-%02d %02d:%02d", dialog.year, dialog.month, dialog.day, dialog.hour, dialog.minute)
            }

            override fun onCancelClick() {}
        })
    }

    private fun submit() {
        val contact = rent_contact.text.toString().trim()
        val phone = rent_phone.text.toString().trim()
        // Contact, phone, both positions, vehicle type and start time are required; usage, end
        // time, note and people count are optional.
        if (contact.isEmpty() || phone.isEmpty() || startPos == null || endPos == null || busType.isEmpty() || rent_start_time.text.isNullOrEmpty()) {
            showToast("请填写完整信息")
            return
        }
        // The phone must pass RegexUtils.checkMobile, and focus returns to it if it does not.
        if (!RegexUtils.checkMobile(phone)) {
            showToast("请输入正确的手机号码！")
            rent_phone.requestFocus()
            return
        }
        // Positions are sent as latitude and longitude strings; isBack is "2" when return is
        // ticked and "1" otherwise. passengerId is "" without a logged-in user.
        val params = mapOf("passengerId" to (mLoginManager?.user?.passengerId ?: ""), "busType" to busType, "typeName" to rent_type.text.toString(),
                "using" to using, "usingName" to rent_using.text.toString(), "origin" to rent_origin.text.toString(),
                "startLat" to startPos!!.latitude.toString(), "startLon" to startPos!!.longitude.toString(),
                "destination" to rent_destination.text.toString(), "endLat" to endPos!!.latitude.toString(), "endLon" to endPos!!.longitude.toString(),
                "startTime" to rent_start_time.text.toString(), "endTime" to rent_end_time.text.toString(), "isBack" to if (rent_back.isChecked) "2" else "1",
                "contact" to contact, "phone" to phone, "note" to rent_note.text.toString().trim(), "peopleNum" to rent_people.text.toString().trim())
        showProgressDialog(getString(R.string.uploading))
        mService?.addOrder(params)?.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>, data: String) {
                dismissProgressDialog()
                showToast("提交成功！")
                // After a successful submit the order list opens and this form closes, so going
                // back does not reach it.
                pushActivity(Intent(context, MyOrderActivity::class.java))
                finish()
            }

            override fun onError(call: Call<String>, code: Int, msg: String?) {
                dismissProgressDialog()
                msg?.let { showToast(it) }
            }
        })
    }

    private fun loadOrder(orderId: String) {
        // In read-only mode submit is hidden and the text inputs and return box are disabled; the
        // picker views already have no listeners.
        rent_submit.visibility = View.GONE
        for (v in arrayOf(rent_back, rent_contact, rent_phone, rent_people, rent_note)) v.isEnabled = false
        showProgressDialog(getString(R.string.loading_text))
        // The order is looked up by the logged-in passenger id, or "" if there is none, together
        // with the order id from the extras.
        mService?.orderDetail(mLoginManager?.user?.passengerId ?: "", orderId)?.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>, data: String) {
                dismissProgressDialog()
                val order = JsonUtils.parse(data, Order::class.java)
                rent_origin.text = order.origin
                rent_destination.text = order.destination
                rent_type.text = order.typeName
                rent_using.text = order.usingName
                rent_start_time.text = order.startTime
                rent_end_time.text = order.endTime
                // "2" means a return trip, the same encoding submit uses.
                rent_back.isChecked = order.isBack == "2"
                rent_contact.setText(order.contact)
                rent_phone.setText(order.phone)
                rent_people.setText(order.peopleNum)
                rent_note.setText(order.note)
            }

            override fun onError(call: Call<String>, code: Int, msg: String?) {
                dismissProgressDialog()
                msg?.let { showToast(it) }
            }
        })
    }
}
