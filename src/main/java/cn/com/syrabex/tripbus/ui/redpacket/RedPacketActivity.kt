/*
 * Runs a shake-to-win screen: accelerometer readings become a shake strength, and a strong enough
 * shake plays a sound, vibrates, rocks the phone image and, one second later, asks the server for
 * a red packet or coupon for the logged-in passenger. The reply selects one of four popup layouts
 * by type and update state. The same step reports the win or no-win result back to the server, and
 * the window is dimmed while the popup is open. The isOpening flag and the current popupWindow are
 * shared by the sensor path and the popup buttons so that only one draw runs at a time. The sensor
 * listener is added in onResume and removed in onPause.
 */
package cn.com.syrabex.tripbus.ui.redpacket

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import cn.com.syrabex.common.BaseApplication
import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.StringUtil
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.RedPackgetBean
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.ui.card.personal.MyPurseActivity
import cn.com.syrabex.tripbus.util.LoginHelper

import retrofit2.Call

class RedPacketActivity : BaseActivity(), SensorEventListener {
    private var mSensorManager: SensorManager? = null
    private var mAcceleration: Sensor? = null
    private var lastUpdateTime: Long = 0
    /**
     * Minimum gap in milliseconds between processed samples; events closer than 50 ms to the last
     * processed one are dropped, so each delta in onSensorChanged spans at least this gap.
     */
    private val UPDATE_INTERVAL_TIME: Long = 50
    /**
     * Starts as an empty PopupWindow so the isShowing checks in onShake and onDestroy work before
     * any result popup has been built; each result replaces it.
     */
    private var popupWindow = PopupWindow()
    //速度阈值，当摇晃速度达到这值后产生作用
    private val SPEED_SHAESHOLD = 20

    override fun initData(savedInstanceState: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initActionBar(toolbar, R.drawable.icon_black_back)
        val toolbar_title = findViewById<AppCompatTextView>(R.id.toolbar_title)
        setToolBarTitle(toolbar_title, "摇一摇")
        /**
         * 初始化传感器
         *
         */
        initAccelerometerSensor()

        // A tap that StringUtil.isFastDoubleClick flags is ignored, so a quick double tap opens
        // only one screen.
        findViewById<TextView>(R.id.tv_copoun).setOnClickListener {
            if (StringUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            startActivity(Intent(mContext, CouponListActivity::class.java))
        }
        findViewById<TextView>(R.id.tv_rule).setOnClickListener {
            if (StringUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            startActivity(Intent(mContext, RuleCouponActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_red_packet
    }

    /**
     * 初始化传感器
     *
     */
    private fun initAccelerometerSensor() {
        // 从sensor服务中获得一个SensorManager的实例
        mSensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // On a device without an accelerometer mAcceleration stays null, and both
        // registerShakeListener and unregisterShakeListener then do nothing.
        if (null != mSensorManager) {
            if (null != mSensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)) {
                // mAcceleration决定了传感器感应的类型。这里指定为加速度传感器（陀螺仪 TYPE_GYROSCOPE）
                mAcceleration = mSensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            }
        }
    }

    /**
     * True from the moment a shake is accepted until the request finishes or the login check
     * fails; onShake refuses new shakes while it is set.
     */
    private var isOpening = false

    //activity 暂停
    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so sensor events only arrive while the screen
        // is in the foreground.
        unregisterShakeListener()
    }

    //activity 恢复
    override fun onResume() {
        super.onResume()
        registerShakeListener()
    }

    /**
     * 注册摇晃监听
     *
     */
    private fun registerShakeListener() {
        mSensorManager?.run {
            mAcceleration?.run {
                // Events arrive at the normal sensor rate and are thinned further by the 50 ms
                // check in onSensorChanged.
                mSensorManager?.registerListener(this@RedPacketActivity, mAcceleration, SensorManager.SENSOR_DELAY_NORMAL)
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending one-second fetch posted by onShake, so it cannot run after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null)
        // The window alpha is restored along with the dismiss, undoing lightOff.
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
            lightOn()
        }
    }

    /**
     * 取消摇晃监听
     *
     */
    private fun unregisterShakeListener() {
        if (null != mSensorManager) {
            if (null != mAcceleration) {
                mSensorManager!!.unregisterListener(this@RedPacketActivity, mAcceleration)
            }
        }
    }

    /**
     * 摇一摇动画左右旋转的角度
     */
    private val SHAKE_DEGREES = 20


    /**
     * Builds and shows the result popup: type 1 uses the coupon layouts and any other type uses
     * the red packet layouts. An updatestate of 0 fills in the amount and expiry and calls
     * saveRedPackage; any other value shows the no-win layout and calls saveRedPackageNo. The save
     * call goes out while the view is built, before the popup appears.
     */
    private fun showPoupRedPacket(type: Int, updatestate: Int, discountvalue: String, nummoney: String, usedate: String, redBean: RedPackgetBean) {
        val view = if (type == 1) {
            val inflater = LayoutInflater.from(this)
            // 引入窗口配置文件
            if (updatestate != 0) {
                // The no-win layout gets no text filled in; only the close and use buttons are
                // wired below.
                inflater.inflate(R.layout.dialog_coupon_noselect, null).also {
                    saveRedPackageNo(redBean)
                }
            } else {
                inflater.inflate(R.layout.dialog_coupon_select, null).apply {
                    findViewById<TextView>(R.id.tv_price_coupon).text = nummoney
                    findViewById<TextView>(R.id.tv_price_coupon_price).text = nummoney
                    findViewById<TextView>(R.id.tv_limit_use).text = "满" + discountvalue + "元减"
                    // Expiry text comes from passing usedate, parsed as an Int, together with
                    // today's date to DateUtils.plusDay.
                    findViewById<TextView>(R.id.tv_desc_time).text = "有效期至：" + DateUtils.plusDay(usedate.toInt(), DateUtils.getCurrentDate())
                    saveRedPackage(redBean)
                }
            }
        } else {
            val inflater = LayoutInflater.from(this)
            // 引入窗口配置文件
            if (updatestate != 0) {
                inflater.inflate(R.layout.dialog_red_packget_noselect, null).also {
                    saveRedPackageNo(redBean)
                }
            } else {
                inflater.inflate(R.layout.dialog_red_packget_select, null).apply {
                    findViewById<TextView>(R.id.tv_coupoun_price).text = redBean.money
                    findViewById<TextView>(R.id.tv_time_packget).text = "有效期至：" + DateUtils.plusDay(usedate.toInt(), DateUtils.getCurrentDate())
                    saveRedPackage(redBean)
                }
            }
        }
        // 创建PopupWindow对像
        view.apply {
            val iv_close = findViewById<ImageView>(R.id.iv_close)
            val tv_use_packget = findViewById<TextView>(R.id.tv_use_packget)
            // Full-screen popup whose layout draws its own card over the dimmed window.
            popupWindow = PopupWindow(this, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            popupWindow.apply {
                // With focus and outside touch off, taps outside the card do nothing, so the popup
                // closes only through its close or use buttons.
                isFocusable = false
                // 设置控件之外点击事件 为 true 那么当点击空白处或者后退键时，窗口就会消失。 如果是false 空白处点击无效
                isClippingEnabled = false
                isOutsideTouchable = false
                setBackgroundDrawable(BitmapDrawable())
                // Every dismiss path ends here: the rocking image is stopped and the window
                // brightness restored.
                setOnDismissListener {
                    this@RedPacketActivity.findViewById<ImageView>(R.id.iv_yaoyiyao).clearAnimation()
                    lightOn()
                }
            }
            if (!popupWindow.isShowing) {
                // 显示popupwindow
                popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, 0, 0)
                lightOff()
                // Stops the rocking image once the result is on screen.
                this@RedPacketActivity.findViewById<ImageView>(R.id.iv_yaoyiyao).clearAnimation()
            }

            // 对popupWindow里面的控件进行单独的处理
            iv_close.setOnClickListener {
                if (popupWindow.isShowing) {
                    popupWindow.dismiss()
                }
                lightOn()
            }

            //使用券包
            tv_use_packget.setOnClickListener {
                // Dismissing first matters for the retry branch, because onShake returns at once
                // while a popup is still showing.
                if (popupWindow.isShowing) {
                    popupWindow.dismiss()
                }
                lightOn()
                // A win opens MyPurseActivity with the packet's id, threshold, type and activity
                // id. The price extra is nummoney for type 1 and money for other types, the same
                // choice saveRedPackage makes.
                if (updatestate == 0) {
                    if (redBean.type == 1) {
                        startActivity(
                            Intent(mContext, MyPurseActivity::class.java).putExtra("id", redBean.hipackid).putExtra("discountvalue", redBean.discountvalue)
                                .putExtra("price", redBean.nummoney).putExtra("type", redBean.type.toString()).putExtra("activityId", redBean.activityid)
                        )
                    } else {
                        startActivity(
                            Intent(mContext, MyPurseActivity::class.java).putExtra("id", redBean.hipackid).putExtra("discountvalue", redBean.discountvalue)
                                .putExtra("price", redBean.money).putExtra("type", redBean.type.toString()).putExtra("activityId", redBean.activityid)
                        )
                    }
                } else {
                    // A no-win result turns this button into a new draw, the same as shaking
                    // again.
                    onShake()
                }
            }
        }
    }

    private fun lightOff() {
        // Dims the whole activity window to 40% opacity behind the popup; lightOn sets it back to
        // 1.0.
        val params = window.attributes
        //设置背景透明
        params.alpha = 0.4f
        window.attributes = params
    }

    private fun lightOn() {
        val params = window.attributes
        //恢复不透明
        params.alpha = 1.0f
        window.attributes = params
    }

    //播放摇一摇
    private fun startShakePhoneAnim() {
        // Rocks the image from +20° to −20° about its centre, 300 ms per swing, reversing forever
        // until clearAnimation is called on the success, error, login-failure or dismiss path.
        val rotateAnim =
            RotateAnimation(SHAKE_DEGREES.toFloat(), -SHAKE_DEGREES.toFloat(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                repeatMode = Animation.REVERSE
                repeatCount = Animation.INFINITE
                duration = 300
            }
        findViewById<ImageView>(R.id.iv_yaoyiyao).startAnimation(rotateAnim)
    }

    //摇晃监听事件
    override fun onSensorChanged(event: SensorEvent?) {
        // 只处理加速度传感器
        if (event == null || event.sensor?.type != Sensor.TYPE_ACCELEROMETER) return
        // 现在检测时间
        val currentUpdateTime = System.currentTimeMillis()
        // 两次检测的时间间隔
        val timeInterval = currentUpdateTime - lastUpdateTime
        // 判断是否达到了检测时间间隔
        if (timeInterval < UPDATE_INTERVAL_TIME) return
        // 现在的时间变成last时间
        lastUpdateTime = currentUpdateTime
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        // 获得x,y,z的变化值
        val deltaX = x - lastX
        // Deltas are taken against the last processed sample, which starts at 0,0,0; a device at
        // rest reads about 9.8 on one axis, so the first sample gives roughly 9.8, which is below
        // the threshold of 20.
        val deltaY = y - lastY
        val deltaZ = z - lastZ
        // 将现在的坐标变成last坐标
        this.lastX = x
        this.lastY = y
        this.lastZ = z
        // The shake strength is the length of the change vector between two processed samples, not
        // a true speed. Example: previous (0, 0, 9.8), current (12, 16, 9.8) gives deltas (12, 16,
        // 0) and sqrt(144 + 256) = 20, which meets the threshold.
        val speed = Math.sqrt((deltaX * deltaX + deltaY * deltaY).toDouble() + (deltaZ * deltaZ).toDouble())
        // 达到速度阀值，发出提示
        if (speed >= SPEED_SHAESHOLD) {
            // Strong readings can keep coming during a shake; onShake's guard turns those repeats
            // away.
            onShake()
        }
    }


    private fun onShake() {
        // Ignores shakes while a draw is in progress or a result popup is open. The retry button
        // dismisses the popup before calling here.
        if (isOpening || popupWindow.isShowing) {
            return
        }
        RedpacketHelper.playShakeSound(BaseApplication.getContext())
        RedpacketHelper.vibrate(BaseApplication.getContext(), 300)
        if (!isOpening) {
            isOpening = true
            startShakePhoneAnim()
            // Sound, vibration and the rocking image run for one second before the login check and
            // the request; onDestroy removes this callback if the screen closes first.
            handler.postDelayed({
                // If checkLogin reports no login, the draw is cancelled and the flag reset so a
                // later shake can try again.
                if (!LoginHelper.getInstance().checkLogin(this@RedPacketActivity)) {
                    findViewById<ImageView>(R.id.iv_yaoyiyao).clearAnimation()
                    isOpening = false
                    return@postDelayed
                }
                // Asks for a packet for the current tenant code and passenger; both callbacks
                // reset isOpening when they finish.
                mService!!.getRedPackage(App.get("tenant_code", ""), mLoginManager!!.user!!.passengerId).enqueue(object : HICallback() {
                    override fun onSuccess(call: Call<String>, data: String) {
                        val parse = JsonUtils.parse(data, RedPackgetBean::class.java)
                        val redBean: RedPackgetBean
                        val redPacketType: Int
                        val updateState: Int //更新状态 0成功，1未成功
                        val discountValue: String //满减门槛
                        val discountTime: String //优惠期限
                        val discountPrice: String
                        // If the reply can't be parsed into a bean, a placeholder is built with
                        // type 0 and updateState 2. It therefore shows the red packet no-win popup
                        // and takes the saveRedPackageNo path, which copes with an empty
                        // createtime.
                        if (parse == null) {
                            redBean = RedPackgetBean("", "", "", "", 0, 2, "", "", "", "", "", "")
                            redPacketType = 0
                            updateState = 2
                            discountValue = ""
                            discountPrice = ""
                            discountTime = ""
                        } else {
                            redBean = parse
                            redPacketType = parse.type
                            updateState = parse.updatestate
                            discountValue = parse.discountvalue
                            discountPrice = parse.nummoney
                            discountTime = parse.usedate
                        }
                        showPoupRedPacket(redPacketType, updateState, discountValue, discountPrice, discountTime, redBean)
                        // Cleared only after the popup is showing, so from here the
                        // popupWindow.isShowing check keeps blocking new shakes.
                        isOpening = false
                    }

                    override fun onError(call: Call<String>, code: Int, msg: String?) {
                        findViewById<ImageView>(R.id.iv_yaoyiyao).clearAnimation()
                        // A server message is shown as is unless it contains the failure word
                        // checked here; in that case, or when there is no message, a generic retry
                        // text is shown.
                        if (msg != null && !msg.contains("失败")) {
                            showErrorToast(msg)
                        } else {
                            showErrorToast("出现错误，请稍后重试！")
                        }
                        isOpening = false
                    }

                })

            }, 1000)
        }
    }

    /**
     * Created as the activity is constructed, so its callbacks run on the creating thread's
     * looper; onShake posts the delayed fetch to it.
     */
    private var handler = Handler()

    /**
     * Records a won packet. The two branches differ only in the amount sent: nummoney for type 1
     * and money for other types. createtime is read as epoch milliseconds and sent as a yyyy-MM-dd
     * date. A success reply is ignored, and an error shows the server message if there is one.
     */
    private fun saveRedPackage(redPackgetBean: RedPackgetBean) {
        if (redPackgetBean.type == 1) {
            mService!!.saveRedPackage(
                App.get("tenant_code", ""),
                redPackgetBean.activityid,
                redPackgetBean.hipackid,
                redPackgetBean.nummoney,
                redPackgetBean.type.toString(),
                mLoginManager!!.user!!.passengerId,
                redPackgetBean.discountid,
                DateUtils.millis2String(redPackgetBean.createtime.toLong(), "yyyy-MM-dd")
            ).enqueue(object : HICallback() {
                override fun onSuccess(call: Call<String>, data: String) {
                }

                override fun onError(call: Call<String>, code: Int, msg: String?) {
                    msg?.let { showErrorToast(it) }
                }

            })
        } else {
            mService!!.saveRedPackage(
                App.get("tenant_code", ""),
                redPackgetBean.activityid,
                redPackgetBean.hipackid,
                redPackgetBean.money,
                redPackgetBean.type.toString(),
                mLoginManager!!.user!!.passengerId,
                redPackgetBean.discountid,
                DateUtils.millis2String(redPackgetBean.createtime.toLong(), "yyyy-MM-dd")
            ).enqueue(object : HICallback() {
                override fun onSuccess(call: Call<String>, data: String) {
                }

                override fun onError(call: Call<String>, code: Int, msg: String?) {
                    msg?.let { showErrorToast(it) }
                }

            })
        }
    }

    /**
     * Records a no-win result with the same identifiers as saveRedPackage but no amount.
     */
    private fun saveRedPackageNo(redPackgetBean: RedPackgetBean) {
        mService!!.saveNoRedPackage(
            App.get("tenant_code", ""),
            redPackgetBean.activityid,
            redPackgetBean.hipackid,
            redPackgetBean.type.toString(),
            mLoginManager!!.user!!.passengerId,
            redPackgetBean.discountid,
            // 没有解析到红包时(占位对象)没有创建时间，取当前时间
            DateUtils.millis2String(redPackgetBean.createtime.toLongOrNull() ?: System.currentTimeMillis(), "yyyy-MM-dd")
        ).enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>, data: String) {
            }

            // Failures here are silent, so the user only sees the no-win popup.
            override fun onError(call: Call<String>, code: Int, msg: String?) {
            }

        })
    }


    //感应狀態
    private var lastX = 0f
    /**
     * Last processed accelerometer reading per axis; onSensorChanged overwrites these on every
     * sample that passes the 50 ms check.
     */
    private var lastY = 0f
    private var lastZ = 0f
    /**
     * Accuracy changes don't affect shake detection, so nothing is done here.
     */
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
}
