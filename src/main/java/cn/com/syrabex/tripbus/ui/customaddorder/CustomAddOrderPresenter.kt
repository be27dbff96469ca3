/*
 * Presenter for the add-order screen that turns each user action into one asynchronous request.
 * Every method first looks up the shared CustomizationApi service and returns quietly if it is
 * missing. It then enqueues a call with an HICallback and reports the outcome through mView or a
 * toast. Creating or updating an order passes the order id to the view's starPay. WeChat and
 * UnionPay payment and updateOrderState are separate calls, and updateOrderState sends the view to
 * the detail screen when the server answers true.
 */
package cn.com.syrabex.tripbus.ui.customaddorder

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.bean.CustomOrderInfo
import cn.com.syrabex.tripbus.bean.CustomSite
import cn.com.syrabex.tripbus.bean.UnionParams
import cn.com.syrabex.tripbus.bean.WeiChatBean
import cn.com.syrabex.tripbus.http.CustomizationApi
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.manager.LoginManager
import cn.com.syrabex.tripbus.model.SmsResponse
import cn.com.syrabex.tripbus.util.WXPayUtil

import com.unionpay.UPPayAssistEx

import retrofit2.Call

/**
 * Keeps no state except mView, so every result reaches the screen only through the view's methods.
 */
class CustomAddOrderPresenter(private val mView: CustomAddOrderConstract.View) : CustomAddOrderConstract.Presenter {


    override fun <K, T> submit(params: Map<K, T>) {

    }

    override fun updateOrder(orderInfo: CustomOrderInfo) {
        val apiService = CustomizationApi.getInstance().apiService ?: return
        // The order is turned into the request parameters by JsonUtils.Object2Map; creatOrder
        // builds its request the same way.
        val parame = JsonUtils.Object2Map(orderInfo)

        apiService.updateOrder(parame)?.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>, data: String?) {


                // The response body is ignored here: the id comes from the order passed in, so an
                // order with a null orderId still gets the reminder toast but no starPay.
                val id = orderInfo.orderId
                if (id != null) {
                    mView.starPay(id)
                }
                CustomToast.info(App.getContext(), "请在五分钟内完成付款，否则订单会被关闭")
            }

            override fun onError(call: Call<String>, code: Int, msg: String?) {
                if (msg != null) {
                    CustomToast.error(App.getContext(), msg)
                }
            }
        })
    }


    override fun initMapData(lineId: String, shiftId: String, orderId: String) {

        val apiService = CustomizationApi.getInstance().apiService ?: return


        apiService.lineSites(lineId, shiftId, orderId)?.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>, data: String?) {
                // A null or empty parsed list shows an info toast instead of handing stations to
                // the view.
                val datas = JsonUtils.parseList(data, CustomSite::class.java)
                if (datas!=null&&datas.isNotEmpty()) {
                    mView.initMapData(datas)
                } else {
                    CustomToast.info(App.getContext(), "暂无站点信息")

                }
            }

            override fun onError(call: Call<String>, code: Int, msg: String?) {
                if (msg != null) {
                    CustomToast.error(App.getContext(), msg)
                }
            }
        })

    }

    override fun creatOrder(orderInfo: CustomOrderInfo) {
        mView.showProgress()
        val apiService = CustomizationApi.getInstance().apiService ?: return
        val parame = JsonUtils.Object2Map(orderInfo)

        apiService.creatOrder(parame)?.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>, data: String?) {
                // The body is taken as the new order id; a null or empty body skips starPay, but
                // the progress is dismissed and the toast shown either way.
                if (data != null && data.isNotEmpty()) {
                    mView.starPay(data)
                }
                mView.dismissProgress()
                CustomToast.info(App.getContext(), "请在五分钟内完成付款，否则订单会被关闭")
            }

            override fun onError(call: Call<String>, code: Int, msg: String?) {
                if (msg != null) {
                    CustomToast.error(App.getContext(), msg)
                }
                mView.dismissProgress()
            }
        })
    }


    override fun wxPay(amt: String, orderId: String) {

        // Both a logged-in user and the API service are required; if either is missing the method
        // returns with no feedback.
        val user = LoginManager.getInstance(App.getContext())
                .user ?: return
        val apiService = CustomizationApi.getInstance().apiService ?: return

        val orgId = App.get("extra_org_id", "")
        // Sends the org id, the order id, the user's passengerId, an empty string, the amount and
        // "APP", in that order.
        apiService.wetchatPay(orgId, orderId, user.passengerId, "", amt, "APP")?.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>, data: String?) {

                // If parsing yields null, every builder field gets null, and the timestamp becomes
                // the text "null", because toString on a null receiver returns that string.
                val wechatBean = JsonUtils.parse(data, WeiChatBean::class.java)

                val build = WXPayUtil.WXPayBuilder()
                        .setAppId("YOUR_WECHAT_APP_ID")
                        .setPartnerId(wechatBean?.partnerid)
                        .setPrepayId(wechatBean?.prepayid)
                        .setPackageValue("Sign=WXPay")
                        .setNonceStr(wechatBean?.noncestr)
                        .setTimeStamp(wechatBean?.timestamp.toString())
                        .setSign(wechatBean?.paySign)
                        .build()
                build.toWXPayNotSign(App.getContext())


            }

            override fun onError(call: Call<String>, code: Int, msg: String?) {
                if (msg != null) {
                    CustomToast.error(App.getContext(), msg)
                }
            }
        })

    }

    override fun unionPay(activity: CustomAddOrderActivity, unionParams: UnionParams) {

        val loginManager = LoginManager.getInstance(App.getContext())
        // Only checks that someone is logged in; the user itself is not used further.
        if (loginManager.user == null) {
            return
        }

        val apiService = CustomizationApi.getInstance().apiService ?: return

        val parame = JsonUtils.Object2Map(unionParams)

        apiService.getTn(parame)?.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>, data: String?) {
                val respons = JsonUtils.parse(data, SmsResponse::class.java)
                // Only respCode "00" starts the UnionPay SDK with the returned tn. Any other code
                // shows respMsg cut at its first '[': "Declined[51]" becomes "Declined", and a
                // null respMsg becomes an empty message.
                if (respons.respCode == "00") {
                    UPPayAssistEx.startPay(activity, null, null, respons.tn, "00")

                } else {
                    var respMsg = respons.respMsg ?: ""

                    if (respMsg.contains("[")) {
                        val indexOf = respMsg.indexOf("[")
                        respMsg = respMsg.substring(0, indexOf)
                    }


                    CustomToast.error(activity, respMsg)
                }
            }

            override fun onError(call: Call<String>, code: Int, msg: String?) {
                if (msg != null) {
                    CustomToast.error(activity, msg)
                }
            }
        })

    }

    override fun start() {

        // The map is set up before listeners are attached.
        mView.setupMap()
        mView.initLisenter()

    }


    override fun updateOrderState(orderId: String, state: String) {
        mView.showProgress()

        val apiService = CustomizationApi.getInstance().apiService ?: return


        // The state goes before the order id in this call.
        apiService.updateUnionPayState(state, orderId)?.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>, data: String?) {
                if (data != null) {
                    // parseBoolean is true only for "true" in any letter case, so "1" or "ok"
                    // leads to the error toast. A null body shows nothing, and only the progress
                    // is dismissed.
                    if (java.lang.Boolean.parseBoolean(data)) {
                        mView.startDetail()
                    } else {
                        CustomToast.error(App.getContext(), "订单状态更新失败，请在我的订单中查看")

                    }
                }


                mView.dismissProgress()
            }

            override fun onError(call: Call<String>, code: Int, msg: String?) {
                if (msg != null) {
                    CustomToast.error(App.getContext(), msg)
                }
                mView.dismissProgress()
            }
        })
    }


}
