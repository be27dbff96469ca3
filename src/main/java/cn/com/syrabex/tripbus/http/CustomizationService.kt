package cn.com.syrabex.tripbus.http

import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.Constants
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Every call is a POST whose parameters go in the query string, not a body. Each returns the raw
 * String for the caller to parse. JvmSuppressWildcards stops Kotlin from turning Map<String,
 * String> into Map<String, ? extends String>, which Retrofit rejects. The default values (the
 * Authorization header, orgId, rows) apply only to Kotlin callers. Java callers must pass every
 * argument. A null query value, such as lineSites with no orderId, is left out of the URL.
 */
interface CustomizationService {

    /**
     *@description : 获取可乘坐的行程
     *@param: [params]
     *@return: retrofit2.Call<java.lang.String>
     */
    @POST("app/getShifts.ap")
    @JvmSuppressWildcards
    fun obtainLines(@QueryMap params: Map<String, String>): Call<String>

    /**
     *@description : 获取可乘坐的班次
     *@param: [lineId, upordown, dateTime, num]
     *@return: retrofit2.Call<java.lang.String>
     */
    @POST("app/getShiftByLineId.ap")
    @JvmSuppressWildcards
    fun orderLines(@Query("lineId") lineId: String,@Query("upordown")upOrDown:String,@Query("dateTime")time:String,@Query("num")num:Int): Call<String>

    /**
     *@description : 获取班次途径各站点信息
     *@param: [lineId, shiftId, orderId]
     *@return: retrofit2.Call<java.lang.String>
     */
    @POST("app/getSitesByLineId.ap")
    @JvmSuppressWildcards
    fun lineSites(@Query("lineId") lineId: String,@Query("shiftId") shiftId:String,@Query("orderId") orderId:String?): Call<String>

    /**
     *@description : 下单
     *@param: [orderInfo]
     *@return: retrofit2.Call<java.lang.String>
     */
    @POST("app/createOrder.ap")
    @JvmSuppressWildcards
    fun creatOrder(@QueryMap orderInfo: Map<String, Any>): Call<String>

    /**
     *@description : 修改订单信息
     *@param: [orderInfo]
     *@return: retrofit2.Call<java.lang.String>
     */
    @POST("app/updateOrderInfo.ap")
    @JvmSuppressWildcards
    fun updateOrder(@QueryMap orderInfo: Map<String, Any>): Call<String>

    /**
     *@description : 微信获取预付款id
     *@param: [orgCode, orderId, passengerId, openid, total_fee, trade_type, header]
     *@return: retrofit2.Call<java.lang.String>
     */
    @POST("app/wx/unifiedorder.ap")
    @JvmSuppressWildcards
    fun wetchatPay(@Query("orgCode") orgCode: String, @Query("orderId") orderId: String, @Query("passengerId") passengerId: String,
                   @Query("openid") openid: String, @Query("total_fee") total_fee: String, @Query("trade_type") trade_type: String,
                   @Header("Authorization") header: String? = App.get(Constants.ID_TOKEN, "")): Call<String>

    /**
     *@description : 更新订单信息
     *@param: [orderId, state, trade_type]
     *@return: retrofit2.Call<java.lang.String>
     */
    @POST("app/updateOrderBus.ap")
    @JvmSuppressWildcards
    fun updateOrderState(@Query("orderId") orderId: String, @Query("state") state: String, @Query("trade_type") trade_type: String): Call<String>

    /**
     * Asks for a refund on orderId. trade_type is sent the same way as in wetchatPay and
     * updateOrderState.
     */
    @POST("app/wx/wxPayRefund.ap")
    @JvmSuppressWildcards
    fun payRefundApplay(@Query("orderId") orderId: String,@Query("trade_type")trade_type: String):Call<String>

    /**
     *@description : 获取订单状态
     *@param: [orderId]
     *@return: retrofit2.Call<java.lang.String>
     */
    @POST("app/getOrderState.ap")
    @JvmSuppressWildcards
    fun getOrderState(@Query("orderId") orderId: String): Call<String>

    /**
     * Returns one page of orders for a publisher in the given state. rows sets the page size and
     * defaults to Constants.PAGE_SIZE. Unlike null, the empty orgId default is still sent, as
     * "orgId=".
     */
    @POST("app/getOrderBusListByPublisher.ap")
    @JvmSuppressWildcards
    fun orderList(@Query("publisher") publisher: String,
                  @Query("state") state: String,
                  @Query("page") page: Int,
                  @Query("orgId") orgId: String ="",
                  @Query("rows") rows: Int = Constants.PAGE_SIZE): Call<String>

    /**
     *@description : 取消定制订单
     *@param: [orderId]
     *@return: retrofit2.Call<java.lang.String>
     */
    @POST("app/deleteOrder.ap")
    @JvmSuppressWildcards
    fun deleteOrder(@Query("orderId") orderId: String): Call<String>

    /**
     *@description : 获取tn码
     *@param: [unionParams]
     *@return: retrofit2.Call<java.lang.String>
     */
    @POST("app/unionPay/appControls/union-app-pay-consume.ap")
    @JvmSuppressWildcards
    fun getTn(@QueryMap unionParams: Map<String, Any>): Call<String>

    /**
     *@description : 更新联动支付状态
     *@param: [state, unionPayOrderId]
     *@return: retrofit2.Call<java.lang.String>
     */
    @POST("app/updateUnionPayState.ap")
    @JvmSuppressWildcards
    fun updateUnionPayState(@Query("state") state: String,@Query("unionPayOrderId") unionPayOrderId: String):Call<String>

    /**
     *@description : 支付返回 更新订单信息
     *@param: [orderId]
     *@return: retrofit2.Call<java.lang.String>
     */
    @POST("app/updateSites.ap")
    @JvmSuppressWildcards
    fun wechatResult(@Query("orderId") orderId: String):Call<String>


    /**
     *@description : 获取司乘坐标
     *@param: [orderId, lat, lon]
     *@return: retrofit2.Call<java.lang.String>
     */
    @POST("app/getBusGpsByShift.ap")
    @JvmSuppressWildcards
    fun getBusGpsByShift(@Query("orderId") orderId: String,@Query("lat") lat: String,@Query("lon") lon: String):Call<String>

    /**
     *@description : 定制车实时定位
     *@param: [lineId, lat, lon]
     *@return: retrofit2.Call<java.lang.String>
     */
    @POST("app/getBusGpsByLineId.ap")
    @JvmSuppressWildcards
    fun getBusGpsByLineId(@Query("lineId") lineId: String,@Query("lat") lat: String,@Query("lon") lon: String):Call<String>

    /**
     *@description : 获取附近站点
     *@param: [lon, lat]
     *@return: retrofit2.Call<java.lang.String>
     */
    @POST("app/getNearSites.ap")
    @JvmSuppressWildcards
    fun nearbySite(@Query("lon") lon: String,@Query("lat") lat: String):Call<String>
}
