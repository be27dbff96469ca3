/*
 * Wraps each remote call of the service from PassApi in a one-shot request. Each method builds the
 * arguments, sometimes as a map or a request object, runs the returned stream through
 * ThreadFromUtils.defaultSchedulers(), and subscribes with a success lambda and an error lambda
 * that forward to a callback the caller supplies. Two callback styles are used: PassCallback with
 * onResponse/onFailure, and the nested OnResultListener with onSuccess/onError, whose default
 * onError turns the throwable into a short message and shows it as an error toast. The value
 * returned by subscribe is discarded, so nothing in this object can cancel a request once it has
 * started. API_SERVICE is the only shared state, set once when the object is first initialized.
 */
package cn.com.syrabex.tripbus.http

import cn.com.syrabex.common.BaseApplication
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.tripbus.bean.ECard
import cn.com.syrabex.tripbus.bean.SignResultResponse
import cn.com.syrabex.tripbus.bean.WeChatParams
import cn.com.syrabex.tripbus.bean.WeichatResulRespond
import cn.com.syrabex.tripbus.bean.WxNoPassBean
import cn.com.syrabex.tripbus.model.ConsumeRequest
import cn.com.syrabex.tripbus.model.ConsumptionResponse
import cn.com.syrabex.tripbus.model.FaceModel
import cn.com.syrabex.tripbus.model.FaceResponse
import cn.com.syrabex.tripbus.model.LoginRequest
import cn.com.syrabex.tripbus.model.LoginResponse
import cn.com.syrabex.tripbus.model.RechargeResponse
import cn.com.syrabex.tripbus.model.RegisterRequest
import cn.com.syrabex.tripbus.model.RegisterResponse
import cn.com.syrabex.tripbus.model.SmsResponse
import cn.com.syrabex.tripbus.model.UserExtendsResponse

import com.google.gson.JsonSyntaxException

import java.io.IOException
import java.math.BigDecimal
import java.net.ConnectException
import java.net.SocketTimeoutException

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.HttpException

/**
 * 数据控制类
 */
object DataUtils {
    //得到接口的具体实现类
    val API_SERVICE: PassService = PassApi.instance.apiService

    /**
     * Sends the card request for userId and passes the resulting ECard to
     * responseCallback.onResponse, or any error in the stream to onFailure; the threading comes
     * from ThreadFromUtils.defaultSchedulers().
     */
    fun addCard(userId: Long, responseCallback: PassCallback<ECard>) {
        API_SERVICE.addCard(userId)
                .compose(ThreadFromUtils.defaultSchedulers())
                .subscribe({ entity -> responseCallback.onResponse(entity) }
                ) { e -> responseCallback.onFailure(e) }
    }

    /**
     * Sends a RegisterRequest as the login check and hands the raw ResponseBody to the listener
     * unparsed, so the caller must read and interpret the body itself.
     */
    fun checkLogin(request: RegisterRequest, listener: OnResultListener<ResponseBody>) {
        API_SERVICE.checkLogin(request)
                .compose(ThreadFromUtils.defaultSchedulers<ResponseBody>())
                .subscribe({ body -> listener.onSuccess(body) }
                ) { e -> listener.onError(e) }
    }

    fun checkProtocol(ecardId: Long, listener: PassCallback<List<FaceModel>>) {
        API_SERVICE.checkProtocol(ecardId)
                .compose(ThreadFromUtils.defaultSchedulers())
                .subscribe({ entity -> listener.onResponse(entity) }
                ) { e -> listener.onFailure(e) }
    }

    /**
     * Builds the parameter map for the call; the initial capacity of 3 matches the most keys it
     * can hold: ecardId, cus and sub.
     */
    fun closeFace(ecardId: Long, cus: String, sub: String?, listener: PassCallback<ResponseBody>) {
        val map = HashMap<String, String>(3)
        map["ecardId"] = ecardId.toString()
        map["cus"] = cus
        // sub is left out when it is null, empty or whitespace, so the service never receives a
        // blank sub; for example, sub = "  " gives a map with only ecardId and cus.
        if (!sub.isNullOrBlank()) {
            map["sub"] = sub
        }
        API_SERVICE.closeFace(map)
                .compose(ThreadFromUtils.defaultSchedulers())
                .subscribe({ entity -> listener.onResponse(entity) }
                ) { e -> listener.onFailure(e) }
    }

    fun confirmFace(params: Map<String, String>, avatar: RequestBody, listener: PassCallback<String>) {
        API_SERVICE.confirmFace(params, avatar)
                .compose(ThreadFromUtils.defaultSchedulers())
                .subscribe({ entity -> listener.onResponse(entity) }
                ) { e -> listener.onFailure(e) }
    }

    /**
     * The nullable startTime, endTime and dockplatformId are passed through unchanged; the
     * stream's value is a list of ConsumptionResponse for the requested page.
     */
    fun faceConsume(ecardId: Long, page: Int, type: String, startTime: String?, endTime: String?,
                    dockplatformId: String?, listener: PassCallback<ArrayList<ConsumptionResponse>>) {
        API_SERVICE.faceConsume(ecardId, page, type, startTime, endTime, dockplatformId)
                .compose(ThreadFromUtils.defaultSchedulers())
                .subscribe({ entity -> listener.onResponse(entity) }
                ) { e -> listener.onFailure(e) }
    }

    fun faceRegister(ecardId: Long, cus: String, listener: PassCallback<List<FaceModel>>) {
        API_SERVICE.faceRegister(ecardId, cus)
                .compose(ThreadFromUtils.defaultSchedulers())
                .subscribe({ entity -> listener.onResponse(entity) }
                ) { e -> listener.onFailure(e) }
    }

    /**
     * Passes the nullable time range and dockplatformId straight through; the result is a map from
     * names to BigDecimal amounts, which keeps the money values exact.
     */
    fun getAcount(eCardId: Long, starTime: String?, endTime: String?, type: String, dockplatformId: String?,
                  listener: PassCallback<Map<String, BigDecimal>>) {
        API_SERVICE.getAcount(eCardId, starTime, endTime, type, dockplatformId)
                .compose(ThreadFromUtils.defaultSchedulers())
                .subscribe({ entity -> listener.onResponse(entity) }
                ) { e -> listener.onFailure(e) }
    }

    fun getQrCode(cardId: Long, type: String, listener: PassCallback<String>) {
        API_SERVICE.getQrCode(cardId, type)
                .compose(ThreadFromUtils.defaultSchedulers())
                .subscribe({ entity -> listener.onResponse(entity) }
                ) { e -> listener.onFailure(e) }
    }

    fun getRechargeAmont(eCardId: Long, startTime: String?, endTime: String?,
                         listener: PassCallback<Map<String, BigDecimal>>) {
        API_SERVICE.getRechargeAmont(eCardId, startTime, endTime)
                .compose(ThreadFromUtils.defaultSchedulers())
                .subscribe({ entity -> listener.onResponse(entity) }
                ) { e -> listener.onFailure(e) }
    }

    fun getRiskMoney(callback: PassCallback<Float>) {
        API_SERVICE.getRiskMoney()
                .compose(ThreadFromUtils.defaultSchedulers())
                .subscribe({ entity -> callback.onResponse(entity) }
                ) { e -> callback.onFailure(e) }
    }

    /**
     * discountMony and charge default to empty strings, so a caller can send only the card and
     * amount. Because listener comes after these defaults, it must then be passed by name; for
     * example, getTn(5, "10.00", listener = cb) sends ConsumeRequest(5, "10.00", "", "").
     */
    fun getTn(ecardId: Long, txnAmt: String, discountMony: String = "", charge: String = "",
              listener: PassCallback<SmsResponse>) {
        API_SERVICE.getTn(ConsumeRequest(ecardId, txnAmt, discountMony, charge))
                .compose(ThreadFromUtils.defaultSchedulers())
                .subscribe({ entity -> listener.onResponse(entity) }
                ) { e -> listener.onFailure(e) }
    }

    fun geteCards(userExtendsId: Long, callback: PassCallback<ECard>) {
        API_SERVICE.geteCards(userExtendsId)
                .compose(ThreadFromUtils.defaultSchedulers())
                .subscribe({ entity -> callback.onResponse(entity) }
                ) { e -> callback.onFailure(e) }
    }

    /**
     * Wraps contractCode and mchId in a WeChatParams body and calls the service's isCheckt method,
     * delivering the SignResultResponse to listener.onSuccess.
     */
    fun isSign(contractCode: String, mchId: String, listener: OnResultListener<SignResultResponse>) {
        API_SERVICE.isCheckt(WeChatParams(contractCode, mchId))
                .compose(ThreadFromUtils.defaultSchedulers<SignResultResponse>())
                .subscribe({ body -> listener.onSuccess(body) }
                ) { e -> listener.onError(e) }
    }

    fun login(request: LoginRequest, listener: OnResultListener<LoginResponse>) {
        API_SERVICE.login(request)
                .compose(ThreadFromUtils.defaultSchedulers<LoginResponse>())
                .subscribe({ body -> listener.onSuccess(body) }
                ) { e -> listener.onError(e) }
    }

    /**
     * Every call sends the fixed literal "APP" as the second argument, next to the caller's login
     * value.
     */
    fun noPassSign(login: String, listener: OnResultListener<WxNoPassBean>) {
        API_SERVICE.noPassSign(login, "APP")
                .compose(ThreadFromUtils.defaultSchedulers<WxNoPassBean>())
                .subscribe({ body -> listener.onSuccess(body) }
                ) { e -> listener.onError(e) }
    }

    /**
     * Builds the same parameter map as closeFace, with cus required and sub dropped when blank,
     * but sends it to openFace.
     */
    fun openFace(ecardId: Long, cus: String, sub: String?, listener: PassCallback<ResponseBody>) {
        val map = HashMap<String, String>(3)
        map["ecardId"] = ecardId.toString()
        map["cus"] = cus
        if (!sub.isNullOrBlank()) {
            map["sub"] = sub
        }
        API_SERVICE.openFace(map)
                .compose(ThreadFromUtils.defaultSchedulers())
                .subscribe({ entity -> listener.onResponse(entity) }
                ) { e -> listener.onFailure(e) }
    }

    fun recharges(eCardId: String, startTime: String, endTime: String, page: Int,
                  listener: PassCallback<ArrayList<RechargeResponse>>) {
        API_SERVICE.recharges(eCardId, startTime, endTime, page)
                .compose(ThreadFromUtils.defaultSchedulers())
                .subscribe({ entity -> listener.onResponse(entity) }
                ) { e -> listener.onFailure(e) }
    }

    fun register(request: RegisterRequest, listener: OnResultListener<RegisterResponse>) {
        API_SERVICE.register(request)
                .compose(ThreadFromUtils.defaultSchedulers<RegisterResponse>())
                .subscribe({ body -> listener.onSuccess(body) }
                ) { e -> listener.onError(e) }
    }

    /**
     * Unlike openFace and closeFace, cus is optional here too, so only ecardId is always present;
     * for example, cus = null and sub = "x" give a map with only ecardId and sub.
     */
    fun removeFace(ecardId: Long, cus: String?, sub: String?, listener: PassCallback<ResponseBody>) {
        val map = HashMap<String, String>(3)
        map["ecardId"] = ecardId.toString()
        if (!cus.isNullOrBlank()) {
            map["cus"] = cus
        }
        if (!sub.isNullOrBlank()) {
            map["sub"] = sub
        }
        API_SERVICE.removeFace(map)
                .compose(ThreadFromUtils.defaultSchedulers())
                .subscribe({ entity -> listener.onResponse(entity) }
                ) { e -> listener.onFailure(e) }
    }

    /**
     * Sends userId and contractId and delivers the FaceResponse through OnResultListener, so
     * errors get the default toast unless onError is overridden.
     */
    fun returnContract(userId: Long, contractId: String, listener: OnResultListener<FaceResponse>) {
        API_SERVICE.returnContract(userId, contractId)
                .compose(ThreadFromUtils.defaultSchedulers<FaceResponse>())
                .subscribe({ body -> listener.onSuccess(body) }
                ) { e -> listener.onError(e) }
    }

    /**
     * Sends the whole UserExtendsResponse as the update, and the listener receives the
     * UserExtendsResponse that the service returns.
     */
    fun updateUser(user: UserExtendsResponse, listener: OnResultListener<UserExtendsResponse>) {
        API_SERVICE.updateUser(user)
                .compose(ThreadFromUtils.defaultSchedulers<UserExtendsResponse>())
                .subscribe({ body -> listener.onSuccess(body) }
                ) { e -> listener.onError(e) }
    }

    fun uploadFace(params: Map<String, String>, avatar: RequestBody, listener: PassCallback<String>) {
        API_SERVICE.uploadFace(params, avatar)
                .compose(ThreadFromUtils.defaultSchedulers())
                .subscribe({ entity -> listener.onResponse(entity) }
                ) { e -> listener.onFailure(e) }
    }

    /**
     * Calls the service's account() method, which takes no arguments, and delivers the resulting
     * UserExtendsResponse.
     */
    fun userExtends(listener: PassCallback<UserExtendsResponse>) {
        API_SERVICE.account()
                .compose(ThreadFromUtils.defaultSchedulers())
                .subscribe({ entity -> listener.onResponse(entity) }
                ) { e -> listener.onFailure(e) }
    }

    /**
     * All six values are Strings passed by position in the same order as the service method, so
     * swapping two arguments still compiles but sends the wrong fields.
     */
    fun wetchatPay(eCardId: String, openid: String, total_fee: String, trade_type: String,
                   discountMony: String, charge: String, listener: OnResultListener<WeichatResulRespond>) {
        API_SERVICE.wetchatPay(eCardId, openid, total_fee, trade_type, discountMony, charge)
                .compose(ThreadFromUtils.defaultSchedulers<WeichatResulRespond>())
                .subscribe({ body -> listener.onSuccess(body) }
                ) { e -> listener.onError(e) }
    }

    /**
     * Only onSuccess is abstract; an implementer that does not override onError gets the default
     * behavior below, which shows an error toast.
     */
    interface OnResultListener<T> {
        fun onSuccess(result: T)
        /**
         * The order of the when branches matters: SocketTimeoutException and ConnectException are
         * subclasses of IOException, so checking IOException first would give them the generic
         * network message.
         */
        fun onError(throwable: Throwable) {
            throwable.printStackTrace()
            var errorMsg: String?
            errorMsg = when (throwable) {
                is SocketTimeoutException -> "网络连接超时！"
                is ConnectException -> "连接不上服务器，请检查网络链接！"
                is IOException -> "网络故障，请稍候重试！"
                is HttpException -> "网络出现异常，请稍候重试！"
                is JsonSyntaxException -> "数据解析出现错误！"
                else -> throwable.localizedMessage
            }
            // The else branch can give a null localizedMessage, and a message can also be empty;
            // both fall back to a generic retry message.
            if (errorMsg.isNullOrEmpty()) {
                errorMsg = "出现错误，请稍候重试！"
            }
            // Cuts the message at the first "[", dropping whatever follows; for example, "Bad
            // request [code=400]" becomes "Bad request " with its trailing space kept.
            if (errorMsg.contains("[")) {
                val i = errorMsg.indexOf("[")
                errorMsg = errorMsg.substring(0, i)
            }
            // Shows the toast with the application context from BaseApplication, so no Activity
            // reference is needed.
            CustomToast.error(BaseApplication.getContext(), errorMsg)
        }

    }
}
