/*
 * Shows the about screen: the toolbar, the app's version name and a rights notice with the current
 * calendar year, plus a button that starts an update check with this activity as listener. The
 * back key first closes the shared popup menu if it is open, and otherwise finishes the activity.
 */
package cn.com.syrabex.tripbus.ui.center.about

import android.os.Bundle
import android.view.KeyEvent
import android.view.View


import cn.com.syrabex.common.utils.AppUtils
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.manager.upgrade.CheckUpdateManager
import cn.com.syrabex.tripbus.util.PopupMenuUtil

import kotlinx.android.synthetic.main.activity_about_us.*

import java.util.Calendar

class AboutUsActivity : BaseActivity(), CheckUpdateManager.OnCheckUpdateManagerListener {

    override fun initData(savedInstanceState: Bundle?) {
        initActionBar(toolbar, R.drawable.icon_black_back)
        setToolBarTitle(toolbar_title, R.string.about_us)

        // Both texts are filled once at setup from format strings, and the year is read from the
        // device clock.
        currentVersion.text = getString(R.string.current_version, AppUtils.getVersionName(context))
        allRightReserved.text = getString(R.string.all_right_reserved, Calendar.getInstance().get(Calendar.YEAR).toString())

        check_update.setOnClickListener(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_about_us

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.check_update -> {
                // Stores the running version name under update_ignore_version before every manual
                // check, then builds a new manager for each click.
                App.set("update_ignore_version", AppUtils.getVersionName(context))
                val manager = CheckUpdateManager(context, true)
                manager.setUpdateListner(this)
                manager.checkUpdate()
            }
        }
    }

    override fun unNeedUpdate() {

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (PopupMenuUtil.getInstance().isShowing()) {
                    PopupMenuUtil.getInstance().close()
                } else {
                    finish()
                }
                // Both branches return true, so the back key is consumed; every other key goes to
                // the default handling.
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

}
