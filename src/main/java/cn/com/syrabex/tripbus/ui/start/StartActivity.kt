/*
 * Runs the splash screen that gates entry to the main screen. After a three-second fade-in of the
 * start image, it shows the user-agreement popup unless the stored "user_aggrement" flag is
 * already 1. Agreeing leads to the runtime permission request, and declining leads to a second
 * popup that either reopens the agreement or closes the activity. Once permissions are settled,
 * updateInfo logs in again with any stored user and then opens MainActivity whatever the login
 * result. The login manager and API service are fetched in onCreate before initView, since both
 * the image-URL request and the login depend on them.
 */
package cn.com.syrabex.tripbus.ui.start

import android.Manifest
import android.app.ActionBar
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import cn.com.syrabex.common.utils.DataCleanManager
import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.common.utils.PreferencesUtils
import cn.com.syrabex.common.utils.StringUtil
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.bean.User
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.http.HiApi
import cn.com.syrabex.tripbus.http.HiService
import cn.com.syrabex.tripbus.manager.LoginManager
import cn.com.syrabex.tripbus.ui.main.MainActivity
import cn.com.syrabex.tripbus.ui.traffic.WebActivity

import retrofit2.Call

class StartActivity : Activity() {
    /**
     * This is the request code passed to requestPermissions and matched in
     * onRequestPermissionsResult; results with any other code are ignored there.
     */
    private val PERMISSION_REQUEST_CODE = 0x0258

    var mLoginManager: LoginManager? = null
    var mService: HiService? = null

    /**
     * Returns false at the first permission not granted, and true only when all are granted; an
     * empty array gives true.
     */
    private fun checkPermissionAllGranted(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            // 如果有某个权限没有通过，就代表不授予，直接返回false
            if (ContextCompat.checkSelfPermission(
                    App.getContext(),
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * finish() removes the splash from the back stack, so pressing Back on the main screen does
     * not return here.
     */
    private fun goToMain() {
        startActivity(Intent(App.getContext(), MainActivity::class.java))
        finish()
    }

    /**
     * Turns the 《…》 run of the user_tip string into a tappable, coloured link that opens the
     * agreement page in WebActivity.
     */
    private fun initProtocol(user_tip: TextView) {
        val str = getString(R.string.user_tip)
        val startIndex = str.indexOf("《")
        // The +1 makes the exclusive end bound include the closing bracket: with 《 at index 4 and
        // 》 at 11, both spans cover indexes 4 through 11. The string must contain both brackets,
        // since a missing one makes indexOf return -1 and gives an invalid span range.
        val endIndex = str.indexOf("》") + 1

        //设置文字
        val style = SpannableStringBuilder(str)
        //设置部分文字点击事件
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(getApplicationContext(), WebActivity::class.java)
                intent.putExtra("web_url", "https://portal.example/GGCX/app/personMent.ap")
                intent.putExtra("extra_title", "用户协议及隐私政策")
                intent.putExtra("web_type", 1)
                startActivity(intent)
            }

            // Keeps the link colour but drops the default underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        }
        style.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        //设置部分文字颜色
        val foregroundColorSpan = ForegroundColorSpan(
            OutdatedUtils.getColor(
                applicationContext,
                R.color.colorPrimary
            )
        )
        style.setSpan(foregroundColorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        user_tip.movementMethod = LinkMovementMethod.getInstance()
        user_tip.setText(style)
    }

    /**
     * Dims the activity window to 30% opacity while a full-screen popup is shown; lightOn sets it
     * back to full opacity.
     */
    private fun lightOff() {
        val lp = window.attributes
        lp.alpha = 0.3f
        window.attributes = lp
    }

    private fun lightOn() {
        val lp = window.attributes
        lp.alpha = 1.0f
        window.attributes = lp
    }

    /**
     * Below API level M, permissions are granted at install, so it goes straight to updateInfo.
     * Otherwise it asks for all five permissions when at least one is missing, and the answer
     * arrives in onRequestPermissionsResult.
     */
    private fun requestPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkPermissionAllGranted(
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        ) {
            updateInfo()
        } else {
            var permissions =
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Builds a new full-screen, non-focusable agreement popup on each call and writes 0 to
     * "user_aggrement" when it is shown. Agree stores 1 and starts the permission step; disagree
     * stores 0 and switches to the confirmation popup.
     */
    private fun showPoupUserAgreement() {
        val context: Context = this
        val inflater = LayoutInflater.from(context)
        val contentView = inflater.inflate(R.layout.popup_user_aggrement, null)
        val tv_btn_agree = contentView.findViewById<TextView>(R.id.tv_btn_agree)
        val tv_btn_unagree = contentView.findViewById<TextView>(R.id.tv_btn_unagree)
        val user_tip = contentView.findViewById<TextView>(R.id.user_tip)
        val mPopWindow = PopupWindow(contentView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT)
        mPopWindow.isFocusable = false
        initProtocol(user_tip)
        mPopWindow.isClippingEnabled = false
        mPopWindow.isOutsideTouchable = false
        mPopWindow.setBackgroundDrawable(BitmapDrawable())
        // Any dismissal of the popup brightens the window again.
        mPopWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                lightOn()
            }
        })
        if (!mPopWindow.isShowing) {
            mPopWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0)
            lightOff()
            PreferencesUtils.put(context, "user_aggrement", 0)
        }
        tv_btn_agree.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                PreferencesUtils.put(this@StartActivity, "user_aggrement", 1)
                requestPermission()
                mPopWindow.dismiss()
                lightOn()
            }
        })
        tv_btn_unagree.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                PreferencesUtils.put(this@StartActivity, "user_aggrement", 0)
                mPopWindow.dismiss()
                lightOn()
                showPoupUserUnAgreement()
            }
        })
    }

    /**
     * Builds the second popup shown after a refusal, which keeps the flag at 0. Its
     * continue-to-agree button reopens the agreement popup, and its other button finishes the
     * activity without entering the app.
     */
    private fun showPoupUserUnAgreement() {
        val context: Context = this
        val inflater = LayoutInflater.from(context)
        val contentView = inflater.inflate(R.layout.popup_user_unaggrement, null)
        val tv_btn_agree_continue = contentView.findViewById<TextView>(R.id.tv_btn_agree_continue)
        val tv_btn_unagree_continue =
            contentView.findViewById<TextView>(R.id.tv_btn_unagree_continue)
        val mPopWindow = PopupWindow(contentView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT)
        mPopWindow.isFocusable = false
        mPopWindow.isClippingEnabled = false
        mPopWindow.isOutsideTouchable = false
        mPopWindow.setBackgroundDrawable(BitmapDrawable())
        mPopWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                lightOn()
            }
        })
        if (!mPopWindow.isShowing) {
            mPopWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0)
            lightOff()
            PreferencesUtils.put(context, "user_aggrement", 0)
        }
        tv_btn_agree_continue.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                PreferencesUtils.put(this@StartActivity, "user_aggrement", 0)
                // The agreement popup is shown before this one is dismissed. lightOff runs after
                // dismiss because the dismiss listener's lightOn would otherwise leave the window
                // undimmed behind the reopened agreement.
                showPoupUserAgreement()
                mPopWindow.dismiss()
                lightOff()
            }
        })
        tv_btn_unagree_continue.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                PreferencesUtils.put(this@StartActivity, "user_aggrement", 0)
                finish()
                mPopWindow.dismiss()
                lightOn()
            }
        })
    }

    /**
     * Fetches the image base path and stores it in App under "image_suffix" with a trailing slash
     * added when missing, so "img" becomes "img/". Errors and empty responses leave any earlier
     * value untouched.
     */
    private fun updateImageUrl() {
        if (mService != null) {
            val call = mService!!.imageUrl()
            if (null != call) {
                call.enqueue(object : HICallback() {
                    override fun onError(call: Call<String?>?, code: Int, msg: String?) {}

                    override fun onSuccess(call: Call<String?>?, data: String?) {
                        var data = data
                        if (!data.isNullOrEmpty()) {
                            if (!data.endsWith("/")) {
                                data += "/"
                            }
                            App.set("image_suffix", data)
                        }
                    }
                })
            }
        }
    }

    /**
     * Logs in again with the stored credentials. When there is no stored user, it opens the main
     * screen at once.
     */
    private fun updateInfo() {
        var userPhone: User? = null
        if (null != mLoginManager) {
            userPhone = mLoginManager!!.user
        }
        if (null != userPhone) {
            if (null != mService) {
                val call = mService!!.login(userPhone.phoneNum, userPhone.password)
                if (null != call) {
                    val loggedUser: User? = userPhone
                    call.enqueue(object: HICallback() {
                        override fun onError(call: Call<String?>?, code: Int, msg: String?) {
                            // 2-4: 网络或服务器出错，没有答复登录，保留登录信息
                            if (code !in 2..4) {
                                if (null != mLoginManager) {
                                    mLoginManager!!.clearLoginState()
                                }
                                DataCleanManager.cleanApplicationData(App.getContext())
                            }
                            // Every outcome ends in goToMain, so a failed login still enters the
                            // app, only logged out.
                            goToMain()
                        }

                        override fun onSuccess(call: Call<String?>, data: String) {
                            if (!StringUtil.isBland(data)) {
                                val userTmp =
                                    JsonUtils.parse(data, User::class.java)
                                // The parsed user takes the password from the stored record before
                                // it is saved.
                                userTmp.password = loggedUser!!.password
                                if (null != mLoginManager) {
                                    mLoginManager!!.saveUser(userTmp, true)
                                }
                            } else {
                                if (null != mLoginManager) {
                                    mLoginManager!!.clearLoginState()
                                }
                                DataCleanManager.cleanApplicationData(App.getContext())
                            }
                            goToMain()
                        }
                    })
                }
            }
        } else {
            this.goToMain()
        }
    }

    fun beforeSetContentView() {
        // requestWindowFeature must run before setContentView, which is why onCreate calls this
        // method first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    fun initView(savedInstanceState: Bundle?) {
        this.updateImageUrl()
        // Fades the start image from 30% to full opacity over 3000 ms; the agreement or permission
        // step begins only when the fade ends.
        val anim = AlphaAnimation(0.3f, 1.0f)
        anim.duration = 3000
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // The stored flag defaults to 0, so a first launch always shows the agreement;
                // only a stored 1 skips it.
                if (PreferencesUtils[applicationContext, "user_aggrement", 0] == 0) {
                    showPoupUserAgreement()
                } else {
                    requestPermission()
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        findViewById<ImageView>(R.id.start).startAnimation(anim)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.APP_STATUS = App.APP_STATUS_NORMAL
        this.beforeSetContentView()
        setContentView(R.layout.activity_start)
        mLoginManager = LoginManager.getInstance(this)
        // Both must be set before initView, because updateImageUrl and later updateInfo skip their
        // requests when these are null.
        mService = HiApi.instance.apiService
        this.initView(savedInstanceState)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            var hasAllGranted = true

            // 判断是否所有的权限都已经授予了
            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    hasAllGranted = false
                    break
                }
            }
            if (!hasAllGranted) {
                CustomToast.info(this, "您好，当前应用缺少必要权限，请到 “应用信息 -> 权限” 中授予所需权限。")
            }
            // updateInfo runs even when some permissions were refused; the toast only tells the
            // user where to grant them later.
            updateInfo()
        }
    }
}
