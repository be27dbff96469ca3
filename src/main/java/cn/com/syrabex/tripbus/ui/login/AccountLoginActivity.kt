/*
 * Runs the account login screen: it checks the phone number, password and agreement box, then
 * hands the credentials to the presenter and reacts to its success or failure callbacks. The
 * presenter is built in initData and registers itself through setPresenter, so mPresenter is set
 * there and is later used by onResume and the login button. On success the saved user's avatar
 * path is returned to the caller with RESULT_OK. Registration goes through FastLoginActivity, and
 * when it returns OK the phone field is refilled from the saved user.
 */
package cn.com.syrabex.tripbus.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import cn.com.syrabex.common.utils.DensityUtils
import cn.com.syrabex.common.utils.MaxInputTextWatcher
import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.common.utils.RegexUtils
import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.User
import cn.com.syrabex.tripbus.ui.traffic.WebActivity

class AccountLoginActivity : BaseActivity(), AccountLoginContract.View {
    private lateinit var mPresenter: AccountLoginContract.Presenter

    /**
     * Makes the part of the protocol text from the first 《 to the first 》 (both brackets included)
     * tappable and coloured. For example, in 阅读《协议》 the start is 2 and the end is 5 + 1 = 6. The
     * string resource must contain both brackets, since a missing one gives an index of -1 or 0
     * and an invalid span range.
     */
    private fun initProtocol() {
        val contentString = getString(R.string.pass_user_login_protocol_content)
        val startIndex = contentString.indexOf("《")
        val endIndex = contentString.indexOf("》") + 1

        val sp = SpannableStringBuilder(contentString)
        sp.setSpan(object : ClickableSpan() {
            // Opens WebActivity with the agreement page's address, its title and a web_type of 1.
            override fun onClick(view: View) {
                val webIntent = Intent(context, WebActivity::class.java)
                webIntent.putExtra("web_url", "https://portal.example/GGCX/app/personMent.ap")
                        .putExtra("extra_title", "用户协议及隐私政策")
                        .putExtra("web_type", 1)
                pushActivity(webIntent)
            }

            override fun updateDrawState(ds: TextPaint) {
                // Uses the link colour and removes the underline, so the tappable range is marked
                // only by colour.
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sp.setSpan(ForegroundColorSpan(OutdatedUtils.getColor(context, R.color.colorPrimary)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val mProtocolContentText = findViewById<AppCompatTextView>(R.id.protocol_content)
        // Without LinkMovementMethod, the TextView would not send taps to the ClickableSpan.
        mProtocolContentText.movementMethod = LinkMovementMethod.getInstance()
        mProtocolContentText.text = sp
    }

    /**
     * Makes the status bar translucent and lets the root view draw beneath it. The toolbar's top
     * margin is then raised by the status bar height so the toolbar is not covered.
     */
    override fun initData(bundle: Bundle?) {
        // 透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val contentView = window.decorView.findViewById<ViewGroup>(android.R.id.content)
        val rootView = contentView.getChildAt(0)
        rootView.fitsSystemWindows = false
        initProtocol()
        val mToolBar = findViewById<Toolbar>(R.id.toolbar)
        initActionBar(mToolBar, R.drawable.icon_back, false)
        setToolBarTitle(findViewById(R.id.toolbar_title), R.string.user_login)

        val statusBarHeight = DensityUtils.getStatusBarHeight(context)
        val layoutParams = findViewById<Toolbar>(R.id.toolbar).layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = statusBarHeight//加上状态栏高度
        findViewById<Toolbar>(R.id.toolbar).layoutParams = layoutParams

        findViewById<AppCompatImageView>(R.id.action_close).setOnClickListener(this)
        findViewById<Button>(R.id.button_register).setOnClickListener(this)
        findViewById<TextView>(R.id.forget_pass).setOnClickListener(this)
        findViewById<Button>(R.id.button_login).setOnClickListener(this)

        // The constructor calls setPresenter(this) on this view, which fills mPresenter.
        AccountLoginPresenter(this)
        // Attaches MaxInputTextWatcher to the password field with a limit argument of 20.
        findViewById<EditText>(R.id.edit_pass).addTextChangedListener(MaxInputTextWatcher(this, findViewById<EditText>(R.id.edit_pass), 20))
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_account_login
    }

    /**
     * Saves the user, closes the progress dialog and ends the screen, passing avatar_path back to
     * the caller.
     */
    override fun loginSuccess(user: User) {
        showToast("登录成功！");
        mLoginManager?.saveUser(user, true)
        dismissProgressDialog()
        val intent = Intent()
        intent.putExtra("avatar_path", user.iconPath);
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Reacts only to the FastLoginActivity request started from the register button. The `!!`
     * requires mLoginManager to be non-null here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 快速登录返回后填入已保存用户的手机号
        if (requestCode == Constants.CODE_LOGIN_ACTION && resultCode == RESULT_OK) {
            val user = mLoginManager!!.user
            if (user != null) {
                findViewById<EditText>(R.id.edit_name).setText(user.phoneNum)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Only closes the dialog, because the presenter shows the error message before calling this.
     */
    override fun loginFailure() {
        dismissProgressDialog()
    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast. For example, a valid
     * phone number with the password "123" fails the length check and focuses the password field.
     * The presenter is called only after every check passes, including the agreement checkbox.
     */
    override fun onBeforeLogin() {
        val userName = findViewById<EditText>(R.id.edit_name).text.toString();
        val userPass = findViewById<EditText>(R.id.edit_pass).text.toString();
        if (TextUtils.isEmpty(userName)) {
            showToast("请输入您的手机号码！");
            findViewById<EditText>(R.id.edit_name).requestFocus();
            return;
        }
        if (!RegexUtils.checkMobile(userName)) {
            showToast("请输入正确的手机号码！");
            findViewById<EditText>(R.id.edit_name).requestFocus();
            return;
        }
        if (TextUtils.isEmpty(userPass) || userPass.length < 4) {
            showToast("请输入4位及以上的密码！");
            findViewById<EditText>(R.id.edit_pass).requestFocus();
            return;
        }
        if (!findViewById<AppCompatCheckBox>(R.id.agree_protocol).isChecked) {
            showToast("请阅读并同意用户协议及隐私政策");
            return;
        }
        showProgressDialog("登录中...")
        mPresenter.login(userName, userPass);
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.action_close -> finish()
            // The request code here must match the one checked in onActivityResult, or the phone
            // field is not refilled.
            R.id.button_register -> startActivityForResult(Intent(context, FastLoginActivity::class.java), Constants.CODE_LOGIN_ACTION)
            R.id.button_login -> onBeforeLogin();
            R.id.forget_pass -> startActivity(Intent(context, ForgetPassActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Depends on mPresenter having been set by the presenter's constructor in initData.
        mPresenter.start()
    }

    override fun setPresenter(presenter: AccountLoginContract.Presenter) {
        mPresenter = presenter
    }
}
