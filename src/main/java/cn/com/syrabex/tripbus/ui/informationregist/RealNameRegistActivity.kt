/*
 * Collects a passenger's real-name details (name, phone, ID number, sex, region, address), checks
 * them and submits them for the logged-in user. initData sets up the toolbar, fills phone and sex
 * from the launching intent, loads a three-level province/city/area list from a bundled JSON
 * asset, and attaches click handlers. The region and sex fields are filled only through pickers,
 * and region is kept as "province-city-area" text that requestSubmitData splits back into three
 * parts. Submission runs checkSubmit, then a confirm dialog, then requestSubmitData, which saves
 * the response and closes the screen. A separate path, onBeforeCode → getCodeSms → handleResult,
 * asks for an SMS code and starts mTimer when one is present.
 */
package cn.com.syrabex.tripbus.ui.informationregist

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import cn.com.syrabex.common.utils.DialogHelper
import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.RegexUtils
import cn.com.syrabex.common.utils.StringUtil
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.JsonBean
import cn.com.syrabex.tripbus.bean.User
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.manager.LoginManager
import cn.com.syrabex.tripbus.model.RealNameResponse

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener

import retrofit2.Call

/**
 * Description: 实名信息注册页面
 */
class RealNameRegistActivity : BaseActivity() {

    /**
     * Nullable, so handleResult's safe call starts it only when it has been assigned.
     */
    private var mTimer : CountDownTimer? = null
    /**
     * Index 0 is male and index 1 is female; selectSex maps dialog positions to these labels, and
     * checkSubmit turns the male label into "1" and any other text into "0".
     */
    private val mSexList = arrayOf("男", "女")
    /**
     * options1Items, options2Items and options3Items are parallel: [i] is a province, [i][j] a
     * city name and [i][j][k] an area. initJsonData builds them at the same outer length so picker
     * indices resolve in all three.
     */
    private var options1Items: List<JsonBean> = ArrayList()
    private val options2Items = ArrayList<ArrayList<String>>()
    private val options3Items = ArrayList<ArrayList<ArrayList<String>>>()
    private val mTime = 60000L
    /**
     * Coded sex sent to the server: "1" for the male label and "0" otherwise. It comes first from
     * the intent and is recomputed in checkSubmit from the field's text.
     */
    var sex = "1"

    override fun getLayoutId(): Int {
        return R.layout.activity_realname_regist
    }

    override fun initData(savedInstanceState: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.title_bar)
        initActionBar(toolbar, R.drawable.icon_black_back)
        val toolbarTitle = findViewById<AppCompatTextView>(R.id.toolbar_title)
        setToolBarTitle(
            mToolbarTitle = toolbarTitle,
            resId = R.string.real_name_regist
        )

        // Non-focusable so a tap does not open the keyboard; the click listeners open the pickers,
        // which are the only way these fields get text.
        findViewById<AppCompatEditText>(R.id.addOrder_address_region).isFocusable = false
        findViewById<AppCompatEditText>(R.id.addOrder_sex).isFocusable = false
        // initJsonData needs the views to be present, because it writes a default region into the
        // field.
        initFirstData()
        initJsonData()
        initlistener()
    }

    /**
     * Called when the SMS code request succeeds; it closes the progress dialog that onBeforeCode
     * opened.
     */
    fun handleResult(type: Int, user: User?) {
        dismissProgressDialog()
        showToast("验证码发送成功！")
        mTimer?.start()
    }

    fun handleFailure() {
        dismissProgressDialog()
    }

    /**
     * 填写页面提交
     */
    private fun checkSubmit() {
        val name = findViewById<AppCompatEditText>(R.id.addOrder_name).text
        val phone = findViewById<AppCompatEditText>(R.id.addOrder_phone).text
        val incard = findViewById<AppCompatEditText>(R.id.addOrder_idcard).text
        val region = findViewById<AppCompatEditText>(R.id.addOrder_address_region).text
        val address = findViewById<AppCompatEditText>(R.id.addOrder_address).text
        // All five fields must be non-empty. After that the trimmed phone goes through
        // RegexUtils.checkMobile, then the ID through checkCode, and the first field that fails
        // gets a toast and focus. The sex field is not checked here because a picker always fills
        // it.
        if (!name.isNullOrEmpty() && !phone.isNullOrEmpty() && !incard.isNullOrEmpty() && !region.isNullOrEmpty() && !address.isNullOrEmpty()){
            val phoneStr = findViewById<AppCompatEditText>(R.id.addOrder_phone).text.toString()
            val incardStr = findViewById<AppCompatEditText>(R.id.addOrder_idcard).text.toString()
            var focusId = 0
            if (!RegexUtils.checkMobile(phoneStr.trim())) {
                showToast("请输入正确的手机号码！")
                focusId = R.id.addOrder_phone
                findViewById<AppCompatEditText>(focusId).requestFocus()
            } else{
                if (RegexUtils.checkCode(incardStr.trim())) {
                    // Example: field text "女" gives sex "0", and "男" gives "1".
                    sex = if (findViewById<AppCompatEditText>(R.id.addOrder_sex).text.toString().equals("男")) "1" else "0"
                    // The request is sent only after the user confirms. Fields are read again and
                    // trimmed at click time, and Cancel only closes the dialog.
                    DialogHelper.getConfirmDialog(context, "提示", "实名信息提交后暂时无法修改，请确保信息准确无误", "确定", "取消", false,
                        DialogInterface.OnClickListener { dialog, _ ->
                            showProgressDialog("提交中...")
                            val name = findViewById<AppCompatEditText>(R.id.addOrder_name).text.toString().trim()
                            val phone = findViewById<AppCompatEditText>(R.id.addOrder_phone).text.toString().trim()
                            val incard = findViewById<AppCompatEditText>(R.id.addOrder_idcard).text.toString().trim()
                            val address = findViewById<AppCompatEditText>(R.id.addOrder_address).text.toString().trim()
                            requestSubmitData(name, phone, incard, sex, address)
                            dialog.dismiss()
                        }, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }).show()
                    return
                }else{
                    showToast("请输入正确的身份证号！")
                    focusId = R.id.addOrder_idcard
                    findViewById<AppCompatEditText>(focusId).requestFocus()
                }
            }

        } else {
            showToast("请填写完整信息")
        }


    }

    /**
     * 发送验证码
     */
    private fun getCodeSms(phone: String) {
        // Asynchronous. Success goes to handleResult, which closes the progress dialog, shows a
        // toast and starts the timer.
        mService?.getCode(phone = phone, type = "1")
            ?.enqueue(object : HICallback() {
                override fun onSuccess(call: Call<String>, data: String) {
                    handleResult(0, null)
                }

                // The progress dialog is always closed. The toast and handleFailure run only when
                // the server supplied a message.
                override fun onError(call: Call<String>, code: Int, msg: String?) {
                    dismissProgressDialog()
                    msg?.let {
                        showToast(it)
                        handleFailure()
                    }
                }
            })
    }

    /**
     * 请求实名注册接口
     */
    private fun requestSubmitData(name: String, phone: String, inCard: String, sex: String, address:String) {
        val regionStr = findViewById<AppCompatEditText>(R.id.addOrder_address_region).text.toString()
        // The region text is split on "-": "A-B-C" gives ["A","B","C"], which become province,
        // city and county in that order.
        val regionList = regionStr.trim().split("-")
        // The request is made only when LoginManager has a current user, whose passengerId
        // identifies the record.
        val user = LoginManager.getInstance(context).user
        user?.let {
            mService?.realNameRegist(it.passengerId,name,
                    sex,
                    phone,
                    inCard,
                province = regionList[0],
                city = regionList[1],
                county = regionList[2],
                    address, "1")?.enqueue(object : HICallback() {
                override fun onSuccess(call: Call<String>, data: String) {
                    // The reply body is parsed into RealNameResponse and saved through the login
                    // manager with flag true before the screen closes.
                    val response = JsonUtils.parse(data, RealNameResponse::class.java)
                    mLoginManager?.saveRealUser(response!!, true)
                    finish()
                }

                // On error the form stays open with its values, so the user can resubmit.
                override fun onError(call: Call<String>, code: Int, msg: String?) {
                    dismissProgressDialog()
                    msg?.let { showToast(it) }
                }
            })
        }

    }

    fun onBeforeCode() {
        // The phone is checked untrimmed. Empty or invalid input gets a toast and focus, and only
        // valid input opens the progress dialog and sends the request.
        val phone = findViewById<AppCompatEditText>(R.id.addOrder_phone).text.toString()
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入您的手机号码！")
            findViewById<AppCompatEditText>(R.id.addOrder_phone).requestFocus()
            return
        }
        if (!RegexUtils.checkMobile(phone)) {
            showToast("请输入正确的手机号码！")
            findViewById<AppCompatEditText>(R.id.addOrder_phone).requestFocus()
            return
        }
        showProgressDialog("获取验证码...")
        getCodeSms(phone)
    }

    /**
     * 初始数据
     */
    private fun initFirstData() {
        // Both values come from intent extras. A sex value of "1" shows the male label, and
        // anything else, including a missing extra, shows the female label.
        val phone = intent.getStringExtra("phoneNum")
        val sexStr = intent.getStringExtra("sex")
        sex = sexStr

        //手机
        findViewById<AppCompatEditText>(R.id.addOrder_phone).setText(if(phone.isNullOrEmpty()) "" else phone)
        //性别
        findViewById<AppCompatEditText>(R.id.addOrder_sex).setText(if(sex.equals("1")) "男" else "女")

    }

    private fun initlistener() {
        // Submit goes through checkSubmit's validation. The sex and region fields open pickers,
        // and the keyboard is hidden first for the region picker.
        findViewById<Button>(R.id.addOrder_submit).setOnClickListener { checkSubmit() }
        findViewById<AppCompatEditText>(R.id.addOrder_sex).setOnClickListener { selectSex() }
        findViewById<AppCompatEditText>(R.id.addOrder_address_region).setOnClickListener {
            //隐藏软键盘
            hideSoftKeyboard()
            selectAddress()
        }
    }

    /**
     * 选择地点
     */
    private fun selectAddress() {
        // The callback gets the selected index at each level and writes "province-city-area",
        // leaving a part empty when its list is empty. For example, indices (0,0,0) give the first
        // province, its first city and that city's first area.
        val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            val tx = (if (options1Items.size > 0) options1Items[options1].pickerViewText else "") +
                    "-" + (if (options2Items.size > 0 && options2Items[options1].size > 0) options2Items[options1][option2] else "") +
                    "-" + if (options2Items.size > 0 && options3Items[options1].size > 0 && options3Items[options1][option2].size > 0) options3Items[options1][option2][options3] else ""
            findViewById<AppCompatEditText>(R.id.addOrder_address_region).setText(tx)
        })
                .setTitleText("城市选择")//标题
                .setContentTextSize(16)
                .setTitleSize(18)
                .setDividerColor(Color.GRAY)
                .setSelectOptions(0, 0, 0)
                .setTextColorCenter(Color.BLACK)
                .setBgColor(Color.parseColor("#F7F7F7"))
                .setTitleBgColor(Color.WHITE)
                .setTitleColor(Color.BLACK)
                .setCancelColor(Color.parseColor("#2776FF"))
                .setSubmitColor(Color.parseColor("#2776FF"))
                .setCancelText("取消")
                .setSubmitText("确定")
                .isRestoreItem(true)
                .isCenterLabel(false)
                .setOutSideColor(resources.getColor(R.color.trans_half))
                .build<Any>()
        // The typed lists are cast to the picker's generic element types. setSelectOptions(0,0,0)
        // opens the wheels at the first entries.
        pvOptions.setPicker(options1Items as MutableList<Any>?, options2Items as MutableList<MutableList<Any>>?, options3Items as MutableList<MutableList<MutableList<Any>>>?)//添加数据源
        pvOptions.show()
    }

    /**
     * 选择性别
     */
    private fun selectSex() {
        val sex = findViewById<AppCompatEditText>(R.id.addOrder_sex)
        val sex_str = StringUtil.doEmpty(sex.text.toString())
        // Preselects the current label in the dialog. Text matching neither label leaves -1, which
        // means no item is checked.
        var chooseItem = -1
        if (TextUtils.equals(sex_str, "女")) {
            chooseItem = 1
        } else if (TextUtils.equals(sex_str, "男")) {
            chooseItem = 0
        }
        AlertDialog.Builder(context) // dialog
                .setTitle("选择性别").setSingleChoiceItems(mSexList, chooseItem) { dialog, which ->
                    findViewById<AppCompatEditText>(R.id.addOrder_sex).setText(mSexList[which])
                    dialog.dismiss()
                }.show()
    }

    /**
     * 省市选择
     */
    private fun initJsonData() { //解析数据
        //  获取json数据
        val JsonData = JsonUtils.getJson(this,"province.json")

        //获取解析数据
        val jsonBean = JsonUtils.parseList(JsonData, JsonBean::class.java)
        options1Items = jsonBean

        for (i in jsonBean.indices){ //遍历省份
            val cityList = ArrayList<String>() //该省的城市列表（第二级）
            val province_AreaList = ArrayList<ArrayList<String>>() //该省的所有地区列表（第三极）

            // For each city, its name goes into the city list and its areas into a matching inner
            // list, so options2Items[i][j] and options3Items[i][j] always refer to the same city.
            for (c in jsonBean[i].cityList.indices){ //遍历城市
                val cityName = jsonBean[i].cityList[c].name
                cityList.add(cityName) //添加城市
                val cityAreaList = ArrayList<String>() //该城市的所有地区列表
                //如果无地区数据，添加占位项，防止三个选项长度不匹配造成崩溃
                if (jsonBean[i].cityList[c].area == null || jsonBean[i].cityList[c].area.size == 0) {
                    cityAreaList.add("无")
                } else {
                    cityAreaList.addAll(jsonBean[i].cityList[c].area)
                }
                province_AreaList.add(cityAreaList) //添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(cityList)

            /**
             * 添加地区数据
             */
            options3Items.add(province_AreaList)

            // Puts the first province, first city and first area into the region field as a
            // default, in the same "-" format the picker writes and requestSubmitData splits.
            findViewById<AppCompatEditText>(R.id.addOrder_address_region).setText(this.options1Items[0].pickerViewText + "-" + options2Items[0][0] + "-" +options3Items[0][0][0])
        }
    }
}
