/*
 * Runs the wallet top-up screen. It loads the user's e-card balance, lets the user pick one of
 * four fixed amounts and an optional coupon, and starts a UnionPay or WeChat payment for the
 * resulting sum. User info is parsed from preferences in initData. Both payment calls send the
 * card id that getCard last stored in App. Coupon state lives in the couponId, couponPrice,
 * couponType, discountvalue and activityId fields; the discounted sum in mCurrentCouponAmount is
 * recomputed on each amount click and on resume. After a successful payment, updateRedPackage and
 * then addRedPackageOrder report the coupon use and clear those fields.
 */
package cn.com.syrabex.tripbus.ui.card.personal

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.com.syrabex.common.utils.Arith
import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.PreferencesUtils
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.SelectAmountAdapter
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.ECard
import cn.com.syrabex.tripbus.bean.WeichatResulRespond
import cn.com.syrabex.tripbus.http.DataUtils
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.http.PassCallback
import cn.com.syrabex.tripbus.model.SmsResponse
import cn.com.syrabex.tripbus.model.UserExtendsResponse
import cn.com.syrabex.tripbus.ui.redpacket.CouponListActivity
import cn.com.syrabex.tripbus.util.WXPayUtil

import com.unionpay.UPPayAssistEx

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.util.concurrent.TimeUnit

import retrofit2.Call

/**
 * The activity itself does not hold the payment result. It waits for onActivityResult (UnionPay,
 * coupon list) or MyReceiver (the WeChat broadcast) to drive the post-payment steps.
 */
class MyPurseActivity : BaseActivity() {
    /**
     * Index of the selected amount in moneyAdapter. A value of -1 means nothing is selected, and
     * onResume skips re-applying the selection in that case.
     */
    private var currentPostion = -1
    /**
     * Assigned in initData. onResume and the coupon callbacks use it after that.
     */
    private lateinit var moneyAdapter: SelectAmountAdapter
    /**
     * Selected top-up amount in whole yuan. It stays 0 until an item is clicked, and onRecharge
     * refuses to open the payment sheet while it is 0.
     */
    var mCurrentAmount = 0
    /**
     * Parsed from the "user_info" preference in initData. Its id is the key getCard uses to fetch
     * the e-card.
     */
    private lateinit var mResponse: UserExtendsResponse
    /**
     * Request code used to open CouponListActivity. onActivityResult also matches this value
     * against the result code to recognise a returned coupon.
     */
    private val REDPACKAGE_CODE = 0X01
    /**
     * Set only when getCard succeeds with code "00" and non-null data.
     */
    private lateinit var eCard: ECard

    //银联支付模式
    private val mMode = "00"

    /**
     * Fetches the card for the current user. On error it shows the message and closes the screen.
     * On success with code "00", it stores the card id in App under "ecard_id" for the payment
     * calls. It also caches a non-null balance in preferences as a float and shows it with two
     * decimals, or 0.00 when the balance is null. onResume calls this each time, so the balance
     * refreshes after returning from a payment app.
     */
    private fun getCard() {
        DataUtils.geteCards(mResponse.id, object : PassCallback<ECard>() {
            override fun onError(msg: String) {
                CustomToast.info(this@MyPurseActivity.context, msg)
                finish()
            }

            override fun onSuccess(data: ECard?, code: String, msg: String) {
                if ("00" == code && data != null) {
                    this@MyPurseActivity.eCard = data
                    App.set("ecard_id", data.id)
                    if (data.getBalance() == null) {
                        findViewById<AppCompatTextView>(R.id.wallet_balance).setText(String.format("%.2f", BigDecimal.ZERO))
                    } else {
                        PreferencesUtils.put(this@MyPurseActivity.context, "ecard_balance", data.getBalance().toFloat())
                        findViewById<AppCompatTextView>(R.id.wallet_balance).setText(String.format("%.2f", data.getBalance()))
                    }
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_purse
    }

    /**
     * Builds the screen in order. First it sets up the toolbar and parses the user. Then it sets
     * up the two-column amount grid and its click handler, loads the amounts 10, 20, 50 and 100,
     * and wires the buttons. Last it queries whether coupons are enabled and registers the local
     * receiver that onDestroy unregisters.
     */
    override fun initData(bundle: Bundle?) {
        initActionBar(findViewById<Toolbar>(R.id.include), R.drawable.icon_black_back)
        setToolBarTitle(findViewById<AppCompatTextView>(R.id.toolbar_title), R.string.my_purse)
        mResponse = JsonUtils.parse(PreferencesUtils.get(context,
                "user_info", "") as String, UserExtendsResponse::class.java)
        findViewById<RecyclerView>(R.id.moneyRecycler).setNestedScrollingEnabled(true)
        findViewById<RecyclerView>(R.id.moneyRecycler).layoutManager = GridLayoutManager(context, 2, LinearLayoutManager.VERTICAL, false)
        moneyAdapter = SelectAmountAdapter(R.layout.pass_item_select_amount)
        // Clicking an amount enables the recharge button, records the selection, and, when a
        // coupon is chosen, recomputes mCurrentCouponAmount. A coupon type of 0 is a direct
        // reduction floored at 0.01: amount 10 with price 12 gives -2, which becomes 0.01. An
        // empty type counts as -1, meaning no discount. Any other type is a threshold reduction:
        // amount 20 with threshold 50 stays 20.0, while amount 50 with price 5 gives 45.0.
        moneyAdapter.setOnItemClickListener { adapter, view, position ->
            if (!findViewById<AppCompatTextView>(R.id.recharge).isEnabled()) {
                findViewById<AppCompatTextView>(R.id.recharge).isEnabled = true
            }
            currentPostion = position
            val amount = adapter.getItem(position) as Int
            mCurrentAmount = amount
            this@MyPurseActivity.moneyAdapter.setCurrentPosition(position)
            // Without a coupon, mCurrentCouponAmount is left as it was. showSelectPay and the
            // payment methods then ignore it, because they also check couponId and couponPrice.
            if (couponId != null && !TextUtils.isEmpty(couponId)) {
                val discountValue = if (discountvalue != null && !TextUtils.isEmpty(discountvalue)) {
                    discountvalue.toDouble()
                } else {
                    0.toDouble()
                }
                val discountMoney = if (couponPrice != null && !TextUtils.isEmpty(couponPrice)) {
                    couponPrice.toDouble()
                } else {
                    0.toDouble()
                }
                val discountType = if (couponType != null && !TextUtils.isEmpty(couponType)) {
                    couponType.toInt()
                } else {
                    -1
                }
                moneyAdapter.setDiscountMoney(discountType, discountMoney, discountValue)
                mCurrentCouponAmount = if (discountType == 0) {
                    val res = amount - discountMoney
                    if (Arith.round(res, 2) <= 0) 0.01 else Arith.round(res, 2)
                } else if (discountType == -1) {
                    amount.toDouble()
                } else {
                    if (amount.toDouble() < discountValue) {
                        amount.toDouble()
                    } else {
                        Arith.round(amount - discountMoney, 2)
                    }
                }
            }
        }
        moneyAdapter.bindToRecyclerView(findViewById(R.id.moneyRecycler))
        moneyAdapter.setNewData(listOf(10, 20, 50, 100))
        findViewById<AppCompatTextView>(R.id.getOnRecord).setOnClickListener { launchActivity(RechargeRecordActivity::class.java) }
        findViewById<AppCompatTextView>(R.id.recharge).setOnClickListener { onRecharge() }
        // The caller sees RESULT_CANCELED unless showSuccess later replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED)
        // A true boolean "user_id" extra shows the blocking recharge-note dialog. That dialog can
        // only be closed with its own button.
        if (intent.getBooleanExtra("user_id", false)) showNote() else showProgressDialog(getString(R.string.loading_text))
        dismissProgressDialog()
        // The coupon row's visibility and the coupon taken from the launching intent both depend
        // on this server check.
        isOpenRedPackage()
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, IntentFilter("com.hennansoft.tripbus.wechat.paysucess_coupon"))
    }

    /**
     * Dims the whole window to 30% opacity while the payment sheet is open. lightOn restores it
     * when the sheet is dismissed.
     */
    private fun lightOff() {
        val lp = window.attributes
        lp.alpha = 0.3f
        window.attributes = lp
    }

    private fun lightOn() {
        val lp = window.attributes
        lp.alpha = 1f
        window.attributes = lp
    }

    private fun onRecharge() {
        if (mCurrentAmount == 0) {
            showInfoToast("请选择充值金额！")
        } else {
            showSelectPay()
        }
    }

    /**
     * The dialog is not cancelable, so the inflated dialog_recharge button is the only way to
     * close it.
     */
    private fun showNote() {
        val note = layoutInflater.inflate(R.layout.pass_dialog_recharge_note, null)
        val recharge = note.findViewById<AppCompatTextView>(R.id.dialog_recharge)
        val dialog = AlertDialog.Builder(context).setView(note).setCancelable(false).create()
        recharge.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Shows a bottom sheet to choose a payment channel. It reads the App flags
     * "extra_flag_wechat_pay" (a string) and "extra_flag_union" (an int). If only UnionPay is on,
     * the WeChat row is hidden; if only WeChat is on, the UnionPay row is hidden and WeChat is
     * preselected. In every other case both rows stay and unionPay defaults to true. The sheet is
     * focusable and closes on outside touch, and closing it restores the window brightness.
     */
    private fun showSelectPay() {
        val wx = App.get("extra_flag_wechat_pay", "0")
        val union = App.get("extra_flag_union", 0)
        val rootView = (findViewById<ViewGroup>(android.R.id.content)).getChildAt(0)
        val pw = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        var unionPay = true
        val bottomView = layoutInflater.inflate(R.layout.layout_select_pay, null)
        val checkBox = bottomView.findViewById<ImageView>(R.id.checkBox)
        val checkBoxWetchat = bottomView.findViewById<ImageView>(R.id.checkBox_wetchat)
        val unionGroup = bottomView.findViewById<Group>(R.id.union_group)
        val wxGroup = bottomView.findViewById<Group>(R.id.wx_group)
        val dialogMoney = bottomView.findViewById<TextView>(R.id.dialog_money)
        val dialogCancel = bottomView.findViewById<TextView>(R.id.dialog_cancel)
        val surePay = bottomView.findViewById<TextView>(R.id.sure_pay)
        // With a coupon, the sum is the raw Double followed by 元, so 45 shows as "45.0元". Without
        // one, the sum is formatted to two decimals, for example "10.00元".
        if (couponId != null && couponPrice != null && !TextUtils.isEmpty(couponId) && !TextUtils.isEmpty(couponPrice)) {
            dialogMoney.setText(mCurrentCouponAmount.toString() + "元")
        } else {
            dialogMoney.setText(String.format("%.02f元", mCurrentAmount.toFloat()))
        }
        dialogCancel.setOnClickListener { pw.dismiss() }
        if (wx != "1" && union == 1) {
            unionPay = true
            wxGroup.visibility = View.GONE
            checkBox.setImageResource(R.drawable.ic_radio_check)
            checkBoxWetchat.setImageResource(R.drawable.ic_radio_unchecked)
        }
        if (union != 1 && wx == "1") {
            unionPay = false
            unionGroup.visibility = View.GONE
            checkBoxWetchat.setImageResource(R.drawable.ic_radio_check)
            checkBox.setImageResource(R.drawable.ic_radio_unchecked)
        }
        surePay.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                pw.dismiss()
                // The sheet is dismissed before the payment starts, so the brightness is restored
                // first.
                if (unionPay) startUnionPay() else startWetchatPay()
            }

        })
        checkBox.setOnClickListener {
            checkBox.setImageResource(R.drawable.ic_radio_check)
            checkBoxWetchat.setImageResource(R.drawable.ic_radio_unchecked)
            unionPay = true
        }
        checkBoxWetchat.setOnClickListener {
            unionPay = false
            checkBoxWetchat.setImageResource(R.drawable.ic_radio_check)
            checkBox.setImageResource(R.drawable.ic_radio_unchecked)
        }
        pw.contentView = bottomView
        pw.animationStyle = R.style.BottomDialogStyle
        pw.isFocusable = true
        pw.isOutsideTouchable = true
        pw.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        pw.setOnDismissListener({ lightOn() })
        pw.showAtLocation(rootView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        lightOff()
    }

    /**
     * Shows a non-cancelable success dialog and dismisses it after three seconds, setting
     * RESULT_OK at that moment. A coupon use is reported at once through updateRedPackage, without
     * waiting for the timer.
     */
    private fun showSuccess() {
        val dialog = AlertDialog.Builder(context).setView(R.layout.pass_dialog_recharge_sucess).setCancelable(false).create()
        dialog.show()

        Single.timer(3, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Long> {
            dialog.dismiss()
            setResult(Activity.RESULT_OK)
        })
        if (couponId != null && !TextUtils.isEmpty(couponId)) {
            updateRedPackage()
        }
    }

    /**
     * Works out three amounts in fen. trade_money is the chosen amount, real_money is the amount
     * actually paid, and discount_money is the coupon value. It then requests a transaction number
     * through DataUtils.getTn and hands it to the UnionPay plugin.
     */
    private fun startUnionPay() {
        val trade_money = (mCurrentAmount * 100).toString()
        var discount_money = "0"
        var real_money:String? = ""
        // Example: amount 50 with a 5-yuan reduction coupon gives trade "5000", real "4500" and a
        // discount from couponPrice times 100.
        if (couponId != null && couponPrice != null && !TextUtils.isEmpty(couponId) && !TextUtils.isEmpty(couponPrice)) {
            //优惠券的折后金额
            real_money = (mCurrentCouponAmount * 100).toFloat().toInt().toString()
            discount_money = (couponPrice.toFloat() * 100).toString()
        } else {
            real_money = (mCurrentAmount * 100).toString()
        }
        // When the coupon did not lower the price, such as a threshold that was not reached, real
        // equals trade. The discount is then reset to "0".
        if (trade_money == real_money) {
            discount_money = "0"
            real_money = (mCurrentAmount * 100).toString()
        }
        // A real amount of "1" means the 0.01 floor was hit. The discount is then derived as trade
        // minus 1: amount 10 gives 1000 - 1 = 999.
        if (real_money == "1") {
            //实付1分时，优惠金额取交易金额与实付金额之差
            discount_money = (trade_money.toInt() - real_money.toInt()).toString()
        }
        showProgressDialog("正在努力支付中,请稍后...")
        DataUtils.getTn(App.get("ecard_id", 0L), real_money, discount_money, trade_money, object : PassCallback<SmsResponse>() {
            override fun onError(throwable: String) {
                dismissProgressDialog()
                this@MyPurseActivity.showErrorToast("支付失败，请重试！")
            }

            override fun onSuccess(data: SmsResponse?, code: String, msg: String) {
                dismissProgressDialog()
                if (data != null) {
                    if (data.respCode == "00") {
                        // The pay flow needs the UnionPay wallet app. Without it the user only
                        // gets a toast and no payment starts.
                        if (!UPPayAssistEx.checkWalletInstalled(this@MyPurseActivity)) {
                            showInfoToast("请安装云闪付APP！")
                            return
                        }
                        try {
                            UPPayAssistEx.startPay(activity, null, null,
                                    data.tn, mMode)
                        } catch (e: Exception) {
                            showErrorToast("支付失败，请重试！")
                        }

                    } else {
                        // Server messages are cut before the first "[", so "abc[xyz]" is shown as
                        // "abc". An empty or null message leads to an empty error toast.
                        var msg = data.respMsg ?: ""
                        if (!TextUtils.isEmpty(msg) && msg.contains("["))
                            msg = msg.substring(0, msg.indexOf("["))
                        this@MyPurseActivity.showErrorToast(msg)
                    }
                }
            }
        })
    }

    /**
     * Derives trade, real and discount amounts in fen exactly as startUnionPay does. It then asks
     * the server for WeChat prepay data for the stored card id. Unlike the UnionPay path, no
     * progress dialog is shown here.
     */
    private fun startWetchatPay() {
        val trade_money = (mCurrentAmount * 100).toString()
        var discount_money = "0"
        var real_money = ""
        if (couponId != null && couponPrice != null && !TextUtils.isEmpty(couponId) && !TextUtils.isEmpty(couponPrice)) {
            //优惠券的折后金额
            real_money = (mCurrentCouponAmount * 100).toFloat().toInt().toString()
            discount_money = (couponPrice.toFloat() * 100).toString()
        } else {
            real_money = (mCurrentAmount * 100).toString()
        }
        if (trade_money == real_money) {
            discount_money = "0"
            real_money = (mCurrentAmount * 100).toString()
        }
        if (real_money == "1") {
            //实付1分时，优惠金额取交易金额与实付金额之差
            discount_money = (trade_money.toInt() - real_money.toInt()).toString()
        }
        DataUtils.wetchatPay(App.get("ecard_id", 0L).toString() + "", "", real_money, "APP", discount_money, trade_money, object : DataUtils.OnResultListener<WeichatResulRespond> {
            override fun onError(throwable: Throwable) {
                showErrorToast("支付失败，请检查相关配置是否准确")
            }

            override fun onSuccess(result: WeichatResulRespond) {

                // Builds the client pay request from the prepay fields the server returned, with
                // the fixed package value "Sign=WXPay". The result of this payment arrives later
                // through the local broadcast that MyReceiver handles, not through
                // onActivityResult.
                val weichatBean =     WXPayUtil.WXPayBuilder()
                        .setAppId("YOUR_WECHAT_APP_ID")
                        .setPartnerId(result.data?.partnerid)
                        .setPrepayId(result.data?.prepayid)
                        .setPackageValue("Sign=WXPay")
                        .setNonceStr(result.data?.noncestr)
                        .setTimeStamp(result.data?.timestamp.toString())
                        .setSign(result.data?.paySign)
                        .build()

                weichatBean.toWXPayNotSign(this@MyPurseActivity)

            }
        })
    }


    /**
     * Branches on the result code, not the request code. Result code REDPACKAGE_CODE carries the
     * chosen coupon's extras. Any other code with non-null data is read as a payment result from
     * its "pay_result" extra, compared case-insensitively. Unknown values are ignored, and null
     * data returns before the super call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            REDPACKAGE_CODE -> {
                if (data == null) return
                couponId = data.getStringExtra("id") ?: ""
                couponPrice = data.getStringExtra("price") ?: ""
                couponType = data.getStringExtra("type") ?: ""
                activityId = data.getStringExtra("activityId") ?: ""
                // A non-zero type is a threshold reduction, shown as "满X减Y". The label is only
                // updated when the discountvalue extra exists. Type "0" shows "-￥" followed by the
                // price.
                if (couponType != null && couponType != "0") {
                    //非0为满减
                        if (data.getStringExtra("discountvalue") != null) {
                            discountvalue = data.getStringExtra("discountvalue")
                             (findViewById<TextView>(R.id.tv_select_coupon_price)).setText("满" + discountvalue + "减" + couponPrice)
                    }
                } else {
                    //0是减免
                    (findViewById<TextView>(R.id.tv_select_coupon_price)).text  =  "-￥" + couponPrice
                }
            }
            else -> if (data == null)
                return
            else {
                val payResult: String = data.extras!!.getString("pay_result") ?: ""
                when {
                    payResult.equals("success", true) -> showSuccess()
                    payResult.equals("fail", true) -> showErrorToast("支付失败！")
                    payResult.equals("cancel", true) -> showInfoToast("用户取消了支付")
                    else -> {
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * These coupon fields are empty when no coupon is chosen. Every coupon branch checks couponId
     * against empty before using them.
     */
    var couponId: String = ""//红包id
    var couponPrice: String = ""//红包金额
    var couponType: String = ""//红包类型，0为减免
    var discountvalue: String = ""//满多少可减
    var activityId: String = ""//红包活动id
    /**
     * Amount to pay after the coupon, in yuan. It is only meaningful while couponId is non-empty,
     * and it is reported to the server as a string.
     */
    var mCurrentCouponAmount: Double = 0.toDouble()//红包活动折后总金额

    /**
     * Records the coupon order on the server. It uses the tenant code from App and the couponType
     * field together with the arguments. Nothing is sent when there is no logged-in user or
     * passenger id. Success and error reset all coupon fields, clear the label, and set the
     * adapter discount back to type -1, so each coupon is applied to only one payment.
     */
    fun addRedPackageOrder(couponId: String, tenantCode: String, passengerId: String, phoneNum: String, couponPrice: String
                           , paymoney: String, chargeMoney: String, currentDate: String, activityId: String) {
        if (mLoginManager == null) return
        val user = mLoginManager?.user
        if (user != null) {
            val id = user.passengerId
            if (id != null) {
                mService!!.AddRedpackageOrder(couponId, App.get("tenant_code", ""), id, mLoginManager?.getUser()!!.phoneNum,
                        couponPrice, paymoney, chargeMoney, currentDate, activityId, couponType)
                        .enqueue(object : HICallback() {
                            override fun onSuccess(call: Call<String>?, data: String?) {
                                this@MyPurseActivity.couponId = ""
                                this@MyPurseActivity.couponPrice = ""
                                this@MyPurseActivity.couponType = ""
                                this@MyPurseActivity.discountvalue = ""
                                this@MyPurseActivity.activityId = ""
                                findViewById<TextView>(R.id.tv_select_coupon_price).text = ""
                                 if (moneyAdapter==null) return
                                moneyAdapter.setDiscountMoney(-1, 0.0, 0.0)
                            }

                            override fun onError(call: Call<String>?, code: Int, msg: String?) {
                                this@MyPurseActivity.couponId = ""
                                this@MyPurseActivity.couponPrice = ""
                                this@MyPurseActivity.couponType = ""
                                this@MyPurseActivity.discountvalue = ""
                                this@MyPurseActivity.activityId = ""
                                findViewById<TextView>(R.id.tv_select_coupon_price).text = ""
                                if (moneyAdapter==null) return
                                moneyAdapter.setDiscountMoney(-1, 0.0, 0.0)
                            }
                        }
                        )
            }
        }

    }

    /**
     * Asks the server whether coupons are enabled for the tenant. On error the coupon row is
     * hidden, and a toast appears only if a coupon is already set. On success the row is shown,
     * and the coupon is taken from the launching intent's extras, with missing strings becoming
     * empty. Tapping the row opens CouponListActivity in select mode.
     */
    fun isOpenRedPackage() {
        mService!!.getIsOpenCoupon(App.get("tenant_code", "")).enqueue(object : HICallback() {
            override fun onError(call: Call<String>, code: Int, msg: String) {
                (findViewById<LinearLayout>(R.id.ll_select_coupon)).visibility = View.GONE
                if (couponId != null && !TextUtils.isEmpty(couponId))
                this@MyPurseActivity.showToast(  "该城市未开通摇红包功能！")
            }

            override fun onSuccess(call: Call<String>?, data: String?) {
                (findViewById<LinearLayout>(R.id.ll_select_coupon)).visibility = View.VISIBLE
                activityId = if (intent.getStringExtra("activityId") == null) "" else intent.getStringExtra("activityId")
                couponId = if (intent.getStringExtra("id") == null) "" else intent.getStringExtra("id")
                couponPrice =if (intent.getStringExtra("price") == null) "" else intent.getStringExtra("price")
                if (intent.getStringExtra("type") == null) {
                    this@MyPurseActivity.couponType = ""
                } else {
                    this@MyPurseActivity.couponType = intent.getStringExtra("type")
                    // Type "0" is a direct reduction. Any other non-null type reads discountvalue
                    // from the intent for the "满X减Y" label.
                    if (couponType == "0") {
                        findViewById<TextView>(R.id.tv_select_coupon_price).text = "-￥" + couponPrice
                    } else {
                        discountvalue = intent.getStringExtra("discountvalue")
                        findViewById<TextView>(R.id.tv_select_coupon_price).text = ("满" + discountvalue + "减" + couponPrice)
                    }
                }
                (findViewById<LinearLayout>(R.id.ll_select_coupon)).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        startActivityForResult(Intent(context, CouponListActivity::class.java).putExtra("select", 1), REDPACKAGE_CODE)//我的优惠券列表
                    }

                })
            }
        })
    }


    /**
     * Unregisters the receiver registered in initData.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (myReceiver == null) return
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver)
    }

    /**
     * Reloads the balance. If an amount was selected before, it re-applies that selection and
     * recomputes the coupon sum, which picks up a coupon returned in onActivityResult. Unlike the
     * click handler, the threshold branch here is also floored at 0.01: amount 10 with price 12
     * and threshold 10 gives 0.01.
     */
    override fun onResume() {
        super.onResume()
        getCard()
        if (moneyAdapter==null) return
        if (currentPostion >= 0) {
            val amount = moneyAdapter.getItem(currentPostion) as Int
            mCurrentAmount = amount
            moneyAdapter.setCurrentPosition(currentPostion)
            if (couponId != null && !TextUtils.isEmpty(couponId)) {
                val discountValue = if (discountvalue != null && !TextUtils.isEmpty(discountvalue)) {
                    discountvalue.toDouble()
                } else {
                    0.toDouble()
                }
                val discountMoney = if (couponPrice != null && !TextUtils.isEmpty(couponPrice)) {
                    couponPrice.toDouble()
                } else {
                    0.toDouble()
                }
                val discountType = if (couponType != null && !TextUtils.isEmpty(couponType)) {
                    couponType.toInt()
                } else {
                    -1
                }
                moneyAdapter.setDiscountMoney(discountType, discountMoney, discountValue)
                mCurrentCouponAmount = if (discountType == 0) {
                    val res = amount - discountMoney
                    if (Arith.round(res, 2) <= 0) 0.01 else Arith.round(res, 2)
                } else if (discountType == -1) {
                    amount.toDouble()
                } else {
                    if (amount.toDouble() < discountValue) {
                        amount.toDouble()
                    } else {
                        val res = amount - discountMoney
                        if (Arith.round(res, 2) <= 0) 0.01 else Arith.round(res, 2)
                    }
                }
            }
        }
    }

    /**
     * Reports the coupon as used, with the paid and chosen amounts and the current date. Only on
     * success does it go on to addRedPackageOrder, which clears the coupon state. On error nothing
     * changes, so the coupon fields stay set.
     */
    fun updateRedPackage() {
        if (mLoginManager == null) return
        val user = mLoginManager?.getUser()
        if (user != null) {
            val id = user.passengerId
            if (id != null) {
                mService!!.updateRedpackageState(couponId, App.get("tenant_code", ""), id, mLoginManager?.getUser()!!.phoneNum,
                        couponPrice, mCurrentCouponAmount.toString() + "", mCurrentAmount.toString() + "", DateUtils.getCurrentDate(), activityId)
                        .enqueue(object : HICallback() {
                            override fun onSuccess(call: Call<String>?, data: String?) {
                                addRedPackageOrder(couponId, App.get("tenant_code", ""), id, mLoginManager?.user?.phoneNum ?: "",
                                        couponPrice, mCurrentCouponAmount.toString(), mCurrentAmount.toString(), DateUtils.getCurrentDate(), activityId)
                            }

                            override fun onError(call: Call<String>?, code: Int, msg: String?) {
                            }
                        })
            }
        }
    }

    /**
     * 微信支付回调更新包记录
     */
    private var myReceiver = MyReceiver()

    /**
     * Receives the "paysucess_coupon" local broadcast. When a coupon was applied, it starts the
     * same usage report that showSuccess starts for UnionPay.
     */
    inner class MyReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (couponId != null && !TextUtils.isEmpty(couponId)) {
                updateRedPackage()
            }
        }
    }
}
