/*
 * Runs a form for registering a bus ride: it looks up nearby lines from the device location, fills
 * the line and site spinners, suggests bus plates, and submits the rider's details with a
 * temperature reading. The base class reports a location to onLocationSuccess, which starts
 * requestData; that loads the lines, then getBusSiteName loads the sites, then getBusPlatnum loads
 * the plates. Scanning a bus QR code through onActivityResult and requestZxingResult replaces the
 * line, plate and sites instead. The spinner listeners and the submit step share lineList,
 * sitesList, the start and end slices, startSite, endSite, lineId and the saved coordinates.
 * checkSubmit validates the form before requestSubmitData sends it.
 */
package cn.com.syrabex.tripbus.ui.informationregist

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText

import androidx.appcompat.widget.ListPopupWindow

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.RegexUtils
import cn.com.syrabex.common.utils.log.HILog
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.common.widget.TimePickerDialog
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.BusStateInfo
import cn.com.syrabex.tripbus.bean.CustomLineInfo
import cn.com.syrabex.tripbus.bean.SiteBean
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.manager.LoginManager

import com.amap.api.location.AMapLocation
import com.jaredrummler.materialspinner.MaterialSpinner
import com.uuzuche.lib_zxing.activity.CaptureActivity

import java.util.Locale

import kotlinx.android.synthetic.main.activity_addinfo_bybus.*

import retrofit2.Call

class AddByBusInfoActivity : BaseActivity() {
    /**
     * Nearby lines in spinner order, since the line spinner's positions index this list directly.
     * requestZxingResult may insert a scanned line at index 0.
     */
    private var lineList: MutableList<CustomLineInfo> = mutableListOf()
    /**
     * Full ordered site list for the current line, assigned only when getBusSiteName succeeds.
     * startSiteList and endSiteList are slices of it, so the start choices always come before the
     * end choices.
     */
    private lateinit var sitesList: List<SiteBean>
    private lateinit var startSiteList: List<SiteBean>
    private lateinit var endSiteList: List<SiteBean>
    private var startSite: SiteBean? = null
    private var endSite: SiteBean? = null
    /**
     * Has minute precision; the submit request appends ":00" to add seconds.
     */
    private var startTime = DateUtils.getCurrentDate("yyyy-MM-dd HH:mm")
    /**
     * These fields hold the last time picked in the dialog. A year of 0 means nothing has been
     * picked yet, so the dialog opens unchanged.
     */
    private var year = 0
    private var mouth = 0
    private var day = 0
    private var hour = 0
    private var minute = 0
    /**
     * Read once when the activity is constructed and sent with every submission.
     */
    private val orgId = App.getCompanyCode()

    /**
     * Current line id, set by the line spinner, by requestData's default, or by a scan. The
     * coordinates below are saved by requestData and sent with the registration.
     */
    private var lineId = ""
    private var startLon = ""
    private var startLat = ""

    /**
     * 提交
     */
    private fun checkSubmit() {
        // All nine fields must be non-empty before any format check runs.
        if ((add_bus_line.text.isNullOrEmpty()) || add_order_start_site.text.isNullOrEmpty() || add_order_end_site.text.isNullOrEmpty()
                || addOrder_name.text.isNullOrEmpty() || addOrder_time.text.isNullOrEmpty() || add_ride_tiwen.text.isNullOrEmpty()
                || addOrder_name_ride.text.isNullOrEmpty() || addOrder_phone_ride.text.isNullOrEmpty() || addOrder_idcard_ride.text.isNullOrEmpty()
        ) {
            showToast("请填写完整信息")
            return
        }

        // The phone and ID checks both use the trimmed text. On failure, focus moves to the field
        // that failed.
        if(!RegexUtils.checkMobile(addOrder_phone_ride.text.toString().trim())){
            showToast("请输入正确的手机号码！")
            addOrder_phone_ride.requestFocus()
            return
        }

        if(!RegexUtils.checkCode(addOrder_idcard_ride.text.toString().trim())){
            showToast("请输入正确的身份证号！")
            addOrder_idcard_ride.requestFocus()
            return
        }

//        体温须大于36度且小于40度
        val temperture = add_ride_tiwen.text.toString().toDoubleOrNull() ?: 0.0
       // Both bounds are exclusive, so "36" and "40" are rejected while "36.5" passes. Text that
       // is not a number becomes 0.0 and is rejected too.
       if(!(temperture > 36 && temperture < 40)){
           showToast("请输入正确体温")
           add_ride_tiwen.requestFocus()
           return
        }

        // The submit request's callbacks dismiss this dialog.
        showProgressDialog("提交中...")
        val busline = add_bus_line.text.toString().trim()
        val startSite = add_order_start_site.text.toString().trim()
        val endtSite = add_order_end_site.text.toString().trim()
        val plateNum = addOrder_name.text.toString().trim()
        val orderTime = addOrder_time.text.toString().trim()
        val temper = add_ride_tiwen.text.toString().trim()
        val name = addOrder_name_ride.text.toString().trim()
        val phone = addOrder_phone_ride.text.toString().trim()
        val idcard = addOrder_idcard_ride.text.toString().trim()
        // The site values sent are the spinner texts, not the SiteBean objects.
        requestSubmitData(busline,startSite,endtSite,plateNum,orderTime,temper,name,phone,idcard )
    }

    /**
     * 车牌号码自动关联
     */
    private fun getBusPlatnum(lineId: String) {
        // An empty plate list leaves the field as it is. Otherwise the plate popup opens at once
        // and again on every later click of the plate field.
        mService?.getBusPlatNum(lineId)
            ?.enqueue(object : HICallback() {
                override fun onError(call: Call<String>, code: Int, msg: String?) {
                    dismissProgressDialog()
                    addOrder_name.isFocusable = (true)
                    msg?.let { showToast(it) }
                }

                override fun onSuccess(call: Call<String>, data: String?) {
                    dismissProgressDialog()
                    val list = JsonUtils.parseList(data, BusStateInfo::class.java)
                    if (list.size == 0) {
                        addOrder_name.isFocusable = (true)
                    } else {
                        addOrder_name.isFocusable = (true)
                        showListPopulWindow(list, addOrder_name)
                        addOrder_name.setOnClickListener {
                            showListPopulWindow(list, addOrder_name)
                        }
                    }
                }
            })
    }

//    根据路线获取站点
    private fun getBusSiteName(lineId: String, upordown: String, type: Int = 0) {
        // With the default type 0, a plate lookup follows the site lookup. A scan passes 1 because
        // the plate is already known.
        mService?.getNearbtSite(lineId, upordown)
            ?.enqueue(object : HICallback() {
                override fun onError(call: Call<String>, code: Int, msg: String?) {
                    dismissProgressDialog()
                    msg?.let { showToast(it) }
                }

                override fun onSuccess(call: Call<String>, data: String) {
                    dismissProgressDialog()
                    val list = JsonUtils.parseList(data, SiteBean::class.java)
                    sitesList = list
                    // For sites [A,B,C,D], the end list is [B,C,D] and the start list is [A,B,C],
                    // with A and B preselected below.
                    endSiteList = list.slice(1 until list.size)
                    startSiteList = list.slice(0 until list.size - 1)
                    setSpinnerData(add_order_end_site, endSiteList)
                    setSpinnerData(add_order_start_site, startSiteList)
                    this@AddByBusInfoActivity.add_order_start_site.text = list.get(0).siteName
                    this@AddByBusInfoActivity.add_order_end_site.text = list.get(1).siteName
                    startSite = list[0]
                    endSite = list[1]
                    if (type == 0) getBusPlatnum(lineId)
                 }
            })
    }

    @SuppressLint("SetTextI18n")
    private fun initFirstData() {

        // The logged-in real-name user may be null, and then each field gets null text.
        val realNameResponse = LoginManager.getInstance(context).realUser
        addOrder_name_ride.setText(realNameResponse?.name)

val phone = realNameResponse?.contactPhone
        // The contact phone is used first, with phoneNum as the fallback when it is empty.
        addOrder_phone_ride.setText(if(phone.isNullOrEmpty()) realNameResponse?.phoneNum else realNameResponse?.contactPhone)

        // 证件类型
        addOrder_idcard_ride.setText(realNameResponse?.idCard)
        val type = realNameResponse?.idCardType?.trim()
        // An ID type of "1" shows the ID-card label, and any other value, null included, shows the
        // other label.
        addOrder_idcard_type_ride.setText(if(type == "1") "身份证" else "其他")
    }

    private fun initlistener() {
        // Not focusable, so a tap opens the time picker instead of the keyboard.
        addOrder_time.isFocusable = false
        // Clicks go to onClick, which only branches for the time, submit and plate_num views. The
        // remaining views fall through to super.onClick.
        add_bus_line.setOnClickListener(this)
        add_order_start_site.setOnClickListener(this)
        add_order_end_site.setOnClickListener(this)
        addOrder_name.requestFocus()
        addOrder_time.setOnClickListener(this)
        addinfo_submit.setOnClickListener(this)
        plate_num.setOnClickListener(this)
//        进场站点编码
        add_order_start_site.setOnItemSelectedListener { view, position, id, item ->
            endSiteList = sitesList.slice(position+1  until sitesList.size  )
            setSpinnerData(add_order_end_site, endSiteList)
            if(endSiteList.contains(endSite)){
                this.add_order_end_site.selectedIndex = endSiteList.indexOf(endSite)
            }
            startSite = sitesList[position]
        }
        add_order_end_site.setOnItemSelectedListener { view, position, id, item ->
            startSiteList  = sitesList.slice(0 until sitesList.size - endSiteList.size + position )
            setSpinnerData(add_order_start_site, startSiteList)
            this.add_order_start_site.selectedIndex = startSiteList.indexOf(startSite)
            endSite = endSiteList[position]
        }
    }

    private fun requestData(lon: String, lat: String) {
        // The coordinates are stored before the request, so the submission carries the location
        // used for this lookup.
        startLat = lat
        startLon = lon
        showProgressDialog("加载中...")
        mService?.nearbyBusSite(lon, lat)
            ?.enqueue(object : HICallback() {
                override fun onError(call: Call<String>, code: Int, msg: String?) {
                    dismissProgressDialog()
                    showToast("获取附近线路失败，请检查你的位置")
                    addOrder_name.isFocusable = (true)
                }

                override fun onSuccess(call: Call<String>, data: String?) {
                    dismissProgressDialog()
                    lineList = JsonUtils.parseList(data, CustomLineInfo::class.java)
                    setSpinnerLineData(add_bus_line, lineList)
                    // The first line is auto-selected and its sites loaded. When no lines come
                    // back, the spinner stays empty and no selection listener is attached.
                    if (lineList.size != 0) {
                        lineId = lineList[0].lineId
                        getBusSiteName(lineList[0].lineId, lineList[0].upordown)
                        add_bus_line.setOnItemSelectedListener { view, position, id, item ->
                            lineId = lineList[position].lineId
                            getBusSiteName(lineList[position].lineId, lineList[position].upordown)
                        }
                    }
                }
            })
    }

    private fun requestSubmitData(lineName: String, startSiteNames: String, endSiteNames: String, plateNum: String
                                  , orderTime: String, body_temp: String, name: String, phone: String, idCard: String) {
        val user = LoginManager.getInstance(context).user

        // lineName is spinner text such as "<name>-上行". The last dash segment decides the
        // direction: "上行" gives "1", and anything else gives "2", including a scanned line's plain
        // name.
        val startSiteName = lineName.split("-")[0]
        val direction = lineName.split("-")[lineName.split("-").size - 1]
        val startSiteUpdown = if(direction.trim()=="上行") "1" else "2"
        // The request is sent only when a logged-in user with a passengerId exists.
        if (null != user) {
            user.passengerId?.let {
                mService?.rideBusRegist(it, lineId, orgId, startLon, startLat,
                    name, body_temp, idCard, phone, plateNum, startSiteNames, endSiteNames,lineName,startSiteUpdown,"$orderTime:00","${orderTime}:00")
                    ?.enqueue(object : HICallback() {
                        override fun onError(call: Call<String>, code: Int, msg: String?) {
                            dismissProgressDialog()
                            msg?.let { showToast(it) }
                        }

                        override fun onSuccess(call: Call<String>, data: String) {
                            dismissProgressDialog()
                            // The raw response string goes to the result screen as "data", then
                            // this form closes.
                            startActivity(Intent(context, RideSucessActivity::class.java).putExtra("data",data))
                            finish()
                        }
                    })
            }
        }
    }

    /**
     * Spinner positions match the list indexes, which the start and end listeners rely on.
     */
    private fun setSpinnerData(layout: MaterialSpinner, data: List<SiteBean>) {
        val dataNew = data.map {
            it.siteName
        }
        layout.setItems(dataNew)
    }

    private fun setSpinnerLineData(layout: MaterialSpinner, data: List<CustomLineInfo>) {
        val dataNew = data.map {
            // Direction "1" adds the 上行 suffix and "2" adds 下行. Any other value, such as a scanned
            // line's "3", shows the bare name. requestSubmitData reads this suffix.
            when {
                it.upordown == "1" -> it.lineName + "-" + "上行"
                it.upordown == "2" -> it.lineName + "-" + "下行"
                else -> it.lineName
            }
        }

        layout.setItems(dataNew)
    }

    private fun showTimeDialog() {
        val dialog = TimePickerDialog(context)
        dialog.showDateAndTimePickerDialog()
        // Reopens the dialog at the last confirmed time.
        if (year != 0) {
            dialog.setSelectTime(year, mouth, day, hour, minute)
        }
        dialog.setOnSelectTimeListener(object : TimePickerDialog.OnSelectTimeListener {
            @SuppressLint("SetTextI18n")
            override fun onSureClick() {
                // Zero-padding makes hour 9 and minute 5 format as "09:05". The dialog's fields
                // are used as they are.
                startTime = String.format(
                    Locale.getDefault(),
                    "%04d-%02d-%02d %02d:%02d",
                    dialog.year,
                    dialog.month,
                    dialog.day,
                    dialog.hour,
                    dialog.minute
                )
                addOrder_time.setText(startTime)
                // Saved so the next showTimeDialog call can restore the choice.
                year = dialog.year
                mouth = dialog.month
                day = dialog.day
                hour = dialog.hour
                minute = dialog.minute
            }

            override fun onCancelClick() {
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        initActionBar(title_bar, R.drawable.icon_black_back)
        setToolBarTitle(toolbar_title, R.string.add_bus_info)

        // Shows the current time as the default before any pick.
        addOrder_time.setText(startTime)
        initFirstData()
        initlistener()
        initLocation()
        // The requestData callbacks dismiss this progress dialog once the nearby-line lookup ends.
        showProgressDialog(getString(R.string.locating))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_addinfo_bybus
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code is accepted when the result is RESULT_OK. The scanned text is read from
        // the "result_string" extra.
        if (resultCode == Activity.RESULT_OK) {
            data?.extras?.getString("result_string")?.let { this.requestZxingResult(it) }
        }
    }


    override fun onClick(v: View?) {
        super.onClick(v)
        // Each branch matches the view by identity.
        when (v) {
            addOrder_time -> {
                showTimeDialog()
            }
            addinfo_submit -> {
                checkSubmit()
            }
            plate_num -> {
                showToast("扫公交车二维码即可获得车辆信息")
                val intent = Intent(context, CaptureActivity::class.java)
                // Request code 1 is not checked when the result comes back.
                startActivityForResult(intent, 1)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_ride_regist_record, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onLocationSuccess(amapLocation: AMapLocation) {
        super.onLocationSuccess(amapLocation)
        // The coordinates are used only when the location carries extras. Otherwise the event is
        // only logged.
        if (null != amapLocation.extras) {
            requestData(amapLocation.longitude.toString(), amapLocation.latitude.toString())
        } else {
            HILog.e("定位信息， bundle is null ")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // Opens the ride record list and still returns the superclass result.
            R.id.action_ride_regist_record -> startActivity(
                Intent(
                    context,
                    RideRecordInfoActivity::class.java
                )
            )
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun requestZxingResult(result: String) {
        showProgressDialog("加载中...")
        // The bus id is the segment after the first "busId=". For "x?busId=123" it is "123". Text
        // without the marker shows an error and stops.
        val ids = result.split("busId=")
        if (ids.size < 2) {
            dismissProgressDialog()
            showToast("二维码异常")
            return
        }
        mService?.getBusZxingResult(ids[1], "android")
            ?.enqueue(object : HICallback() {
                override fun onError(call: Call<String>, code: Int, msg: String?) {
                    dismissProgressDialog()
                    addOrder_name.isFocusable = (true)
                    msg?.let { showToast(it) }
                }

                override fun onSuccess(call: Call<String>, data: String?) {
                    dismissProgressDialog()
                    val busStateInfo: BusStateInfo = JsonUtils.parse(data, BusStateInfo::class.java)
                    addOrder_name.setText(busStateInfo.busPlate)

                    // The scanned line name goes straight into the line spinner's text.
                    add_bus_line.text = busStateInfo.lineName
                    lineId = busStateInfo.lineId
                    // The scanned line is inserted as lineList[0] with direction "3" so it shows
                    // as a plain name and spinner positions stay aligned. This happens only when
                    // nearby lines were already loaded.
                    if (lineList.size != 0) {
                        val lineInfo = CustomLineInfo(
                            "3",
                            busStateInfo.lineId,
                            busStateInfo.lineName,
                            "",
                            "",
                            ""
                        )
                        lineList.add(0, lineInfo)
                        setSpinnerLineData(add_bus_line, lineList)
                    }
                    // Type 1 skips the plate lookup because the scan already supplied the plate.
                    getBusSiteName(busStateInfo.lineId, "3", 1)
                }
            })
    }

    /**
     * listPopuWindow 显示提示自动填写
     */
    fun showListPopulWindow(list: List<BusStateInfo>, mEditText: EditText) {
        // The plates are listed in the same order as the list, so popup positions match its
        // indexes.
        var mList  = arrayListOf<String>()
        for (info in  list) {
            mList.add(info.busPlate)
        }
        val listPopupWindow = ListPopupWindow(this)
        listPopupWindow.setAdapter(
            ArrayAdapter(
                this,
                android.R.layout.simple_list_item_1,
                mList
            )
        )
        listPopupWindow.anchorView = mEditText
        // Modal, so the popup takes input focus while it is shown.
        listPopupWindow.isModal = true
        listPopupWindow.setOnItemClickListener(
            BusPlatePickListener(
                mEditText,
                list,
                listPopupWindow
            )
        )
        listPopupWindow.show()
    }

}
