/*
 * Main screen: it hosts the home fragment and opens the personal-center pages from its menu.
 * initData builds the toolbar, attaches the fragment synchronously and then requests a location.
 * The location result is passed to the fragment and compared with the saved city, which may lead
 * to a prompt to switch city. Intents carrying the version_name flag clear the login state and ask
 * the user to log in again, both at creation and when a new intent arrives.
 */
package cn.com.syrabex.tripbus.ui.main

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.ui.card.personal.FaceEntryActivity
import cn.com.syrabex.tripbus.ui.card.personal.FaceRecordActivity
import cn.com.syrabex.tripbus.ui.center.about.AboutUsActivity
import cn.com.syrabex.tripbus.ui.center.answer.AnswerActivity
import cn.com.syrabex.tripbus.ui.center.feedback.FeedBackActivity
import cn.com.syrabex.tripbus.ui.center.feedback.FeedHistoryActivity
import cn.com.syrabex.tripbus.ui.center.order.MyOrderActivity
import cn.com.syrabex.tripbus.ui.informationregist.RideRecordInfoActivity
import cn.com.syrabex.tripbus.ui.start.StartActivity
import cn.com.syrabex.tripbus.util.LoginHelper
import com.amap.api.location.AMapLocation

/**
 * 主界面：承载首页，并提供个人中心各功能入口
 */
class MainActivity : BaseActivity(), HomeFragment.SetToolBarNameCallBack {
    /**
     * Created in initData before initLocation, so onLocationSuccess can rely on it.
     */
    private lateinit var homeFragment: HomeFragment

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun isShowBacking(): Boolean = false

    override fun initData(savedInstanceState: Bundle?) {
        initActionBar(findViewById<Toolbar>(R.id.toolbar), R.drawable.icon_black_back)
        // The title shows the saved city alias, or the app name when none is saved.
        setName(App.get("extra_city_alias", getString(R.string.app_name)))
        findViewById<View>(R.id.toolbar_title).setOnClickListener(this)
        homeFragment = HomeFragment()
        homeFragment.setCallBack(this)
        // commitNow attaches the fragment at once, so its view can exist when selectCity looks for
        // currentCity.
        supportFragmentManager.beginTransaction().replace(R.id.main_container, homeFragment).commitNow()
        initLocation()
        dealIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        dealIntent(intent)
    }

    /** 登录过期：清除登录状态并提示重新登录 */
    private fun dealIntent(intent: Intent) {
        // A true version_name extra is read here as the expired-login flag.
        if (intent.getBooleanExtra("version_name", false)) {
            mLoginManager?.clearLoginState()
            LoginHelper.instance.checkLogin(this)
        }
    }

    override fun setName(cityName: String) {
        setToolBarTitle(findViewById<TextView>(R.id.toolbar_title), cityName)
    }

    override fun onLocationSuccess(location: AMapLocation) {
        homeFragment.setLocation(location)
        homeFragment.setDistrictCity(location.city, location.cityCode)
        dealCityResult(location.city)
    }

    /** 定位城市与所选城市不同时提示切换 */
    private fun dealCityResult(city: String) {
        val current = App.get("city_name", "")
        // An empty located city, or one equal to the saved city, shows no dialog.
        if (city.isEmpty() || city == current) return
        // With no saved city the dialog asks the user to choose one; otherwise it offers to
        // switch.
        if (current.isEmpty()) {
            AlertDialog.Builder(this).setMessage("定位到您在$city，请选择城市")
                    .setPositiveButton("选择") { _, _ -> selectCity() }
                    .setNegativeButton("取消", DismissDialogListener).show()
        } else {
            AlertDialog.Builder(this).setMessage("定位到您在$city，是否切换城市？")
                    .setPositiveButton("切换") { _, _ -> selectCity() }
                    .setNegativeButton("取消", DismissDialogListener).show()
        }
    }

    private fun selectCity() {
        // Reuses the fragment's city picker by simulating a tap; if the fragment has no view yet,
        // nothing happens.
        homeFragment.view?.findViewById<View>(R.id.currentCity)?.performClick()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.toolbar_title) {
            AlertDialog.Builder(this).setMessage("是否切换城市？")
                    .setPositiveButton("切换") { _, _ -> selectCity() }
                    .setNegativeButton("取消", DismissDialogListener).show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // 读取登录用户的页面先检查登录
        val needLogin = item.itemId in intArrayOf(R.id.menu_order, R.id.menu_ride_record, R.id.menu_feedback, R.id.menu_feed_history)
        // When login is needed and the check fails, the item counts as handled and nothing opens.
        if (needLogin && !LoginHelper.instance.checkLogin(this)) return true
        val target = when (item.itemId) {
            R.id.menu_order -> MyOrderActivity::class.java
            R.id.menu_ride_record -> RideRecordInfoActivity::class.java
            // Face entry opens only when extra_flag_face is 1; any other value yields null and the
            // toast below.
            R.id.menu_face -> if (App.get("extra_flag_face", 0) == 1) FaceEntryActivity::class.java else null
            R.id.menu_face_record -> FaceRecordActivity::class.java
            R.id.menu_answer -> AnswerActivity::class.java
            R.id.menu_feedback -> FeedBackActivity::class.java
            R.id.menu_feed_history -> FeedHistoryActivity::class.java
            R.id.menu_about -> AboutUsActivity::class.java
            else -> return super.onOptionsItemSelected(item)
        }
        if (target == null) showInfoToast("该城市未开通刷脸乘车功能") else launchActivity(target)
        return true
    }

    /** 应用被回收后重新从启动页进入 */
    override fun protectApp() {
        // Restarting from the start screen rebuilds the state that was lost, and this activity
        // closes.
        startActivity(Intent(this, StartActivity::class.java))
        finish()
    }
}
