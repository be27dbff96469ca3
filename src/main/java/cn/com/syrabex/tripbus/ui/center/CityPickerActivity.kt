/*
 * Lets the user pick a service city from a grid of Company entries fetched from the backend for
 * the logged-in passenger. Tapping an entry that already carries a card account and password
 * selects it directly. Otherwise the card is first registered through updateCard, and the entry is
 * selected only if that call succeeds. Selection in backResult writes the company's card
 * credentials to the saved user and its settings to the App store, then returns the city name,
 * code and alias as the activity result. mCurrentCity and mCurrentCode start from the launching
 * intent's extras and are replaced on selection.
 */
package cn.com.syrabex.tripbus.ui.center

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.syrabex.common.utils.DensityUtils
import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.StringUtil
import cn.com.syrabex.common.widget.GridItemDecoration
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.CityPickerAdapter
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.Company
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.manager.LoginManager
import cn.com.syrabex.tripbus.util.LoginHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import retrofit2.Call

class CityPickerActivity : BaseActivity() {
    private lateinit var mAdapter: CityPickerAdapter
    /**
     * lateinit: assigned in initData, so it must not be read before initData has run.
     */
    private lateinit var mCurrentCity: String
    private lateinit var mCurrentCode: String

    override fun getLayoutId(): Int {
        return R.layout.activity_city_picker
    }

    override fun initData(bundle: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initActionBar(toolbar, R.drawable.icon_black_back)
        val toolbarTitle = findViewById<AppCompatTextView>(R.id.toolbar_title)
        setToolBarTitle(toolbarTitle, R.string.my_city)
        mCurrentCity = StringUtil.doEmpty(intent.getStringExtra("city_name"))
        mCurrentCode = StringUtil.doEmpty(intent.getStringExtra("city_code"))
        // Three equal columns scrolling vertically; the decoration below adds a 10dp white gap
        // between cells.
        findViewById<RecyclerView>(R.id.city_recycler).layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        val spaceDp = DensityUtils.dp2px(context, 10f)
        findViewById<RecyclerView>(R.id.city_recycler).addItemDecoration(GridItemDecoration.Builder(context).color(R.color.white).size(spaceDp).build())
        findViewById<AppCompatTextView>(R.id.current_city).text = String.format("当前城市：%s", mCurrentCity)
        mAdapter = CityPickerAdapter(R.layout.item_visited_city)
        // Both fields must be non-blank to skip registration; an entry with an account but a blank
        // password still goes through updateCard.
        mAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as Company
            if (!item.cardAccount.isNullOrBlank() && !item.cardPassword.isNullOrBlank()) {
                backResult(item)
            } else {
                updateCard(item)
            }
        }
        mAdapter.bindToRecyclerView(findViewById(R.id.city_recycler))
        getData()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_search_clear -> {
                findViewById<AutoCompleteTextView>(R.id.et_search).setText("")
                val view = findViewById<ImageView>(R.id.iv_search_clear)
                view.visibility = View.GONE
                hideSoftKeyboard()
            }
        }
    }

    /**
     * Loads the city list once, when the screen opens. The progress dialog shown here is dismissed
     * in both callbacks.
     */
    private fun getData() {
        showProgressDialog(getString(R.string.loading_txt))
        // A missing login manager or user sends an empty passenger id instead of skipping the
        // request.
        val passengerId = mLoginManager?.user?.passengerId ?: ""
        mService?.getCity(passengerId)?.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>, data: String) {
                // Replaces any data already in the adapter with the parsed Company list.
                val list = JsonUtils.json2List(data, Company::class.java)
                mAdapter.setNewData(list)
                Thread.sleep(500)
                dismissProgressDialog()
            }

            // A failed load closes the picker without calling setResult, so the caller gets no
            // city.
            override fun onError(call: Call<String>, code: Int, msg: String?) {
                if (msg != null) {
                    showToast(msg)
                }
                dismissProgressDialog()
                finish()
            }
        })
    }

    /**
     * Registers the user's card for the chosen company's one-card code and org, and selects that
     * company only after the server accepts it. On error the picker stays open, so the user can
     * try again.
     */
    private fun updateCard(company: Company) {
        showProgressDialog(getString(R.string.uploading))
        val user = mLoginManager?.user
        if(user != null){
            mService?.updateCard(user.phoneNum,
                    user.password, user.passengerId, company.oneCardCode, company.orgId)
                    ?.enqueue(object : HICallback() {
                        override fun onSuccess(call: Call<String>, data: String) {
                            dismissProgressDialog()
                            backResult(company)
                        }

                        override fun onError(call: Call<String>, code: Int, msg: String?) {
                            if (msg != null) {
                                showToast(msg)
                            }
                            dismissProgressDialog()
                        }
                    })
        } else {
            dismissProgressDialog()
        }

    }

    /**
     * Applies a chosen company to the saved user and to the App store, then closes the picker with
     * RESULT_OK.
     */
    fun backResult(item: Company) {
        //判断切换城市后card_account,card_password改变，修改帐号密码
        val user = mLoginManager?.user
        if(user != null){
            // A null company account falls back to the user's phone number and a null password to
            // an empty string. The App store, by contrast, receives the raw values, nulls
            // included.
            user.cardAccount = item.cardAccount?: user.phoneNum
            user.cardPassword = item.cardPassword?: ""
            LoginManager.getInstance(context).saveUser(user, true)
        }
        App.set("card_account", item.cardAccount)
        App.set("card_password", item.cardPassword)

        // A county takes precedence over its city. For example, blank countyName gives
        // cityName/cityId, while a set countyName gives countyName and countyId, with "" if
        // countyId is null.
        if (item.countyName.isNullOrBlank()) {
            mCurrentCity = item.cityName
            mCurrentCode = item.cityId
        } else {
            mCurrentCity = item.countyName
            mCurrentCode = item.countyId?:""
        }
        findViewById<AppCompatTextView>(R.id.current_city).text = String.format("当前城市：%s", mCurrentCity)
        // Per-city feature flags; the three Open flags are stored as Ints, while the wechat-pay,
        // yipay and bus flags are stored as they are.
        App.set("is_open", false)
        App.set("city_name", mCurrentCity)
        App.set("city_code", mCurrentCode)
        App.set("tenant_code", item.tenantCode)
        App.set("extra_flag_wechat", item.flagOpenWechat.toInt())
        App.set("extra_flag_union", item.flagOpenUnionPay.toInt())
        App.set("extra_flag_face", item.flagOpenFace.toInt())
        App.set("extra_city_alias", item.nickName)
        App.set("extra_org_id", item.orgId)
        App.set("extra_flag_wechat_pay", item.flagOpenWechatPay)
        App.set("extra_flag_yipay", item.bastPay)
        App.set("flag_open_bus", item.flagOpenBus)
        // Both helpers run after the new city values are stored and before finish.
        LoginHelper.getInstance().getEcard(this)
        LoginHelper.getInstance().getRiskMoney(this)
        // The caller receives the same name and code written to the App store, plus the company
        // alias.
        val intent = Intent()
                .putExtra("city_name", mCurrentCity)
                .putExtra("city_code", mCurrentCode)
                .putExtra("extra_city_alias", item.nickName)
        setResult(RESULT_OK, intent)
        finish()
    }
}
