/*
 * Runs a password reset screen. A click on get_code checks the phone number and asks the service
 * for a verification code. On success, it disables the button and starts a 60-second countdown
 * that enables it again when the countdown ends. A click on button_login checks the phone number,
 * a new password of at least 4 characters and the code, then sends all three and closes the screen
 * when the reset succeeds. mTimer is created in initData, so initData must run before a code
 * request succeeds and before onDestroy.
 */
package cn.com.syrabex.tripbus.ui.login

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import cn.com.syrabex.common.utils.DensityUtils
import cn.com.syrabex.common.utils.MaxInputTextWatcher
import cn.com.syrabex.common.utils.RegexUtils
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.http.HICallback

import java.util.Locale

import retrofit2.Call

class ForgetPassActivity : BaseActivity() {
    /**
     * Countdown length in milliseconds: 60000 ms with a 1000 ms tick gives one label update per
     * second for 60 seconds.
     */
    private val mTime: Long = 60000
    /**
     * True while the new password is shown as plain text. The show_pass branch reads it before
     * flipping it, so each tap switches between the two states.
     */
    private var isShowPass = false
    private lateinit var mTimer: CountDownTimer
    /**
     * onBeforeCode opens the progress dialog, and both callbacks close it. On success, get_code
     * stays disabled until the timer's onFinish enables it again.
     */
    private fun getCode(phone: String) {
        mService?.let {
            val call = it.getCode(phone, "2")
            call.enqueue(object : HICallback() {
                override fun onSuccess(call: Call<String>, data: String) {
                    dismissProgressDialog()
                    findViewById<TextView>(R.id.get_code).isEnabled = false
                    mTimer.start()
                }

                override fun onError(call: Call<String>, code: Int, msg: String?) {
                    dismissProgressDialog()
                    // An error toast appears only when the server supplies a message; a null
                    // message closes the dialog without any feedback.
                    msg?.also {
                        showErrorToast(it)
                    }
                }
            })
        }
    }

    override fun initData(bundle: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.passToolbar)
        initActionBar(toolbar, R.drawable.icon_black_back)
        val textTitle = findViewById<AppCompatTextView>(R.id.toolbar_title)
        setToolBarTitle(textTitle, R.string.forget_pass)
        // Pushes the toolbar down by the status bar height. The cast needs the toolbar's parent to
        // be a ConstraintLayout, and assigning layoutParams back applies the new margin.
        val statusBarHeight = DensityUtils.getStatusBarHeight(context)
        val params =
            findViewById<View>(R.id.passToolbar).layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = statusBarHeight
        findViewById<View>(R.id.passToolbar).layoutParams = params

        findViewById<AppCompatImageView>(R.id.show_pass).setOnClickListener(this)
        findViewById<TextView>(R.id.get_code).setOnClickListener(this)
        findViewById<Button>(R.id.button_login).setOnClickListener(this)

        // Attaches MaxInputTextWatcher with a value of 20 to the new-password field.
        val maxInputTextWatcher =
            MaxInputTextWatcher(this, findViewById(R.id.edit_new_pass), 20)
        findViewById<EditText>(R.id.edit_new_pass).addTextChangedListener(maxInputTextWatcher)

        mTimer = object : CountDownTimer(mTime, 1000) {
            // The label uses integer division of the remaining time, so 59400 ms shows as 59.
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.get_code).text =
                    String.format(
                        Locale.getDefault(),
                        "%d秒后重新获取",
                        millisUntilFinished / 1000
                    )
            }

            // Restores the original label text and enables get_code again so the user can request
            // another code.
            override fun onFinish() {
                findViewById<TextView>(R.id.get_code).text = getString(R.string.send_code)
                findViewById<TextView>(R.id.get_code).isEnabled = true
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_forget_pass

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.show_pass -> {
                // If the password is visible, this masks it again with
                // PasswordTransformationMethod; otherwise it reveals the text.
                if (isShowPass) {
                    findViewById<AppCompatImageView>(R.id.show_pass).setImageResource(R.drawable.icon_hidden_pass)
                    findViewById<EditText>(R.id.edit_new_pass).transformationMethod =
                        PasswordTransformationMethod.getInstance()

                } else {
                    findViewById<AppCompatImageView>(R.id.show_pass).setImageResource(R.drawable.icon_show_pass)
                    findViewById<EditText>(R.id.edit_new_pass).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                }
                // Moves the cursor to the end of the text after the transformation change, so
                // typing continues after the last character.
                findViewById<EditText>(R.id.edit_new_pass).setSelection(
                    findViewById<EditText>(
                        R.id.edit_new_pass
                    ).text.toString().length
                )
                isShowPass = !isShowPass
            }
            R.id.get_code -> {
                onBeforeCode()
            }
            R.id.button_login -> {
                onBeforeSubmit()
            }
        }
    }

    /**
     * The checks run in order and the first failure wins: empty phone, badly formatted phone,
     * password empty or shorter than 4 characters (for example "abc"), then empty code. An empty
     * msg means every check passed.
     */
    private fun onBeforeSubmit() {
        val phone = findViewById<EditText>(R.id.edit_name).text.toString()
        val code = findViewById<EditText>(R.id.edit_code).text.toString()
        val newPass = findViewById<EditText>(R.id.edit_new_pass).text.toString()
        var msg = ""
        var focusId = 0
        when {
            TextUtils.isEmpty(phone) -> {
                msg = "请输入您的手机号码！"
                focusId = R.id.edit_name
            }
            !RegexUtils.checkMobile(phone) -> {
                msg = "请输入正确的手机号码！"
                focusId = R.id.edit_name
            }
            TextUtils.isEmpty(newPass) || newPass.length < 4 -> {
                msg = "请输入4位及以上的密码！"
                focusId = R.id.edit_new_pass
            }
            TextUtils.isEmpty(code) -> {
                msg = "请输入验证码！"
                focusId = R.id.edit_code
            }
        }
        // Shows the message, puts focus on the field that failed and stops before any request is
        // sent.
        if (msg.isNotEmpty()) {
            showToast(msg)
            findViewById<EditText>(focusId).requestFocus()
            return
        }
        showProgressDialog("提交数据...")
        // The reset request carries the keys phoneNum, code and newPass.
        val map = HashMap<String, String>()
        map["phoneNum"] = phone
        map["code"] = code
        map["newPass"] = newPass
        mService?.let {
            val call = it.resetPass(map)
            call.enqueue(object : HICallback() {
                override fun onSuccess(call: Call<String>, data: String) {
                    dismissProgressDialog()
                    showToast("密码重置成功！")
                    // Closes the screen only after the server confirms the reset.
                    finish()
                }

                override fun onError(call: Call<String>, code: Int, msg: String?) {
                    dismissProgressDialog()
                    msg?.also {
                        showErrorToast(it)
                    }
                }
            })
        }
    }

    /**
     * Runs the same two phone checks as onBeforeSubmit before it shows the progress dialog and
     * calls getCode.
     */
    private fun onBeforeCode() {
        val phone = findViewById<EditText>(R.id.edit_name).text.toString()
        var msg = ""
        var focusId = 0
        when {
            TextUtils.isEmpty(phone) -> {
                msg = "请输入您的手机号码！"
                focusId = R.id.edit_name
            }
            !RegexUtils.checkMobile(phone) -> {
                msg = "请输入正确的手机号码！"
                focusId = R.id.edit_name
            }
        }
        if (msg.isNotEmpty()) {
            showToast(msg)
            findViewById<EditText>(focusId).requestFocus()
            return
        }
        showProgressDialog("获取验证码...")
        getCode(phone)
    }

    /**
     * Cancels the countdown so onTick and onFinish do not update views after the activity is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mTimer.cancel()
    }
}
