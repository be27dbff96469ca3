/*
 * Declares the bus service's HTTP endpoints as a Retrofit interface, one method per relative path
 * ending in .ap. HiApi pairs this interface with a base URL ending in a slash. Every method
 * returns an unexecuted Call<String>, so nothing is sent until a caller runs execute() or
 * enqueue(), and the response body arrives as raw text for the caller to parse. Parameters travel
 * three ways: as form fields in @FormUrlEncoded methods, as parts in the two @Multipart uploads,
 * and as query-string values everywhere else. A POST with only query parameters sends an empty
 * body.
 */
package cn.com.syrabex.tripbus.http

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * A returned Call can run only once; to retry the same request, call clone() on it first.
 */
interface HiService {
    @FormUrlEncoded
    @POST("app/fastLoginSaas.ap")
    fun fastLogin(@Field("phoneNum") phone: String,
                  @Field("validMessage") code: String,
                  @Field("password") pass: String
    ): Call<String>

    /**
     * The value of username goes out under the key phoneNum, the same key fastLogin uses.
     */
    @FormUrlEncoded
    @POST("app/validPassSaas.ap")
    fun login(@Field("phoneNum") username: String,
              @Field("password") password: String): Call<String>//username/password

    /**
     * Each map entry becomes one form field, so the map keys are the wire names and the caller
     * must spell them.
     */
    @FormUrlEncoded
    @POST("app/_addOrder.ap")
    fun addOrder(@FieldMap params: Map<String, String>): Call<String>

    //发送验证码
    @POST("app/sendCode.ap")
    fun getCode(@Query("phoneNum") phone: String, @Query("type") type: String = ""): Call<String>

    /**
     * No parameters, so this POST carries an empty body and no query string.
     */
    @POST("app/findUrl.ap")
    fun imageUrl(): Call<String>

    /**
     * This is the only method with a static header: every request gets isApp: 1. updateCard posts
     * similar fields to another path without it.
     */
    @Headers("isApp:1")
    @FormUrlEncoded
    @POST("app/updatePassengerCardAccount.ap")
    fun bindCard(@Field("phoneNum") phone: String, @Field("password") pass: String, @Field("passengerId") passengerId: String): Call<String>

    @FormUrlEncoded
    @POST("app/resetPassword.ap")
    fun resetPass(@FieldMap params: Map<String, String>): Call<String>

    @FormUrlEncoded
    @POST("app/_editData.ap")
    fun updateInfo(@FieldMap params: Map<String, String>): Call<String>//key/value

    /**
     * Retrofit leaves out only null query values, so the empty-string defaults are still sent, as
     * county=&lineId=&upordown=.
     */
    @POST("app/_getPassengerSite.ap")
    fun siteList(@Query("passengerId") passengerId: String,
                 @Query("county") county: String = "",
                 @Query("lineId") lineId: String = "",
                 @Query("upordown") upOrDown: String = ""): Call<String>

    /**
     * Entries are URL-encoded into the query string, not sent as a body.
     */
    @POST("app/_insertPassengerSite.ap")
    fun addSite(@QueryMap params: Map<String, String>): Call<String>

    /**
     * The Kotlin parameter pId is sent as plId.
     */
    @POST("app/_removePassengerLine.ap")
    fun delSite(@Query("plId") pId: String, @Query("passengerId") passengerId: String): Call<String>

    /**
     * Int parameters are turned into text with toString(); page 2 becomes page=2.
     */
    @POST("app/_getOrderByPass.ap")
    fun getOrder(@Query("passengerId") uid: String,
                 @Query("state") state: Int,
                 @Query("page") page: Int): Call<String>

    @POST("app/_getOrderById.ap")
    fun orderDetail(@Query("passengerId") uid: String,
                    @Query("orderId") orderId: String): Call<String>

    /**
     * The caller chooses the state value; the path alone does not fix which state the order is set
     * to.
     */
    @POST("app/_updateState.ap")
    fun deleteOrder(@Query("passengerId") uid: String,
                    @Query("orderId") orderId: String,
                    @Query("state") state: Int): Call<String>

    @POST("app/_logout.ap")
    fun logout(@Query("passengerId") uid: String): Call<String>

    @FormUrlEncoded
    @POST("app/_updatePassword.ap")
    fun updatePass(@Field("passengerId") uid: String,
                   @Field("oldPass") oldPass: String,
                   @Field("password") pass: String): Call<String>

    /**
     * Every personal field, idCard included, is placed in the URL query string. idCardType is sent
     * as "1" when the caller leaves it out.
     */
    @POST("app/_realNameReg.ap")
    fun realNameRegist(@Query("passengerId") passengerId: String,
                       @Query("name") name: String,
                       @Query("sex") sex: String,
                       @Query("contactPhone") contactPhone: String,
                       @Query("idCard") idCard: String,
                       @Query("province") province: String,
                       @Query("city") city: String,
                       @Query("county") county: String,
                       @Query("street") street: String,
                       @Query("idCardType") idCardType: String = "1"): Call<String>

    /**
     * The Any-typed values are turned into text with toString(). A Double 116.397 becomes
     * startLon=116.397, and a Long startTime is sent as its digits.
     */
    @POST("app/saveRidingRecord.ap")
    fun rideBusRegist(@Query("passengerId") passengerId: String,
                      @Query("lineId") lineId: String,
                      @Query("orgId") orgId: String,
                      @Query("startLon") startLon: Any,
                      @Query("startLat") startLat: Any,
                      @Query("realName") realName: String,
                      @Query("startTemperature") startTemperature: String,//体温
                      @Query("idCard") idCard: String,
                      @Query("contactPhone") contactPhone: String,
                      @Query("busPlate") busPlate: String,
                      @Query("startSite") startSite: String,
                      @Query("endSite") endSite: String,
                      @Query("lineName") lineName: String,
                      @Query("upordown") upordown: String,
                      @Query("startTimeString") startTimeString: String,
                      @Query("startTime") startTime: Any
    ): Call<String>

    /**
     * Sets the end coordinates on the record whose id is given. The Any values are turned into
     * text the same way as in rideBusRegist.
     */
    @POST("app/updateRidingRecordById.ap")
    fun upDownBus(@Query("endLon") endLon: Any,
                  @Query("endLat") endLat: Any,
                  @Query("id") id: String): Call<String>

    @GET("app/getactivityfinds.ap")
    fun getIsOpenCoupon(@Query("cityCode") city_code: String): Call<String>//是否开启领取优惠活动

    @GET("app/getactivityfindpacket.ap")
    fun getRedPackage(@Query("cityCode") city_code: String, @Query("userId") userId: String): Call<String>//查询是否有红包

    /**
     * If the caller omits state, it is sent as state=0.
     */
    @GET("app/getactivityfinduserid.ap")
    fun getCouponList(@Query("userId") user_id: String, @Query("cityCode") city_code: String, @Query("state") state: Int = 0): Call<String>//优惠券列表

    /**
     * The id is sent as hipackid, while updateRedpackageState sends hipackId. Query names are
     * matched exactly, so these are two distinct keys. Money amounts are Strings and go out
     * unchanged, so the caller controls their formatting.
     */
    @POST("app/addHiCountsheet.ap")
    fun AddRedpackageOrder(@Query("hipackid") id: String, @Query("cityCode") city_code: String,
                           @Query("userId") userId: String, @Query("userName") userName: String,
                           @Query("discountMoney") discountMoney: String, @Query("payMoney") payMoney: String,
                           @Query("chargeMoney") chargeMoney: String, @Query("exchangeTime") exchangeTime: String,
                           @Query("activityId") activityId: String, @Query("type") type: String): Call<String>

    @POST("app/updateActivitys.ap")
    fun updateRedpackageState(@Query("hipackId") id: String, @Query("cityCode") city_code: String,
                              @Query("userId") userId: String, @Query("userName") userName: String,
                              @Query("discountMoney") discountMoney: String, @Query("payMoney") payMoney: String,
                              @Query("chargeMoney") chargeMoney: String, @Query("exchangeTime") exchangeTime: String,
                              @Query("activityId") activityId: String): Call<String>

    /**
     * 红包保存状态
     */
    @POST("app/addoHipacket.ap")
    fun saveRedPackage(
            @Query("cityCode") cityCode: String,
            @Query("discountActivityId") discountActivityId: String,
            @Query("hipackid") hipackid: String,
            @Query("num") num: String,
            @Query("type") type: String,
            @Query("userId") userId: String,
            @Query("discountid") discountid: String,
            @Query("createtime") createtime: String
    ): Call<String>

    /**
     * Takes the same fields as saveRedPackage except num, and posts them to a different path.
     */
    @POST("app/addpacketHong.ap")
    fun saveNoRedPackage(
            @Query("cityCode") cityCode: String,
            @Query("discountActivityId") discountActivityId: String,
            @Query("hipackid") hipackid: String,
            @Query("type") type: String,
            @Query("userId") userId: String,
            @Query("discountid") discountid: String,
            @Query("createtime") createtime: String
    ): Call<String>

    @POST("app/getPassengerInfo.ap")
    fun validateRealName(@Query("passengerId") passengerId: String): Call<String>

    @POST("app/_getMyProblemList.ap")
    fun myProblem(@Query("passengerId") uid: String, @Query("page") page: Int, @Query("orgId") orgId: String): Call<String>

    @POST("app/getProblemList.ap")
    fun problemList(@Query("page") page: Int, @Query("orgId") orgId: String): Call<String>

    /**
     * Like lostFound, getList and linePlan, this forwards whatever keys the caller puts in the
     * map.
     */
    @POST("app/getLineAndSiteApp.ap")
    fun lineDetail(@QueryMap params: Map<String, String>): Call<String>

    /**
     * 一般问题返回
     */
    @FormUrlEncoded
    @POST("app/_saveProblem.ap")
    fun addProblem(@FieldMap params: Map<String, String>): Call<String>

    /**
     * The four values travel as form fields in the body.
     */
    @FormUrlEncoded
    @POST("app/_addQuestion.ap")
    fun addFeed(@Field("passengerId") uid: String,
                @Field("quesTitle") title: String,
                @Field("quesContent") content: String,
                @Field("orgId") orgId: String): Call<String>

    @POST("app/_getDataByQuesId.ap")
    fun feedDetail(@Query("passengerId") uid: String, @Query("quesId") quesId: String): Call<String>

    @POST("app/_getQuesList.ap")
    fun feedList(@Query("passengerId") uid: String, @Query("page") page: Int): Call<String>

    @POST("app/getProblemDetail.ap")
    fun problemDetail(@Query("askId") askId: String, @Query("page") page: Int): Call<String>

    /**
     * The escaped quotes end the part name early, so Content-Disposition reads name="file";
     * filename="avatar.jpg". Each PartMap entry becomes a separate part keyed by its map key.
     */
    @Multipart
    @POST("app/_uploadAvatar.ap")
    fun uploadAvatar(
            @PartMap params: Map<String, String>,
            @Part("file\"; filename=\"avatar.jpg") avatar: RequestBody
    ): Call<String>

    /**
     * Has the same multipart shape as uploadAvatar, except the filename sent is head.jpg.
     */
    @Multipart
    @POST("app/_addLostFound.ap")
    fun addLost(
            @PartMap params: Map<String, String>,
            @Part("file\"; filename=\"head.jpg") head: RequestBody
    ): Call<String>

    @POST("app/getListLostFound.ap")
    fun lostFound(@QueryMap params: Map<String, String>): Call<String>

    @POST("app/_closeLostFoundById.ap")
    fun completeFind(@Query("passengerId") uid: String,
                     @Query("infoId") infoId: String): Call<String>

    @POST("app/getInfoListForApp.ap")
    fun getList(@QueryMap params: Map<String, String>): Call<String>

    /**
     * With the defaults, a call giving only passengerId and createTime also sends page=1&rows=10.
     */
    @POST("app/getRidingRecordList.ap")
    fun getBusRideRecordList(@Query("passengerId") passengerId: String,
                             @Query("createTime") createTime: String,
                             @Query("page") page: Int = 1,
                             @Query("rows") rows: Int = 10): Call<String>

    @POST("app/getRidingRecordById.ap")
    fun getBusRideRecord(@Query("passengerId") passengerId: String, @Query("id") id: String): Call<String>

    @POST("app/getBusPlateByLineId.ap")
    fun getBusPlatNum(@Query("lineId") lineId: String): Call<String>

    @POST("app/LinePlanning.ap")
    fun linePlan(@QueryMap params: Map<String, String>): Call<String>

    /**
     * keyword goes out as site_name. The region filters default to empty strings and are always
     * sent.
     */
    @POST("app/getInputForApp.ap")
    fun search(@Query("site_name") keyword: String, @Query("province") province: String = "",
               @Query("city") city: String = "", @Query("county") county: String = ""): Call<String>

    /**
     * Coordinates here are Strings passed through as given, while nearbyBusSite takes Any and
     * turns it into text.
     */
    @POST("app/getWXNearSiteAndLineForApp.ap")
    fun nearbySite(@Query("lon") lon: String, @Query("lat") lat: String): Call<String>

    @POST("app/getBannerList.ap")
    fun banner(@Query("city") city: String, @Query("orgId") orgId: String): Call<String>

    @POST("app/getSiteName.ap")
    fun getNearbtSite(@Query("lineId") lineId: String, @Query("upordown") upordown: String): Call<String>

    /**
     * The wire name is line_id with an underscore, unlike lineId elsewhere.
     */
    @POST("app/getBusNextSiteForApp.ap")
    fun lineBus(@Query("line_id") lineId: String, @Query("upordown") type: String): Call<String>

    @POST("app/getBusModel.ap")
    fun getBusModel(@Query("typeId") type: String): Call<String>

    @POST("app/cityMessageTmp.ap")
    fun getCity(@Query("passengerId") passengerId: String): Call<String>

    /**
     * Form-encoded like bindCard, but it also sends companyCardId and orgId, and no isApp header.
     */
    @FormUrlEncoded
    @POST("app/updatePassengerCardAccountTmp.ap")
    fun updateCard(@Field("phoneNum") phone: String,
                   @Field("password") pass: String,
                   @Field("passengerId") passengerId: String,
                   @Field("companyCardId") cardId: String,
                   @Field("orgId") orgId: String): Call<String>

    @POST("app/getNearLineList.ap")
    fun nearbyBusSite(@Query("lon") lon: Any, @Query("lat") lat: Any): Call<String>


    /**
     * versionCode is an Int and is sent as its decimal text.
     */
    @POST("app/getVersionInfo.ap")
    fun getVersionInfo(@Query("versionCode") versionCode: Int, @Query("orgId") orgId: String, @Query("appType") appType: String): Call<String>

    /**
     * Both parameters have defaults, so a call with no arguments sends busId= and flag=android.
     */
    @POST("app/getLineBusByBusId.ap")
    fun getBusZxingResult(@Query("busId") busId: String = "", @Query("flag") flag: String = "android"): Call<String>

    //相机请求
    @POST("weixin/scanCode.ap")
    fun getScanResult(@Query("pointNo") pointNo: String, @Query("flag") flag: String = "android"): Call<String>

    /**
     * Every coordinate is a String, sent exactly as the caller formats it.
     */
    @POST("app/insertPointRecord.ap")
    fun savePointLoaction(
            @Query("startLog") startLog: String,
            @Query("startLat") startLat: String,
            @Query("endLog") endLog: String,
            @Query("endLat") endLat: String,
            @Query("pointNo") pointNo: String,
            @Query("passengerId") passengerId: String,
            @Query("startLocation") startLocation: String,
            @Query("endLocation") endLocation: String
    ): Call<String>
}
