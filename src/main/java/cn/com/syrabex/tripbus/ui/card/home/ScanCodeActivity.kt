/*
 * Hosts the scan-code flow on a screen that blocks screenshots and has a translucent status bar,
 * with the toolbar pushed down below the status bar. It shows GetOnFragment when App's is_open
 * flag is set and OpenCardFragment otherwise, handing both the mobile and password taken from the
 * launching intent. After a card is first opened, if the union or WeChat pay flag is set, it
 * starts MyPurseActivity for result instead. That result then either shows GetOnFragment or closes
 * the screen.
 */
package cn.com.syrabex.tripbus.ui.card.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.syrabex.common.utils.DensityUtils
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.base.BaseFragment
import cn.com.syrabex.tripbus.ui.card.personal.MyPurseActivity

class ScanCodeActivity : BaseActivity() {
    
    private lateinit var account: String
    private lateinit var password: String

    override fun initData(savedInstanceState: Bundle?) {
        // FLAG_SECURE stops screenshots and hides the content in the recent-apps preview.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val content = window.decorView.findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT)
        // With a translucent status bar, this lets the layout draw under the status bar. The
        // toolbar top margin below compensates by the status bar height.
        content.getChildAt(0).fitsSystemWindows = false
        initActionBar(findViewById(R.id.toolbar), R.drawable.icon_back, false)
        setToolBarTitle(findViewById(R.id.toolbar_title), R.string.scan_code)
        val statusBarHeight = DensityUtils.getStatusBarHeight(context)
        findViewById<Toolbar>(R.id.toolbar).apply {
            val toolbarLayoutParam = layoutParams as ConstraintLayout.LayoutParams
            toolbarLayoutParam.topMargin = statusBarHeight
            layoutParams = toolbarLayoutParam
        }
        account = intent.getStringExtra("mobile")
        password = intent.getStringExtra("password")
        // isFirst defaults to false here, so the wallet redirect never happens on launch.
        switchFragment(App.get("is_open", false))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_scan_code
    }

//    602 是跳转我的钱包时的请求码
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning OK from the wallet shows the ride code. Cancelling leaves the user without
        // one, so the whole screen closes.
        if(resultCode == Activity.RESULT_OK && requestCode == Constants.CODE_RECHARGE) {
            switchFragment(true, false)
        }else if(resultCode == Activity.RESULT_CANCELED && requestCode == Constants.CODE_RECHARGE) {
            finish()
        }
    }

    fun switchFragment(isOpen: Boolean, isFirst: Boolean = false) {
        //    跳转我的钱包
        if (isFirst && (App.get("extra_flag_union", 0) == 1
                    || App.get("extra_flag_wechat_pay", "0")=="1")) {
            val personalIntent = Intent(context, MyPurseActivity::class.java).putExtra("user_id", true)
            pushActivity(personalIntent, Constants.CODE_RECHARGE)
        }else {
            val fragment: BaseFragment = if (isOpen) {
                GetOnFragment.newInstance(account, password)
            } else {
                OpenCardFragment.newInstance(account, password)
            }
            // replace removes whichever fragment was in the container before.
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment).commit()
        }
    }
}
