/*
 * Runs a registration screen that signs a user up with a phone number, an SMS verification code
 * and a password. The activity checks the input itself and only then asks the presenter for a code
 * or a login. The presenter reports back through handleResult: type 0 means a code was sent, so
 * the code button is locked behind a 60-second countdown, and type 1 carries the new user, which
 * is saved and returned to the caller. mPresenter is set only when FastLoginPresenter's
 * constructor calls setPresenter inside initData, so initData must run before onResume,
 * onBeforeCode or onBeforeLogin touch it.
 */
package cn.com.syrabex.tripbus.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.constraintlayout.widget.ConstraintLayout

import cn.com.syrabex.common.utils.DensityUtils
import cn.com.syrabex.common.utils.MaxInputTextWatcher
import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.common.utils.RegexUtils
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.User
import cn.com.syrabex.tripbus.ui.traffic.WebActivity

import kotlinx.android.synthetic.main.activity_fast_login.*

import java.util.Locale

class FastLoginActivity : BaseActivity(), FastLoginContract.View {

    /**
     * Assigned only through setPresenter; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mPresenter: FastLoginContract.Presenter

    /**
     * Built in initData and started only after a code is sent successfully; cancelled in
     * onDestroy.
     */
    private lateinit var mTimer: CountDownTimer

    /**
     * False means the password is masked, so the first tap on show_pass reveals it.
     */
    private var isShowPass = false

    /**
     * Countdown length in milliseconds: 1000 * 60 = 60000, so 60 seconds before a new code can be
     * requested.
     */
    private val mTime = (1000 * 60).toLong()

    /**
     * Makes the part of the protocol text from the first 《 through the first 》 clickable and
     * colours it, so that tapping it opens the agreement in WebActivity.
     */
    private fun initProtocol() {
        val protocol =
            SpannableStringBuilder(getString(R.string.pass_user_login_protocol_content))
        val start = protocol.indexOf("《")
        // The + 1 keeps the closing 》 inside the span, because setSpan's end index is exclusive.
        val end = protocol.indexOf("》") + 1

        protocol.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                pushActivity(
                    Intent(context, WebActivity::class.java)
                        .putExtra(
                            "web_url",
                            "https://portal.example/GGCX/app/personMent.ap"
                        )
                        .putExtra("extra_title", "用户协议及隐私政策")
                        .putExtra("web_type", 1)
                )
            }

            // Uses the link colour but drops the default underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        protocol.setSpan(
            ForegroundColorSpan(OutdatedUtils.getColor(context, R.color.colorPrimary)), start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        protocol_content.movementMethod = LinkMovementMethod.getInstance()
        protocol_content.text = protocol
    }

    override fun initData(bundle: Bundle?) {
        // The translucent status bar, together with turning off fitsSystemWindows on the root
        // view, lets the layout draw under the status bar; the toolbar margin set below then moves
        // the toolbar back out from under it.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val contentView = window.decorView.findViewById<ViewGroup>(android.R.id.content)
        contentView.getChildAt(0).fitsSystemWindows = false

        initActionBar(toolbar, R.drawable.icon_back, false)
        setToolBarTitle(toolbar_title, R.string.user_register)

        initProtocol()

        val height = DensityUtils.getStatusBarHeight(context)
        val params = toolbar.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = height
        toolbar.layoutParams = params

        show_pass.setOnClickListener(this)
        get_code.setOnClickListener(this)
        button_login.setOnClickListener(this)

        edit_pass.addTextChangedListener(MaxInputTextWatcher(this, edit_pass, 20))

        // Ticks once per second: with 59000 ms left the label reads 59秒后重新获取. onFinish restores
        // the send label and turns the button back on.
        mTimer = object : CountDownTimer(mTime, 1000) {
            override fun onFinish() {
                get_code.text = getString(R.string.send_code)
                get_code.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                get_code.text = String.format(
                    Locale.getDefault(),
                    "%d秒后重新获取",
                    millisUntilFinished / 1000
                )
            }
        }

        // The presenter registers itself through setPresenter
        FastLoginPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_fast_login
    }

    override fun handleFailure() {
        dismissProgressDialog()
    }

    /**
     * Both result types first dismiss the progress dialog opened by onBeforeCode or onBeforeLogin.
     */
    override fun handleResult(type: Int, user: User?) {
        dismissProgressDialog()
        if (type == 0) {
            showToast("验证码发送成功！")
            // The button is disabled before the timer starts, so it cannot be tapped again until
            // onFinish enables it.
            get_code.isEnabled = false
            mTimer.start()
        } else {
            // The user is stored, and its iconPath is handed back as avatar_path with RESULT_OK
            // before the screen closes.
            mLoginManager?.saveUser(user!!, true)

            showToast("注册成功！")
            setResult(
                Activity.RESULT_OK,
                Intent().putExtra("avatar_path", user!!.iconPath)
            )
            finish()
        }
    }

    /**
     * Checks for an empty phone number first and then for a valid format; on failure it shows a
     * toast, moves focus to the phone field and sends no request.
     */
    override fun onBeforeCode() {
        val phone = edit_name.text.toString()
        var toast: String? = null
        if (TextUtils.isEmpty(phone)) {
            toast = "请输入您的手机号码！"
        } else if (!RegexUtils.checkMobile(phone)) {
            toast = "请输入正确的手机号码！"
        }

        if (toast != null) {
            showToast(toast)
            edit_name.requestFocus()
            return
        }

        showProgressDialog("获取验证码...")

        mPresenter.getCode(phone)
    }

    /**
     * The checks run in a fixed order (phone present, phone format, password of at least 4
     * characters, code present, agreement ticked), and only the first failure is reported. For
     * example, a valid phone with password abc gets the password toast and focus on edit_pass. The
     * agreement check sets no focusView, so focus stays where it is.
     */
    override fun onBeforeLogin() {
        val phone = edit_name.text.toString()
        val code = edit_code.text.toString()
        val pass = edit_pass.text.toString()

        var toast: String? = null
        var focusView: View? = null
        if (TextUtils.isEmpty(phone)) {
            toast = "请输入您的手机号码！"
            focusView = edit_name
        } else if (!RegexUtils.checkMobile(phone)) {
            toast = "请输入正确的手机号码！"
            focusView = edit_name
        } else if (TextUtils.isEmpty(pass) || pass.length < 4) {
            toast = "请输入4位及以上的密码！"
            focusView = edit_pass
        } else if (TextUtils.isEmpty(code)) {
            toast = "请输入验证码！"
            focusView = edit_code
        } else if (!agree_protocol.isChecked) {
            toast = "请阅读并同意用户协议及隐私政策"
        }

        if (toast != null) {
            showToast(toast)
            focusView?.requestFocus()
            return
        }

        showProgressDialog("注册中...")

        mPresenter.login(phone, code, pass)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.get_code -> onBeforeCode()
            R.id.button_login -> onBeforeLogin()
            // Switches between masked and plain text and swaps the icon to match.
            R.id.show_pass -> {
                if (isShowPass) {
                    show_pass.setImageResource(R.drawable.icon_hidden_pass)
                    edit_pass.transformationMethod = PasswordTransformationMethod.getInstance()
                } else {
                    show_pass.setImageResource(R.drawable.icon_show_pass)
                    edit_pass.transformationMethod = HideReturnsTransformationMethod.getInstance()
                }
                // Changing the transformation method can move the cursor, so it is put back at the
                // end of the text.
                edit_pass.setSelection(edit_pass.text.toString().length)
                isShowPass = !isShowPass
            }
            R.id.toolbar_back -> finish()
            else -> {
            }
        }
    }

    override fun setPresenter(presenter: FastLoginContract.Presenter) {
        mPresenter = presenter
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks so they no longer update get_code after the activity is gone.
        mTimer.cancel()
    }

    override fun onResume() {
        super.onResume()
        mPresenter.start()
    }
}
