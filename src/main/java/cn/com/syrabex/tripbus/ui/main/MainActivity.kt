package cn.com.syrabex.tripbus.ui.main

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.ui.start.StartActivity

/**
 * 主界面
 */
class MainActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun isShowBacking(): Boolean = false

    override fun initData2(savedInstanceState: Bundle?) {
        initActionBar(findViewById<Toolbar>(R.id.toolbar), R.drawable.icon_black_back)
        setToolBarTitle(findViewById<TextView>(R.id.toolbar_title), App.get("extra_city_alias", getString(R.string.app_name)))
        dealIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        dealIntent(intent)
    }

    /** 登录过期：清除登录状态 */
    private fun dealIntent(intent: Intent) {
        if (intent.getBooleanExtra("version_name", false)) {
            mLoginManager?.clearLoginState()
        }
    }

    /** 应用被回收后重新从启动页进入 */
    override fun protectApp() {
        startActivity(Intent(this, StartActivity::class.java))
        finish()
    }
}
