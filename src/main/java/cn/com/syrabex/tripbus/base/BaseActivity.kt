/*
 * Shared base for the app's activities. In onCreate it checks App.APP_STATUS, and in the normal
 * case it registers the activity with HiActivityStack, fetches the login manager, input method
 * manager and API service, then runs beforeSetContentView, setContentView(getLayoutId()) and
 * initData in that order, so subclasses can use those fields inside initData. Navigation helpers
 * pair startActivity or finish with slide animations, and system back goes through onTitleBack.
 * One reusable LoadingDialog and a one-shot AMap location client report through overridable
 * callbacks, and font scale is pinned to 1.0.
 */
package cn.com.syrabex.tripbus.base

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import cn.com.syrabex.common.HiActivityStack
import cn.com.syrabex.common.utils.AppUtils
import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.common.utils.StatusBarUtil
import cn.com.syrabex.common.utils.log.HILog
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.common.widget.LoadingDialog
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.http.HiApi
import cn.com.syrabex.tripbus.http.HiService
import cn.com.syrabex.tripbus.manager.LoginManager
import cn.com.syrabex.tripbus.ui.main.MainActivity
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener

/**
 * activity基类
 *
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Set only in the normal-status branch of onCreate; reading it or context before then, or
     * after protectApp ran, throws UninitializedPropertyAccessException.
     */
    protected lateinit var activity: Activity
    /**
     * Renames the Kotlin getter to context() on the JVM so it does not clash with the explicit
     * getContext() below.
     */
    @get:JvmName("context")
    protected lateinit var context: Context
    fun getContext(): Context = context
    protected val mContext: Context
        get() = context

    /**
     * These stay null until onCreate runs with a normal status, so hideSoftKeyboard does nothing
     * before then.
     */
    var inputMethodManager: InputMethodManager? = null
    var mService: HiService? = null
    var mLoginManager: LoginManager? = null

    private var progressDialog: LoadingDialog? = null
    private var mLocationClient: AMapLocationClient? = null
    private val mLocationOption = AMapLocationClientOption()
    /**
     * Null locations are dropped; errorCode 0 is the AMap success value, and any other code goes
     * to onLocationFailure with the SDK's error text.
     */
    private val mLocationListener = AMapLocationListener { location ->
        if (null != location) {
            if (location.errorCode == 0) {
                onLocationSuccess(location)
            } else {
                onLocationFailure(location.errorCode, location.errorInfo)
            }
        }
    }

    protected abstract fun initData(savedInstanceState: Bundle?)

    protected abstract fun getLayoutId(): Int

    protected val locationClient: AMapLocationClient?
        get() = mLocationClient

    /**
     * Toolbar的共用部分Activity实现
     *
     * @param mToolbar          Toolbar
     * @param iconResId         返回的图标ID
     * @param setStatusBar       是否设置状态栏
     */
    protected fun initActionBar(mToolbar: Toolbar, iconResId: Int, setStatusBar: Boolean = true) {
        // Titles are blanked so the toolbar shows no built-in title; setToolBarTitle writes to a
        // separate TextView instead.
        mToolbar.apply {
            title = ""
            subtitle = ""
            isEnabled = true
        }

        setSupportActionBar(mToolbar)
        val supportBar = supportActionBar
        // Subclasses return false from isShowBacking to hide the back arrow; otherwise the
        // navigation icon triggers onTitleBack, the same path as the system back key.
        if (isShowBacking()) {  //判断是否有后退按钮
            supportBar?.setDisplayHomeAsUpEnabled(true)
            mToolbar.apply {
                setNavigationIcon(iconResId)
                setNavigationOnClickListener { onTitleBack() }
            }
        } else {
            supportBar?.setDisplayHomeAsUpEnabled(false)
        }

        // Only from API 21 and when setStatusBar is true: the status bar is made white and
        // switched to light mode through StatusBarUtil.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && setStatusBar) {
            // 设置状态栏为白色
            StatusBarUtil.setStatusBarColor(activity, R.color.white)
            // 设置状态栏亮色模式
            StatusBarUtil.StatusBarLightMode(activity, StatusBarUtil.StatusBarLightMode(activity))
        }
    }

    open fun isShowBacking(): Boolean {
        return true
    }

    protected fun launchActivity(clazz: Class<*>) {
        startActivity(Intent(context, clazz))
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
    }

    /**
     * Each call builds a new client on the application context and requests a single high-accuracy
     * fix with address data; the result arrives through mLocationListener.
     */
    protected fun initLocation() {
        mLocationClient = AMapLocationClient(applicationContext)
        mLocationClient!!.setLocationListener(mLocationListener)
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mLocationOption.isOnceLocation = true
        mLocationOption.isNeedAddress = true
        mLocationClient!!.setLocationOption(mLocationOption)
        mLocationClient!!.startLocation()

    }

    open fun beforeSetContentView() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // Android 8.0 throws when a translucent or floating activity requests a fixed orientation,
        // so this case is handled before super.onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && AppUtils.isTranslucentOrFloating(this)) {
            AppUtils.fixOrientation(this)
        }
        super.onCreate(savedInstanceState)
        // APP_STATUS_KILLED sends the user to MainActivity via protectApp without inflating a
        // layout; a status matching neither constant gets no setup at all.
        when (App.APP_STATUS) {
            App.APP_STATUS_NORMAL -> {
                activity = this
                context = this
                HiActivityStack.getInstance().addActivity(activity)
                mLoginManager = LoginManager.getInstance(context)
                inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                mService = HiApi.instance.apiService
                beforeSetContentView()
                setContentView(getLayoutId())
                initData(savedInstanceState)
            }
            App.APP_STATUS_KILLED -> protectApp()
        }
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        // Same API 26 translucent-or-floating check as onCreate: the request is logged and dropped
        // instead of passed to the framework.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && AppUtils.isTranslucentOrFloating(this)) {
            HILog.i("avoid calling setRequestedOrientation when Oreo.")
            return
        }
        super.setRequestedOrientation(requestedOrientation)
    }

    override fun onClick(v: View?) {

    }

    /**
     * 设置Toolbar标题
     *
     * @param mToolbarTitle toolbar标题
     * @param resId         标题资源Id
     */
    fun setToolBarTitle(mToolbarTitle: TextView, @StringRes resId: Int) {
        val title = getString(resId)
        setToolBarTitle(mToolbarTitle, title)
    }

    /**
     * 设置Toolbar标题
     *
     * @param mToolbarTitle toolbar标题
     * @param title         标题
     */
    fun setToolBarTitle(mToolbarTitle: TextView?, title: CharSequence) {
        mToolbarTitle?.text = title
    }

    /**
     * System back goes through onTitleBack, so subclasses override one method for both back paths.
     */
    override fun onBackPressed() {
        onTitleBack()
    }

    /**
     * ToolBar左上角返回键的点击事件
     */
    open fun onTitleBack() {
        hideSoftKeyboard()
        popActivity()
    }

    fun hideSoftKeyboard() {
        // Skipped when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN or nothing has
        // focus, since hiding needs the focused view's window token.
        if (window.attributes.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (currentFocus != null) {
                inputMethodManager?.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            }
        }

    }

    /**
     * overridePendingTransition must follow finish to replace the exit animation with the
     * right-slide pair; pushActivity uses the mirrored left-slide pair after startActivity.
     */
    fun popActivity() {
        finish()
        System.gc()
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out)
    }

    /**
     * Dismisses a showing dialog so its window is not left on a destroyed activity, then hands
     * this activity to HiActivityStack.finishActivity, balancing the addActivity call in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (progressDialog != null) {
            dismissProgressDialog()
        }
        hideSoftKeyboard()
        HiActivityStack.getInstance().finishActivity(this)
    }

    fun pushActivity(intent: Intent) {
        startActivity(intent)
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
    }

    fun pushActivity(intent: Intent, code: Int) {
        startActivityForResult(intent, code)
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
    }

    fun showToast(message: String) {
        CustomToast.normal(context, message)
    }

    fun showInfoToast(message: String) {
        CustomToast.info(context, message)
    }

    fun showErrorToast(message: String) {
        CustomToast.error(context, message)
    }

    @JvmOverloads
    fun showProgressDialog(msg: String, color: Int = OutdatedUtils.getColor(context, R.color.base_text)) {
        if (progressDialog == null) {
            progressDialog = LoadingDialog(context)
            progressDialog!!.setMessage(msg)
            progressDialog!!.isCanceled = false
        } else {
            progressDialog!!.setMessage(msg)
        }
        progressDialog!!.setMessageColor(color)
        if (isAppInForeground) {
            if (!progressDialog!!.isShowing) {
                progressDialog!!.show()
            }
        }
    }

    fun dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }

    /**
     * App是否处在前景
     */
    protected val isAppInForeground: Boolean
        get() {
            val activityManager = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val packageName = applicationContext.packageName
            val appProcesses = activityManager.runningAppProcesses
            if (appProcesses == null) {
                return false
            } else {
                for (app in appProcesses) {
                    if (app.processName == packageName && app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true
                    }
                }
                return false
            }
        }

    /**
     * Forces fontScale back to 1.0 on each access, so text sizes ignore the system font-size
     * setting; the configuration is only rewritten when the scale differs.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        if (resources != null && resources.configuration != null && resources.configuration.fontScale != 1.0f) {
            val configuration = resources.configuration
            configuration.fontScale = 1.0f
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Calling getResources here reapplies the 1.0 font scale before the framework handles the
        // new configuration.
        if (newConfig.fontScale != 1.0f) {
            getResources()
        }
        super.onConfigurationChanged(newConfig)
    }

    open fun onLocationSuccess(location: AMapLocation) {

    }

    /**
     * Default handling closes any loading dialog and shows a fixed error toast; code and info are
     * not used.
     */
    open fun onLocationFailure(code: Int, info: String) {
        dismissProgressDialog()
        showErrorToast("对不起，定位失败！请在设置中检查是否打开定位服务权限")
    }

    /**
     * Starts MainActivity with the current APP_STATUS under key_home_action; this activity itself
     * is not finished here.
     */
    open fun protectApp() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra(
            "key_home_action", App.APP_STATUS
        )
        startActivity(intent)
    }
}
