/*
 * Shows a ride QR code for the current user and keeps it fresh, switching between a
 * personal-account and a WeChat payment type. initView sizes the views, opens a WebSocket keyed by
 * the stored user id, picks a default pay type and starts a 20-second timer that calls
 * refreshQrCode. The shared flag mStop pauses that timer whenever the screen is paused, a dialog
 * is open or the server reports a blocking result code. A text message on the socket opens
 * ScanSuccessActivity, and an OK result from it finishes the host activity.
 */
package cn.com.syrabex.tripbus.ui.card.home

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout

import cn.com.syrabex.common.utils.DensityUtils
import cn.com.syrabex.common.utils.DialogHelper
import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.PreferencesUtils
import cn.com.syrabex.common.utils.log.HILog
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseHiddenFragment
import cn.com.syrabex.tripbus.bean.WxNoPassBean
import cn.com.syrabex.tripbus.http.DataUtils
import cn.com.syrabex.tripbus.http.PassCallback
import cn.com.syrabex.tripbus.model.UserExtendsResponse
import cn.com.syrabex.tripbus.ui.card.personal.MyPurseActivity
import cn.com.syrabex.tripbus.ui.card.personal.RideRecordActivity
import cn.com.syrabex.tripbus.util.WXPayUtil
import cn.com.syrabex.tripbus.wsmanager.WsManager
import cn.com.syrabex.tripbus.wsmanager.listener.WsStatusListener

import com.tencent.mm.opensdk.openapi.IWXAPI

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Response

import okio.ByteString

class GetOnFragment : BaseHiddenFragment(), View.OnClickListener {

	private var userId = 0L
	private var cardId = 0L
	private var wsManager: WsManager? = null
	private var mMobile = ""
	private var mPass = ""
	private val userName = "10000000000"
	private val payWay = arrayOf("个人账户", "微信代扣")
	/**
	 * Pay type sent with each QR request: "01" for the personal account, "02" for the WeChat
	 * option; every branch that changes it also updates the account_type label.
	 */
	private var mPayType = "01"
	private var mResponse: UserExtendsResponse? = null
	/**
	 * While true, timer ticks are filtered out, but manual refreshes still run.
	 */
	private var mStop = false
	/**
	 * Lets onResume skip its direct refresh on the first resume only.
	 */
	private var isfirst = true
	/**
	 * Set true at the end of initView and false in onDestroyView; defaultPayTpye starts the timer
	 * only when it is true.
	 */
	private var configSuccess = false
	private var qrTimer: Disposable? = null
	private var api: IWXAPI? = null

	companion object {
		@JvmStatic
		fun newInstance(account: String, password: String): GetOnFragment {
			val fragment = GetOnFragment()
			val bundle = Bundle()
			bundle.putString("mobile", account)
			bundle.putString("password", password)
			fragment.arguments = bundle
			return fragment
		}
	}

	override fun getLayoutId(): Int = R.layout.fragment_get_on

	override fun initView() {
		// The stored user JSON supplies the id used in the WebSocket path; if it parses to null,
		// userId stays 0.
		var userinfo: String = PreferencesUtils[hostContext, "user_info", ""] as String
		mResponse = JsonUtils.parse(userinfo, UserExtendsResponse::class.java)
		userId = mResponse?.id ?: 0L
		// The QR frame is a square of screen width minus 40dp, e.g. 1080px at density 3 gives 1080
		// - 120 = 960px; the card behind it is 50dp taller (1110px) and the code image is screen
		// minus 140dp (660px).
		var screenW = DensityUtils.getScreenWidth(hostContext) - DensityUtils.dp2px(hostContext, 40F)
		var params = requireView().findViewById<ConstraintLayout>(R.id.qrCodeView).layoutParams as ConstraintLayout.LayoutParams
		params.height = screenW
		params.width = screenW
		requireView().findViewById<ConstraintLayout>(R.id.qrCodeView).layoutParams = params
		var height = screenW + DensityUtils.dp2px(hostContext, 50F)
		var params2 = requireView().findViewById<TextView>(R.id.top_Card).layoutParams as ConstraintLayout.LayoutParams
		params2.height = height
		requireView().findViewById<TextView>(R.id.top_Card).layoutParams = params2
		var qrImg = DensityUtils.getScreenWidth(hostContext) - DensityUtils.dp2px(hostContext, 140F)
		var params3 = requireView().findViewById<AppCompatImageView>(R.id.qr_code).layoutParams as ConstraintLayout.LayoutParams
		params3.height = qrImg
		params3.width = qrImg
		requireView().findViewById<AppCompatImageView>(R.id.qr_code).layoutParams = params3
		requireView().findViewById<TextView>(R.id.refresh_qr_code).setOnClickListener(this)
		requireView().findViewById<TextView>(R.id.account_change).setOnClickListener(this)
		requireView().findViewById<TextView>(R.id.my_purse).setOnClickListener(this)
		requireView().findViewById<TextView>(R.id.ride_record).setOnClickListener(this)
		requireView().findViewById<TextView>(R.id.go_to_recharge).setOnClickListener(this)
		// Fetching the QR code dismisses this dialog in both its success and error callbacks.
		showProgressDialog(getString(R.string.loading_text))
		initWS()
		// Must be set before defaultPayTpye, which starts the timer only when this flag is true.
		configSuccess = true
		defaultPayTpye()
	}

	private fun initWS() {
		// Any earlier connection is stopped first so that only one socket per fragment stays open.
		if (wsManager != null) {
			wsManager?.stopConnect();
			wsManager = null;
		}
		if (wsManager == null) {
			val url = "wss://bus-platform.example/platform/websocket/consumption/${userId}/"
			wsManager = WsManager.Builder(hostContext)
					.client(
							OkHttpClient().newBuilder()
									.pingInterval(15, TimeUnit.SECONDS)
									.retryOnConnectionFailure(false)
									.build()
					)
					.needReconnect(true)
					.wsUrl(url)
					.build()
			wsManager?.setWsStatusListener(wsStatusListener)
		}
		wsManager?.startConnect()
	}

	private fun qrCodeTimer() {
		// 暂停(mStop)时跳过刷新，回来后继续定时刷新；界面销毁时停止
		qrTimer = Observable.interval(0, 20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
				.filter { !mStop }
				.subscribe { count ->
					refreshQrCode()
				}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Request code 600 is the one used to open MyPurseActivity; an OK result unpauses the
		// timer and fetches a new code.
		if (resultCode == Activity.RESULT_OK && requestCode == 600) {
			mStop = false
			refreshQrCode()
		}
		if (resultCode == Activity.RESULT_OK && requestCode == Constants.CODE_SCAN_SUCCESS) {
			activity?.finish()
		}
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.account_change -> {
				// The timer is paused while the pay-type dialog is open; choosing an item clears
				// the pause.
				mStop = true
				selectPayWay()
			}
			R.id.refresh_qr_code -> refreshQrCode()
			R.id.my_purse, R.id.go_to_recharge -> {
				// Recharge is blocked only when the union flag is 0 and the WeChat pay flag is
				// "0"; either one enabled lets the purse open.
				if (App.get("extra_flag_union", 0) == 0 && App.get("extra_flag_wechat_pay", "0") == "0") {
					showInfoToast("对不起，该公交公司暂未支持充值！")
					return
				}
				pushActivityForResult(Intent(hostContext, MyPurseActivity::class.java), 600)
			}
			R.id.ride_record -> pushActivity(Intent(hostContext, RideRecordActivity::class.java).putExtra("type", "00,01,02"))
		}
	}

	private fun selectPayWay() {
		val dialog = AlertDialog.Builder(hostContext)
				.setSingleChoiceItems(payWay, (if (mPayType != "01") 1 else 0)) { dialog, which ->
					mPayType = if (which == 0) {
						requireView().findViewById<TextView>(R.id.account_type).text = "个人账户"
						"01"
					} else {
						requireView().findViewById<TextView>(R.id.account_type).text = "微信代扣"
						"02"
					}
					mStop = false
					refreshQrCode()
					dialog.dismiss()
				}
				.setCancelable(false)
				.setTitle("请选择支付方式：")
				.create()
		dialog.show()
	}

	private fun refreshQrCode() {
		activity?.let {
			// With no activity or a finishing one, the fetch is skipped and the timer paused.
			if (it.isFinishing.not()) {
				showProgressDialog("获取二维码...")
				// The stored ecard_id is used, with cardId (0 unless changed) as the fallback.
				DataUtils.getQrCode(App.get("ecard_id", cardId), mPayType, object : PassCallback<String>() {
					override fun onSuccess(data: String?, code: String, msg: String) {
						dismissProgressDialog()
						// The placeholder is shown first, so every non-"00" result leaves the
						// placeholder in place.
						requireView().findViewById<AppCompatImageView>(R.id.qr_code).setImageResource(R.drawable.icon_qrcode)
						when (code) {
							"00" -> {
								data?.let {
									requireView().findViewById<TextView>(R.id.refresh_qr_code).isEnabled = true
									requireView().findViewById<LinearLayoutCompat>(R.id.noBalanceView).visibility = View.GONE
									// the payload is a data URI; the image bytes follow the comma
									val base64 = it.substring(it.indexOf(",") + 1)
									val buffer = Base64.decode(base64, Base64.DEFAULT)
									requireView().findViewById<AppCompatImageView>(R.id.qr_code).setImageBitmap(BitmapFactory.decodeByteArray(buffer, 0, buffer.size))
									showToast("刷新成功！")
								}
							}
							"102" -> {//帐号余额不足
								// Pauses the timer and shows the error panel with the recharge
								// button.
								mStop = true
								showErrorView(0, "该账户余额不足")
							}
							"105", "109", "110", "111" -> {
								DialogHelper.getMessageDialog(hostContext, "提示", msg + " 需要切换个人账户!").show()
								mPayType = "01"
								requireView().findViewById<TextView>(R.id.account_type).text = "个人账户"
								mStop = true
								showErrorView(1, msg)
							}
							"104" -> {
								mStop = true
								// Choosing to sign leaves the timer paused until the next onResume
								// clears mStop; declining falls back to the personal account and
								// refreshes at once.
								DialogHelper.getConfirmDialog(hostContext, "温馨提示", "请签署微信免密协议！", "开通微信免密支付", "不开通", false, { dialog, _ ->
									startSigning()
									dialog.dismiss()
								}, { dialog, _ ->
									mStop = false
									mPayType = "01"
									requireView().findViewById<TextView>(R.id.account_type).text = "个人账户"
									refreshQrCode()
									dialog.dismiss()
								}).show()
							}
							else -> {
								CustomToast.error(hostContext, msg)
								showErrorView(1, msg)
							}
						}
					}

					override fun onError(msg: String) {
						CustomToast.error(hostContext, msg)
						dismissProgressDialog()
					}
				})
			} else {
				mStop = true
			}
		} ?: let {
			mStop = true
		}
	}

	/**
	 * flag 0 shows the recharge button; any other value hides it.
	 */
	private fun showErrorView(flag: Int, msg_error: String) {
		requireView().findViewById<TextView>(R.id.refresh_qr_code).isEnabled = true
		requireView().findViewById<LinearLayoutCompat>(R.id.noBalanceView).visibility = View.VISIBLE
		requireView().findViewById<TextView>(R.id.tv_desc_error).text = msg_error
		if (flag == 0) {
			requireView().findViewById<TextView>(R.id.go_to_recharge).visibility = View.VISIBLE
		} else {
			requireView().findViewById<TextView>(R.id.go_to_recharge).visibility = View.GONE
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
		configSuccess = false
		// Stops timer ticks from touching a view that no longer exists.
		qrTimer?.dispose()
		wsManager?.let {
			it.stopConnect()
			wsManager = null
		}
	}

	private fun startSigning() {
		// Does nothing if the response, user or login is null; WXPayUtil is called only when the
		// signing request returns code 0.
		mResponse?.let { response ->
			response.user?.let { user ->
				user.login?.let { login ->
					DataUtils.noPassSign(login, object : DataUtils.OnResultListener<WxNoPassBean> {
						override fun onError(throwable: Throwable) {
							super.onError(throwable)
						}

						override fun onSuccess(result: WxNoPassBean) {
							if (result.code == 0) {
								WXPayUtil.noPassSign(hostContext, result.data)
							}
						}
					})
				}
			}
		}
	}

	private val wsStatusListener: WsStatusListener = object : WsStatusListener {
		override fun onOpen(response: Response?) {
			HILog.e("WS：服务器连接成功")
		}

		override fun onMessage(text: String?) {
			HILog.e("WS：服务器返回数据：%s", text)
			// Null, empty or this exact literal text is only logged; every other text is treated
			// as a scan result.
			if (text.isNullOrEmpty() || text == "helllo") {
				return
			}
			// Socket callbacks may arrive off the main thread, so the activity is started on the
			// UI thread.
			activity?.runOnUiThread {
				text?.let {
					// The message text is passed on as the "is_open" extra; an OK result for this
					// request code finishes the host activity in onActivityResult.
					pushActivityForResult(Intent(hostContext, ScanSuccessActivity::class.java).putExtra("is_open", text), Constants.CODE_SCAN_SUCCESS)
				}
			}
		}

		override fun onMessage(bytes: ByteString?) {
			HILog.e("WS：服务器返回数据byteString：%s", bytes?.toString())
		}

		override fun onReconnect() {
			HILog.e("WS：服务器重新连接")
		}

		override fun onClosing(code: Int, reason: String?) {
			HILog.e("WS：服务器连接关闭中")
		}

		override fun onClosed(code: Int, reason: String?) {
			HILog.e("WS：服务器连接已关闭")
		}

		override fun onFailure(t: Throwable?, response: Response?) {
			HILog.e("WS：服务器连接失败")
		}
	}


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		arguments?.let {
			mMobile = it.getString("mobile", mMobile)
			mPass = it.getString("password", mPass)
		}
	}

	override fun onPause() {
		super.onPause()
		// Pauses timer-driven refreshes while the fragment is not visible.
		mStop = true
	}

	override fun onResume() {
		super.onResume()
		mStop = false
		// On later resumes the code is refreshed at once instead of waiting up to 20 seconds for
		// the next tick.
		if (!isfirst) {
			refreshQrCode()
		}
		isfirst = false
	}

	private fun defaultPayTpye() {
		val balance: Float = PreferencesUtils[hostContext, "ecard_balance", 0F] as Float
		val riskMoney: Float = PreferencesUtils[hostContext, "risk_money", 0F] as Float
		// WeChat becomes the default only when it is enabled and the balance is below the risk
		// amount, e.g. balance 3.0 and risk 5.0 gives "02"; balance 5.0 gives "01".
		if (App.get("extra_flag_wechat", 0) == 1 && balance < riskMoney) {
			mPayType = "02"
			requireView().findViewById<TextView>(R.id.account_type).text = "微信免密"
		} else {
			mPayType = "01"
			requireView().findViewById<TextView>(R.id.account_type).text = "个人账户"
		}
		// The switch button shows only when a WeChat option is enabled and the union flag is also
		// 1.
		if (App.get("extra_flag_wechat", 0) == 1 || App.get("extra_flag_wechat_pay", "0") == "1") {
			if (App.get("extra_flag_union", 0) == 1) {
				requireView().findViewById<TextView>(R.id.account_change).visibility = View.VISIBLE
			} else {
				requireView().findViewById<TextView>(R.id.account_change).visibility = View.GONE
			}
		} else {
			requireView().findViewById<TextView>(R.id.account_change).visibility = View.GONE
		}

		if (configSuccess)
			qrCodeTimer()
	}
}
