/*
 * Runs the home screen: seven service tiles, an image banner and a marquee fed by the presenter, a
 * news list, live weather for the chosen city, and a QR flow for registering at a checkpoint.
 * initView wires the listeners, creates HomePresenter with the restored city code and starts it,
 * fetches the weather, and starts a timer that wobbles the red-packet icon every two seconds.
 * mCurrentCity and mCurrentCode come from App storage and are replaced by city picking or setCity.
 * They gate most actions and are passed as extras to the screens this fragment launches. A scan
 * goes from the news_inllness click to the real-name check, then to the CaptureActivity result,
 * then to requestZxingResult, which opens a web binding page, the location map screen, or
 * requestInsertPoint.
 */
package cn.com.syrabex.tripbus.ui.main

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation

import androidx.recyclerview.widget.LinearLayoutManager

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.common.utils.StringUtil
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.common.widget.DividerDecoration
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.DefaultInfoAdapter
import cn.com.syrabex.tripbus.base.BaseFragment
import cn.com.syrabex.tripbus.bean.CardBindInfo
import cn.com.syrabex.tripbus.bean.InfoData
import cn.com.syrabex.tripbus.bean.PointCardBean
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.http.HiApi
import cn.com.syrabex.tripbus.http.HiService
import cn.com.syrabex.tripbus.manager.LoginManager
import cn.com.syrabex.tripbus.model.RealNameResponse
import cn.com.syrabex.tripbus.model.RegisterRequest
import cn.com.syrabex.tripbus.model.UserExtendsResponse
import cn.com.syrabex.tripbus.ui.card.home.ScanCodeActivity
import cn.com.syrabex.tripbus.ui.center.CityPickerActivity
import cn.com.syrabex.tripbus.ui.customization.CustomizationActivity
import cn.com.syrabex.tripbus.ui.informationregist.RealNameRegistActivity
import cn.com.syrabex.tripbus.ui.informationregist.SelectLocationMapActivity
import cn.com.syrabex.tripbus.ui.lost.LostFoundActivity
import cn.com.syrabex.tripbus.ui.redpacket.RedPacketActivity
import cn.com.syrabex.tripbus.ui.rent.RentCarActivity
import cn.com.syrabex.tripbus.ui.service.TravelServiceActivity
import cn.com.syrabex.tripbus.ui.tour.TourAttractionActivity
import cn.com.syrabex.tripbus.ui.traffic.TrafficInfoActivity
import cn.com.syrabex.tripbus.ui.traffic.WebActivity
import cn.com.syrabex.tripbus.ui.trip.PublicTravelActivity
import cn.com.syrabex.tripbus.util.GlideImageLoader
import cn.com.syrabex.tripbus.util.LoginHelper
import cn.com.syrabex.tripbus.widget.scrollgrid.interf.ClassifyBean

import com.amap.api.location.AMapLocation
import com.amap.api.services.core.AMapException
import com.amap.api.services.weather.LocalWeatherForecastResult
import com.amap.api.services.weather.LocalWeatherLiveResult
import com.amap.api.services.weather.WeatherSearch
import com.amap.api.services.weather.WeatherSearchQuery
import com.gongwen.marqueen.SimpleMF
import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.youth.banner.Transformer

import java.net.URLEncoder
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.fragment_home.*

import retrofit2.Call

class HomeFragment : BaseFragment(), HomeContract.View {
    /**
     * Selected city name and code. If either is blank, the city-dependent actions show a
     * select-city toast instead of navigating.
     */
    private var mCurrentCity = ""
    private var mCurrentCode = ""
    /**
     * Resolved in initView and used to save the real-name record after a successful check.
     */
    var mLoginManager: LoginManager? = null
    /**
     * Timer and task drive the repeating red-packet wobble. initTimer creates both, and
     * destroyTimer cancels and clears them when the view is destroyed.
     */
    private var task: TimerTask? = null
    private var timer: Timer? = null
    /**
     * Banner items kept in display order, so a banner click position indexes the matching
     * InfoData.
     */
    private val mBannerList = ArrayList<InfoData>()
    private lateinit var infoAdapter: DefaultInfoAdapter
    /**
     * Set through setCallBack. It must be set before a city is picked, because onActivityResult
     * calls it to rename the toolbar.
     */
    private lateinit var callBack: SetToolBarNameCallBack
    /**
     * Assigned through setPresenter. initView calls start on it right after constructing
     * HomePresenter, so it must already be assigned by then.
     */
    private lateinit var mPresenter: HomeContract.Presenter
    /**
     * Fallback city from setDistrictCity, offered to the city picker when no city has been chosen
     * yet.
     */
    private var districtCity = ""
    private var districtCityCode = ""
    private val mService: HiService = HiApi.instance.apiService
    private var mResponse: UserExtendsResponse? = null
    /**
     * Set by setLocation. requestInsertPoint reads it, so a location must be supplied before a
     * checkpoint of type 2 or 4 is scanned.
     */
    private lateinit var mCurrentLocation: AMapLocation

    override fun setPresenter(presenter: HomeContract.Presenter) {
        mPresenter = presenter
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun bindRecycler(infoList: List<InfoData>) {
        infoAdapter.setNewData(infoList)
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        mLoginManager = LoginManager.getInstance(mContext)
        // Restores the last chosen city from App storage. The empty default means no city yet,
        // which blocks the gated tiles.
        mCurrentCity = App.get("city_name", "")
        mCurrentCode = App.get("city_code", "")
        currentCity.setOnClickListener(this)
        currentWeather.setOnClickListener(this)
        news_inllness.setOnClickListener(this)
        // The seven tiles come from initClassifyData. The click positions below follow that list's
        // order, so reordering one requires changing the other.
        content_trip.setData(initClassifyData(), 1, 5)
        content_trip.setOnClassifyClickListener { _, position ->
            when (position) {
                // Ride-code tile: goes on to bindCard only for a logged-in user.
                0 -> {
                    if (LoginHelper.instance.checkLogin(this)) bindCard()
                }
                // Rental requires login and a chosen city.
                1 -> {
                    if (!LoginHelper.instance.checkLogin(this)) return@setOnClassifyClickListener
                    if (mCurrentCity.isBlank() || mCurrentCode.isBlank()) {
                        showInfoToast("请选择城市！")
                        return@setOnClassifyClickListener
                    }

                    startActivity(Intent(mContext, RentCarActivity::class.java))
                }
                2 -> {
                    // Public travel opens with no login or city check.
                    startActivity(Intent(mContext, PublicTravelActivity::class.java))
                }
                3 -> {
                    // Tiles 3 to 5 pass the city code under the "city_name" extra and open without
                    // a login check.
                    startActivity(Intent(mContext, TrafficInfoActivity::class.java)
                            .putExtra("city_name", mCurrentCode)
                            .putExtra("position", 1))
                }
                4 -> {
                    startActivity(Intent(mContext, TourAttractionActivity::class.java)
                            .putExtra("city_name", mCurrentCode))
                }
                5 -> {
                    startActivity(Intent(mContext, TravelServiceActivity::class.java)
                            .putExtra("city_name", mCurrentCode))
                }
                // Custom bus: after the login and city checks, the stored flag_open_bus value must
                // be exactly "1". Any other value, including the default "0", shows a
                // not-yet-available toast.
                6 -> {
                    if (!LoginHelper.instance.checkLogin(this)) return@setOnClassifyClickListener
                    if (mCurrentCity.isBlank() || mCurrentCode.isBlank()) {
                        showInfoToast("请选择城市！")
                        return@setOnClassifyClickListener
                    }

                    if (App.get("flag_open_bus", "0") == "1") {
                        startActivity(Intent(mContext, CustomizationActivity::class.java))
                    } else {
                        showToast("该城市未开通定制客运功能，敬请期待！")
                    }
                }
            }
        }
        // This replaces the currentCity listener set above, so its clicks come here rather than to
        // onClick. It needs login, and when no city is stored the district city is prefilled. The
        // result returns to onActivityResult under Constants.CODE_SELECT_CITY.
        currentCity.setOnClickListener {
            if (LoginHelper.instance.checkLogin(this)) {
                var cityName = mCurrentCity
                var cityCode = mCurrentCode
                if (mCurrentCity.isEmpty()) {
                    cityName = districtCity
                    cityCode = districtCityCode
                }
                startActivityForResult(Intent(mContext, CityPickerActivity::class.java)
                        .putExtra("city_name", cityName)
                        .putExtra("city_code", cityCode),
                        Constants.CODE_SELECT_CITY)
            }
        }

        lostView.setOnClickListener(this)
        moreNews.setOnClickListener(this)

        banner.setBannerStyle(0) // 设置隐藏指示器
        banner.setImageLoader(GlideImageLoader())
        banner.setBannerAnimation(Transformer.Default)
        banner.isAutoPlay(true)
        // The banner advances every 3000 ms. Auto-play is paused in onPause and resumed in
        // onResume.
        banner.setDelayTime(3000)
        banner.setIndicatorGravity(7)
        // position indexes mBannerList, which initBanner fills in the same order as the image
        // URLs.
        banner.setOnBannerListener { position ->
            val data = mBannerList[position]
            startActivity(Intent(mContext, WebActivity::class.java)
                    .putExtra("web_url", data.infoUrl)
                    .putExtra("web_type", 0))
        }

        recyclerView.isNestedScrollingEnabled = true
        val manager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        manager.isSmoothScrollbarEnabled = true
        manager.isAutoMeasureEnabled = true
        recyclerView.layoutManager = manager
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(DividerDecoration(OutdatedUtils.getColor(mContext, R.color.line_color), 1))
        infoAdapter = DefaultInfoAdapter(R.layout.item_default_info, false)
        // News items open the item's URL in WebActivity without a web_type extra, whereas banner
        // clicks pass 0.
        infoAdapter.setOnItemClickListener { baseQuickAdapter, _, position ->
            val data = baseQuickAdapter.getItem(position) as InfoData
            startActivity(Intent(mContext, WebActivity::class.java)
                    .putExtra("web_url", data.infoUrl))
        }
        infoAdapter.bindToRecyclerView(recyclerView)
        // The presenter is created with the restored city code. Then start, getWeather and
        // initAnimation run, so the restored city's data and weather load at once.
        HomePresenter(this, mCurrentCode)
        mPresenter.start()
        getWeather()
        initAnimation()
    }

    private fun bindCard() {
        // Stops unless a city is chosen. Then at least one of the union, WeChat-pay or WeChat
        // flags must be on: for example, union 0, wechat_pay "0" and wechat 0 show the not-open
        // toast. Two flags are read as Int and one as String, each with its own default.
        if (mCurrentCity.isBlank() || mCurrentCode.isBlank()) {
            showInfoToast("请选择城市！")
            return
        }

        if (App.get("extra_flag_union", 0) == 0 && App.get("extra_flag_wechat_pay", "0") == "0"
                && App.get("extra_flag_wechat", 0) == 0) {
            CustomToast.normal(mContext, "该城市未开通乘车码功能！")
            return
        }

        val userInfo = LoginManager.getInstance(mContext).user
        // Stops without a message when no user is stored.
        if (userInfo == null) return

        showProgressDialog(getString(R.string.loading_text))
        // The stored card password is Base64-decoded. The account falls back to the user's phone
        // number when none is stored.
        val cardPass = StringUtil.decodeBase64(App.get("card_password", ""))
        val cardAccount = App.get("card_account", userInfo.phoneNum)

        RegisterRequest(cardAccount, cardPass)

        // toScanCode dismisses the progress dialog shown above and opens ScanCodeActivity with
        // these credentials.
        toScanCode(cardAccount, cardPass)
    }

    override fun initBanner(infoList: List<InfoData>) {
        // Keeps mBannerList and the image URL list aligned one-to-one, so a click at position n
        // opens the page of the nth image. Each URL appends the item's imgPath to the portal's
        // image endpoint.
        mBannerList.clear()
        mBannerList.addAll(infoList)
        val list = ArrayList<String>()
        for (item in infoList) {
            list.add("https://bus-portal.example/GGCX/weixin/showImage.ap?imagePath=${item.imgPath}")
        }

        // The ?. call skips the update when the synthetic banner view is null, such as after the
        // view is destroyed.
        banner?.update(list)
    }

    override fun initMarquee(titles: List<String>) {
        // With titles and a view present, this installs a new factory. Each of its items opens
        // lost-and-found for the current city code, and flipping starts only if it is not already
        // running. Otherwise flipping stops and the view is cleared.
        val marqueeFactory = SimpleMF<String>(mContext)
        if (titles.isNotEmpty() && simpleMarqueeView != null) {
            simpleMarqueeView.setBackgroundResource(R.color.white)
            marqueeFactory.setData(titles)
            marqueeFactory.setOnItemClickListener { _ ->
                if (mCurrentCity.isBlank() || mCurrentCode.isBlank()) {
                    showInfoToast("请选择城市！")
                    return@setOnItemClickListener
                }

                startActivity(Intent(mContext, LostFoundActivity::class.java)
                        .putExtra("city_name", mCurrentCode))
            }

            simpleMarqueeView.setMarqueeFactory(marqueeFactory)
            if (!simpleMarqueeView.isFlipping) {
                simpleMarqueeView.startFlipping()
            }
        } else {
            simpleMarqueeView?.stopFlipping()
            simpleMarqueeView?.removeAllViews()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the wobble timer so its task stops posting to the activity once the view is
        // gone.
        destroyTimer()
    }

    override fun onPause() {
        super.onPause()
        // Banner and marquee pause while the fragment is not visible and restart in onResume.
        banner?.stopAutoPlay()
        simpleMarqueeView?.stopFlipping()
    }

    override fun onResume() {
        super.onResume()
        banner?.startAutoPlay()
        simpleMarqueeView?.startFlipping()
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                2 -> {
                    val bundle = data?.extras
                    val result = bundle?.getString("result_string")
                    if (result != null) requestZxingResult(result)
                }
                Constants.CODE_SELECT_CITY -> {
                    data?.let {
                        // The fields are assigned before setCity, so they change even if setCity's
                        // empty check returns early. setCity reloads the presenter and weather
                        // only when both values are non-empty.
                        mCurrentCity = it.getStringExtra("city_name")
                        mCurrentCode = it.getStringExtra("city_code")
                        setCity(mCurrentCity, mCurrentCode)
                        val name = data.getStringExtra("extra_city_alias")
                        callBack.setName(StringUtil.doEmpty(name, getString(R.string.app_name)))
                    }
                }
            }
        }
    }

    /**
     * Spaces are stripped from the city name before querying live weather. On success the label
     * shows the city and, for weather "晴" at temperature "25", the text "晴25℃". Any failure code
     * or null result shows the set-city prompt and hides the weather view.
     */
    private fun getWeather() {
        val city = mCurrentCity.replace(" ", "")
        val query = WeatherSearchQuery(city, WeatherSearchQuery.WEATHER_TYPE_LIVE)//检索参数为城市和天气类型，实时天气为1、天气预报为2
        val weatherSearch = WeatherSearch(mContext)
        weatherSearch.setOnWeatherSearchListener(object : WeatherSearch.OnWeatherSearchListener {
            override fun onWeatherLiveSearched(weatherLiveResult: LocalWeatherLiveResult?, rCode: Int) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS && weatherLiveResult != null && weatherLiveResult.liveResult != null) {
                    val live = weatherLiveResult.liveResult
                    currentCity.text = mCurrentCity
                    currentWeather.visibility = View.VISIBLE
                    currentWeather.text = "${live.weather}${live.temperature}℃"
                } else {
                    currentCity.text = "设置城市"
                    currentWeather.visibility = View.GONE
                }
            }

            // Only live weather is queried, so this callback has nothing to handle.
            override fun onWeatherForecastSearched(localWeatherForecastResult: LocalWeatherForecastResult?, rCode: Int) {

            }
        })
        weatherSearch.setQuery(query)
        weatherSearch.searchWeatherAsyn() //异步搜索
    }

    /**
     * news_inllness, lostView and moreNews are handled here. currentCity's registration is
     * replaced in initView, and currentWeather falls to the else branch and does nothing.
     */
    override fun onClick(v: View?) {
        val intent: Intent
        when (v?.id) {
            R.id.news_inllness -> {
                // Ignores rapid repeat taps before starting a network check.
                if (StringUtil.isFastDoubleClick()) return
                if (LoginHelper.instance.checkLogin(this)) {
                    //校验用户是否实名登记过
                    val user = LoginManager.getInstance(mContext).user
                    if (user != null) {
                        val call = mService.validateRealName(user.passengerId)
                        call.enqueue(object : HICallback() {
                            // Any error code outside 2 to 4 is taken to mean no real-name record,
                            // so a dialog offers the registration screen with the user's phone
                            // number and sex.
                            override fun onError(call: Call<String>, code: Int, msg: String?) {
                                // 2-4: 网络或服务器出错，不能判断是否实名登记
                                if (code in 2..4) {
                                    showErrorToast(msg ?: "")
                                    return
                                }
                                //提示并跳转实名登记页面
                                val builder = AlertDialog.Builder(activity)
                                builder.setTitle("温馨提示")
                                builder.setMessage("亲，你还没有进行实名登记，请实名登记")
                                builder.setPositiveButton(R.string.sure) { _, _ ->
                                    startActivity(Intent(mContext, RealNameRegistActivity::class.java)
                                            .putExtra("phoneNum", user.phoneNum)
                                            .putExtra("sex", user.sex))
                                }.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }.show()
                            }

                            // Success means the user is registered. The parsed record is saved,
                            // then the QR scanner opens with request code 2, whose result comes
                            // back to onActivityResult.
                            override fun onSuccess(call: Call<String>, data: String) {
                                val response = JsonUtils.parse(data, RealNameResponse::class.java)
                                mLoginManager?.saveRealUser(response!!, true)
                                startActivityForResult(Intent(mContext, CaptureActivity::class.java), 2)
                            }
                        })
                    }
                }
                // Returns here because this branch launches its own screens and leaves intent
                // unassigned.
                return
            }
            R.id.lostView -> {
                // Lost-and-found needs a chosen city. moreNews opens traffic info without that
                // check.
                if (mCurrentCity.isBlank() || mCurrentCode.isBlank()) {
                    showInfoToast("请选择城市！")
                    return
                }
                intent = Intent(mContext, LostFoundActivity::class.java)
            }
            R.id.moreNews -> {
                intent = Intent(mContext, TrafficInfoActivity::class.java)
            }
            else -> {
                return
            }
        }

        // Both remaining branches share this launch, with the city code in the city_name extra.
        startActivity(intent.putExtra("city_name", mCurrentCode))
    }

    /**
     * Saves the scanned checkpoint with the current location, sending longitude, latitude and
     * address each twice. setLocation must have run first. When the user or passenger id is
     * missing, call is null and no request is sent.
     */
    fun requestInsertPoint(pointNO: String) {
        showProgressDialog("加载中...")
        var user = LoginManager.getInstance(mContext).user
        var longitude = mCurrentLocation.longitude
        var latitude = mCurrentLocation.latitude
        var address = mCurrentLocation.address

        val call = user?.passengerId?.let {
            mService.savePointLoaction(longitude.toString(), latitude.toString(),
                    longitude.toString(), latitude.toString(), pointNO, it, address, address)
        }
        call?.enqueue(object : HICallback() {
            override fun onError(call: Call<String>, code: Int, msg: String?) {
                dismissProgressDialog()
                if (msg != null) {
                    showToast(msg)
                }
            }

            override fun onSuccess(call: Call<String>, data: String) {
                dismissProgressDialog()

                // The returned binding details go into the query of the registration-success page,
                // opened in WebActivity with web_type 2.
                var info = JsonUtils.parse(data, CardBindInfo::class.java)

                val url = "https://bus-portal.example/GGCX/webview/registerSuc.html?pointNo=${info.pointNo}&pointType=${info.pointType}&pointName=${info.pointName}&name=${info.realName}&idCard=${info.idCard}&contactPhone=${info.contactPhone}&busPlate=${info.busPlate}&startLocation=${info.startLocation}&endLocation=${info.endLocation}"

                val intent = Intent(mContext, WebActivity::class.java)
                intent.putExtra("web_url", url)
                intent.putExtra("extra_title", "卡点登记成功")
                intent.putExtra("web_type", 2)
                pushActivity(intent)
            }
        })
    }

    /**
     * Accepts only scan text containing "pointNo=". The checkpoint number is the text after the
     * first occurrence, up to a second one if present: for example, "…?pointNo=A17" gives "A17".
     */
    fun requestZxingResult(result: String) {
        showProgressDialog("加载中...")
        if (!result.contains("pointNo=")) {
            dismissProgressDialog()
            showToast("二维码异常，请联系卡点负责人")
            return
        }

        val pointNO = result.split("pointNo=")[1]
        var user = LoginManager.getInstance(mContext).user


        var passengerId = user?.passengerId

        // Looks up the checkpoint. Error code 1 opens the binding web page with the URL-encoded
        // number and the passenger id, and any other error shows the bad-code toast.
        val call = mService.getScanResult(pointNO, "android")
        call.enqueue(object : HICallback() {
            override fun onError(call: Call<String>, code: Int, msg: String?) {
                dismissProgressDialog()
                if (code == 1) {

                    var url = "https://bus-portal.example/GGCX/webview/index.html?pointNo=${URLEncoder.encode(pointNO, "UTF-8")}&passengerId=$passengerId&baseUrl=https://bus-portal.example/GGCX/"

                    val intent = Intent(mContext, WebActivity::class.java)
                    intent.putExtra("web_url", url)
                    intent.putExtra("extra_title", "卡点信息绑定")
                    intent.putExtra("web_type", 2)
                    pushActivity(intent)
                } else {
                    showToast("二维码异常，请联系卡点负责人")
                }
            }

            override fun onSuccess(call: Call<String>, data: String) {
                dismissProgressDialog()

                var bean: PointCardBean = JsonUtils.parse(data, PointCardBean::class.java)

                val pointNO = bean.pointNo
                val pointType = bean.pointType
                // Types "2" and "4" are registered at once with the stored location through
                // requestInsertPoint. Every other type goes to SelectLocationMapActivity with the
                // number.
                if (pointType == "2" || pointType == "4") {
                    requestInsertPoint(pointNO)
                } else {
                    startActivity(Intent(mContext, SelectLocationMapActivity::class.java).putExtra("pointNO", pointNO))
                }
            }
        })
    }

    private fun toScanCode(name: String, cardPass: String) {
        // Dismisses the dialog bindCard showed, then opens ScanCodeActivity with the account as
        // mobile and the decoded password.
        dismissProgressDialog()
        val intent = Intent(mContext, ScanCodeActivity::class.java)
                .putExtra("mobile", name)
                .putExtra("password", cardPass)

        startActivity(intent)
    }

    /**
     * Period between wobbles. initTimer fires the first one immediately.
     */
    private val time = 2000L //定时器的时间 单位毫秒
    /**
     * Starts the wobble timer and wires the red-packet icon. After the city check, the tenant's
     * coupon switch is queried. An error is treated as the feature being off, while a success
     * still needs login and a non-repeated tap before RedPacketActivity opens.
     */
    private fun initAnimation() {
        initTimer()//自动开启动画
        iv_red_packet.setOnClickListener {
            if (mCurrentCity.isBlank() || mCurrentCode.isBlank()) {
                showInfoToast("请选择城市！")
                return@setOnClickListener
            }

            mService.getIsOpenCoupon(App.get("tenant_code", "")).enqueue(object : HICallback() {
                override fun onError(call: Call<String>, code: Int, msg: String?) {
                    showToast("该城市未开通摇红包功能！")
                }

                override fun onSuccess(call: Call<String>, data: String) {
                    if (LoginHelper.instance.checkLogin(this@HomeFragment)) {
                        if (StringUtil.isFastDoubleClick()) {
                            return
                        }
                        startActivity(Intent(activity, RedPacketActivity::class.java))
                    }
                }

            })
        }
    }

    private fun initTimer() {
        timer = Timer()
        task = object : TimerTask() {
            override fun run() {
                // TimerTask runs on the Timer's background thread, so the animation is posted to
                // the UI thread.
                activity!!.runOnUiThread { animationStart() }
            }
        }
        // No initial delay, then repeats every time, which is 2000 ms.
        timer?.schedule(task, 0, time)
    }

    private fun destroyTimer() {
        // Calling this again does nothing, because both fields are nulled after cancelling.
        if (timer != null) {
            timer?.cancel()
            timer = null
        }

        if (task != null) {
            task?.cancel()
            task = null
        }
    }

    //开启动画
    private fun animationStart() {
        // Rocks the icon from -12 to 12 degrees around its centre. After a 50 ms offset it turns
        // for 250 ms, then plays once more in reverse, so one wobble takes about 550 ms, within
        // the 2000 ms period.
        val animation = RotateAnimation(-12f, 12f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        animation.repeatMode = Animation.REVERSE //设置重复模式
        animation.duration = 250 //动画时间 毫秒
        animation.repeatCount = 1//重复次数
        animation.fillAfter = false //动画结束后不保持旋转后的样子
        animation.startOffset = 50 //开启动画延迟毫秒
        iv_red_packet.startAnimation(animation)
    }

    /**
     * Implemented by the host to show the selected city's alias, or the app name, in the toolbar.
     */
    interface SetToolBarNameCallBack {
        fun setName(cityName: String)
    }

    fun setCallBack(callBack: SetToolBarNameCallBack) {
        this.callBack = callBack
    }

    fun setCity(city: String, code: String) {
        // Ignores the call unless both values are non-empty. Otherwise it stores them, points the
        // presenter at the new code and refreshes the weather, so mPresenter must already be
        // assigned by initView.
        if (city.isEmpty() || code.isEmpty()) return

        mCurrentCity = city
        mCurrentCode = code
        mPresenter.setCity(mCurrentCode)
        getWeather()
    }

    fun setDistrictCity(city: String, code: String) {
        // Only stores the fallback offered to the city picker. It does not change the current city
        // or reload data.
        if (city.isEmpty() || code.isEmpty()) return

        districtCity = city
        districtCityCode = code
    }

    fun setLocation(location: AMapLocation) {
        mCurrentLocation = location
    }

    private fun initClassifyData(): List<ClassifyBean> {
        // The order here fixes the tile positions handled in initView: 0 ride code, 1 rental, 2
        // public transport, 3 traffic information, 4 tourist spots, 5 travel service, 6 customized
        // bus.
        val classifyDataBeans = ArrayList<ClassifyBean>()
        var bean = ClassifyBean()
        bean.name = "乘车码"
        bean.imageRes = R.mipmap.icon_scan_code
        classifyDataBeans.add(bean)
        bean = ClassifyBean()
        bean.name = getString(R.string.rent_a_car)
        bean.imageRes = R.mipmap.icon_rent_car
        classifyDataBeans.add(bean)
        bean = ClassifyBean()
        bean.name = getString(R.string.public_transportation)
        bean.imageRes = R.mipmap.icon_public_trip
        classifyDataBeans.add(bean)
        bean = ClassifyBean()
        bean.name = getString(R.string.traffic_information)
        bean.imageRes = R.mipmap.icon_traffic_info
        classifyDataBeans.add(bean)
        bean = ClassifyBean()
        bean.name = getString(R.string.tourist_spots)
        bean.imageRes = R.mipmap.icon_tourist_spots
        classifyDataBeans.add(bean)
        bean = ClassifyBean()
        bean.name = getString(R.string.travel_service)
        bean.imageRes = R.mipmap.icon_travel_service
        classifyDataBeans.add(bean)
        bean = ClassifyBean()
        bean.name = getString(R.string.customized_bus)
        bean.imageRes = R.mipmap.icon_customized_bus
        classifyDataBeans.add(bean)
        return classifyDataBeans
    }
}
