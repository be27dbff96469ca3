/*
 * Declares the app's HTTP calls to the transit backend as a Retrofit interface whose methods
 * return RxJava Observables. Each method maps one endpoint and its query, body, multipart and
 * header parameters. Header parameters have Kotlin default values, which are evaluated on every
 * call. As a result, each request reads the stored ID token, tenant code and url name at the
 * moment it is built, unless the caller passes explicit values. Responses come back either wrapped
 * in BaseResponseEntity or as bare model types, depending on the endpoint.
 */
package cn.com.syrabex.tripbus.http

import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.bean.BaseResponseEntity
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

import io.reactivex.Observable

import java.math.BigDecimal

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Endpoints fall into three header groups. The open register, login and check-login calls send
 * only urlName. The account call adds Authorization. All other calls also send Tenant, built as
 * the literal "Tenant " plus the stored tenant_code, so a code of abc gives "Tenant abc". Changing
 * a header name or prefix here changes it for every caller that relies on the default.
 */
interface PassService {


    /**
     * Fetches the signed-in user's extended profile. It sends the stored token and url name but no
     * Tenant header, unlike the other authenticated calls.
     */
    @GET("api/app/account")
    fun account(
            @Header("Authorization") header: String = App.get(Constants.ID_TOKEN, ""),
            @Header("urlName") name: String = App.getUrlName()
    ): Observable<BaseResponseEntity<UserExtendsResponse>>

    /**
     * Returns a raw ResponseBody instead of a typed model, so the caller must read and parse the
     * payload itself. Like register, it takes a RegisterRequest body and sends no Authorization
     * header.
     */
    @POST("api/free/app-checklogin")
    fun checkLogin(
            @Body request: RegisterRequest,
            @Header("urlName") name: String = App.getUrlName()
    ): Observable<ResponseBody>


    /**
     * Multipart upload of a face image plus arbitrary query parameters from the map. The part name
     * embeds escaped quotes, so Retrofit's Content-Disposition header reads name="img";
     * filename="face.jpg" and the server sees a file named face.jpg. The result payload is untyped
     * (Any).
     */
    @POST("api/app/face/confirm")
    @Multipart
    fun confirmFace(
            @QueryMap params: Map<String, String>,
            @Part("img\"; filename=\"face.jpg")
            avatar: RequestBody,
            @Header("Authorization") header: String = App.get(Constants.ID_TOKEN, ""),
            @Header("Tenant") tenant: String = "Tenant ${App.get("tenant_code", "")}",
            @Header("urlName") name: String = App.getUrlName()
    ): Observable<BaseResponseEntity<Any>>


    /**
     * GETs the face records for one e-card, with ecardId sent as the query parameter "ecardId"
     * (lowercase c). The result is a list of FaceModel.
     */
    @GET("api/app/face/cus")
    fun checkProtocol(
            @Query("ecardId") ecardId: Long,
            @Header("Authorization") header: String = App.get(Constants.ID_TOKEN, ""),
            @Header("Tenant") tenant: String = "Tenant ${App.get("tenant_code", "")}",
            @Header("urlName") name: String = App.getUrlName()
    ): Observable<BaseResponseEntity<List<FaceModel>>>


    /**
     * Sends every entry in the map as a query parameter on a POST with no body. closeFace and
     * removeFace below use the same shape and differ only by path.
     */
    @POST("api/app/face/open")
    fun openFace(
            @QueryMap params: Map<String, String>,
            @Header("Authorization") header: String = App.get(Constants.ID_TOKEN, ""),
            @Header("Tenant") tenant: String = "Tenant ${App.get("tenant_code", "")}",
            @Header("urlName") name: String = App.getUrlName()
    ): Observable<BaseResponseEntity<Any>>


    /**
     * Same request shape as openFace, differing only by path. The params map must hold whatever
     * keys the close endpoint expects, since nothing here checks them.
     */
    @POST("api/app/face/close")
    fun closeFace(
            @QueryMap params: Map<String, String>,
            @Header("Authorization") header: String = App.get(Constants.ID_TOKEN, ""),
            @Header("Tenant") tenant: String = "Tenant ${App.get("tenant_code", "")}",
            @Header("urlName") name: String = App.getUrlName()
    ): Observable<BaseResponseEntity<Any>>

    /**
     * Same request shape as openFace, differing only by path. The result payload is untyped (Any).
     */
    @POST("api/app/face/removeSub")
    fun removeFace(
            @QueryMap params: Map<String, String>,
            @Header("Authorization") header: String = App.get(Constants.ID_TOKEN, ""),
            @Header("Tenant") tenant: String = "Tenant ${App.get("tenant_code", "")}",
            @Header("urlName") name: String = App.getUrlName()
    ): Observable<BaseResponseEntity<Any>>

    /**
     * Same multipart layout as confirmFace, including the face.jpg filename trick. The only other
     * differences are the path and a String payload in the wrapped result.
     */
    @POST("api/app/face/entry")
    @Multipart
    fun uploadFace(
            @QueryMap params: Map<String, String>,
            @Part("img\"; filename=\"face.jpg")
            avatar: RequestBody,
            @Header("Authorization") header: String = App.get(Constants.ID_TOKEN, ""),
            @Header("Tenant") tenant: String = "Tenant ${App.get("tenant_code", "")}",
            @Header("urlName") name: String = App.getUrlName()
    ): Observable<BaseResponseEntity<String>>


    /**
     * Public registration call: it sends only urlName and no token. The response is the bare
     * RegisterResponse, not a BaseResponseEntity wrapper.
     */
    @POST("api/free/app-register")
    fun register(
            @Body request: RegisterRequest,
            @Header("urlName") name: String = App.getUrlName()
    ): Observable<RegisterResponse>


    /**
     * Authentication call made before any token exists, so no Authorization header is sent. The
     * returned LoginResponse is not wrapped in BaseResponseEntity.
     */
    @POST("api/authenticate")
    fun login(
            @Body request: LoginRequest,
            @Header("urlName") name: String = App.getUrlName()
    ): Observable<LoginResponse>

    /**
     * PUTs the full UserExtendsResponse as the request body, so any field the caller leaves unset
     * is sent as part of the update. The server's echoed user comes back unwrapped.
     */
    @PUT("api/user-extends")
    fun updateUser(
            @Body user: UserExtendsResponse,
            @Header("Authorization") header: String = App.get(Constants.ID_TOKEN, ""),
            @Header("Tenant") tenant: String = "Tenant ${App.get("tenant_code", "")}",
            @Header("urlName") name: String = App.getUrlName()
    ): Observable<UserExtendsResponse>

    /**
     * Returns a Float inside the wrapper and takes no parameters besides the three headers.
     */
    @GET("api/riskAmount")
    fun getRiskMoney(
            @Header("Authorization") header: String = App.get(Constants.ID_TOKEN, ""),
            @Header("Tenant") tenant: String = "Tenant ${App.get("tenant_code", "")}",
            @Header("urlName") name: String = App.getUrlName()
    ): Observable<BaseResponseEntity<Float>>

    /**
     * Requests QR code content for one e-card and pay type. The query names are "eCardId" and
     * "payType", and the code arrives as the wrapped String payload.
     */
    @GET("api/app/qrcode")
    fun getQrCode(
            @Query("eCardId") eCardId: Long,
            @Query("payType") type:String,
            @Header("Authorization") header: String = App.get(Constants.ID_TOKEN, ""),
            @Header("Tenant") tenant: String = "Tenant ${App.get("tenant_code", "")}",
            @Header("urlName") name: String = App.getUrlName()
    ): Observable<BaseResponseEntity<String>>


    @GET("api/consumptions/account")
    fun getAcount(
            @Query("eCardId.equals") eCardId: Long,
            @Query("receivingUnitDate.greaterOrEqualThan") startTime: String?,
            @Query("receivingUnitDate.lessOrEqualThan") endTime: String?,
            @Query("consumptionTypeNo.in") type: String,
            @Query("dockplatformId") faceId:String?,
            @Header("Authorization") header: String = App.get(Constants.ID_TOKEN, ""),
            @Header("Tenant") tenant: String = "Tenant ${App.get("tenant_code", "")}",
            @Header("urlName") name: String = App.getUrlName()): Observable<BaseResponseEntity<Map<String, BigDecimal>>>


    /**
     * Filters on createDate instead of receivingUnitDate and has no consumption-type or
     * dockplatformId filter. As in getAcount, a null startTime or endTime leaves that bound out of
     * the request.
     */
    @GET("api/recharges/acount")
    fun getRechargeAmont(
            @Query("eCardId.equals") eCardId: Long,
            @Query("createDate.greaterOrEqualThan") startTime: String?,
            @Query("createDate.lessOrEqualThan") endTime: String?,
            @Header("Authorization") header: String = App.get(Constants.ID_TOKEN, ""),
            @Header("Tenant") tenant: String = "Tenant ${App.get("tenant_code", "")}",
            @Header("urlName") name: String = App.getUrlName()): Observable<BaseResponseEntity<Map<String, BigDecimal>>>


    /**
     * POST to the same path that geteCards reads with GET; only the HTTP method distinguishes
     * creating a card from fetching it. userExtendsId identifies the owning user.
     */
    @POST("api/app/e-cards")
    fun addCard(
            @Query("userExtendsId") userExtendsId: Long,
            @Header("Authorization") header: String = App.get(Constants.ID_TOKEN, ""),
            @Header("Tenant") tenant: String = "Tenant ${App.get("tenant_code", "")}",
            @Header("urlName") name: String = App.getUrlName()
    ): Observable<BaseResponseEntity<ECard>>

    /**
     * GET counterpart of addCard on the same path and with the same query. The payload is typed as
     * a single ECard rather than a list.
     */
    @GET("api/app/e-cards")
    fun geteCards(
            @Query("userExtendsId") userExtendsId: Long,
            @Header("Authorization") header: String = App.get(Constants.ID_TOKEN, ""),
            @Header("Tenant") tenant: String = "Tenant ${App.get("tenant_code", "")}",
            @Header("urlName") name: String = App.getUrlName()
    ): Observable<BaseResponseEntity<ECard>>

    /**
     *
     * 无感支付签约
     */
    @POST("api/wx/app-sign-contract")
    fun noPassSign(@Query("contract_code") login: String,
                   @Query("trade_type") type:String,
                   @Header("Authorization") header: String = App.get(Constants.ID_TOKEN, ""),
                   @Header("Tenant") tenant: String = "Tenant ${App.get("tenant_code", "")}",
                   @Header("urlName") name: String = App.getUrlName()): Observable<WxNoPassBean>


    /**
     * 微信支付合同查询
     */
    @POST("api/wx/wx-pay-contract-query")
    fun isCheckt(@Body request: WeChatParams,
                 @Header("Authorization") header: String = App.get(Constants.ID_TOKEN, ""),
                 @Header("Tenant") tenant: String = "Tenant ${App.get("tenant_code", "")}",
                 @Header("urlName") name: String = App.getUrlName()): Observable<SignResultResponse>

    /**
     * 微信支付
     */
    @POST("api/wx/unifiedorder")
    fun wetchatPay(@Query("eCardId") eCardId: String,
                   @Query("openid") openid: String,
                   @Query("total_fee") total_fee: String,
                   @Query("trade_type") trade_type: String,
                   @Query("discountMony") discountMony: String,
                   @Query("charge") charge: String,
                   @Header("Authorization") header: String = App.get(Constants.ID_TOKEN, ""),
                   @Header("Tenant") tenant: String = "Tenant ${App.get("tenant_code", "")}",
                   @Header("urlName") name: String = App.getUrlName()): Observable<WeichatResulRespond>

    /**
     * 金融行业云闪付
     */
    @POST("api/app/unionPay/appControls/union-app-pay-consume")
    fun getTn(
            @Body request: ConsumeRequest,
            @Header("Authorization") header: String = App.get(Constants.ID_TOKEN, ""),
            @Header("Tenant") tenant: String = "Tenant ${App.get("tenant_code", "")}",
            @Header("urlName") name: String = App.getUrlName()
    ): Observable<BaseResponseEntity<SmsResponse>>


    /**
     * 刷脸签约结果
     */
    @POST("api/face/contract")
    fun returnContract(@Query("appUserId") userId: Long,
                       @Query("contractId") contractId: String,
                       @Header("Authorization") header: String = App.get(Constants.ID_TOKEN, ""),
                       @Header("Tenant") tenant: String = "Tenant ${App.get("tenant_code", "")}",
                       @Header("urlName") name: String = App.getUrlName()):
            Observable<FaceResponse>


    /**
     * 刷脸消费
     */
    @POST("api/app/face/consumption")
    fun faceConsume(
            @Query("ecardId") ecardId: Long,
            @Query("page") page: Int,
            @Query("consumptionType") consumptionType: String,
            @Query("start") startTime: String?,
            @Query("end") endTime: String?,
            @Query("dockplatformId") faceId:String?,
            @Query("sort") sort: String = "receivingUnitDate,desc",
            @Query("size") size: Int = Constants.PAGE_SIZE,
            @Header("Authorization") header: String = App.get(Constants.ID_TOKEN, ""),
            @Header("Tenant") tenant: String = "Tenant ${App.get("tenant_code", "")}",
            @Header("urlName") name: String = App.getUrlName()): Observable<BaseResponseEntity<ArrayList<ConsumptionResponse>>>


    /**
     * 刷脸注册
     */

    @POST("api/app/face/reg")
    fun faceRegister(@Query("ecardId") ecardId: Long,
                     @Query("cus") cus:String,
                     @Header("Authorization") header: String = App.get(Constants.ID_TOKEN, ""),
                     @Header("Tenant") tenant: String = "Tenant ${App.get("tenant_code", "")}",
                     @Header("urlName") name: String = App.getUrlName()):
            Observable<BaseResponseEntity<List<FaceModel>>>

    //充值流水
    @GET("api/app/recharges")
    fun recharges(
            @Query("ECardId.equals") eCardId: String,
            @Query("createDate.greaterOrEqualThan") startTime: String,
            @Query("createDate.lessOrEqualThan") endTime: String,
            @Query("page") page: Int,
            @Query("sort") sort: String = "createDate,desc",
            @Query("size") size: Int = Constants.PAGE_SIZE,
            @Header("Authorization") header: String = App.get(Constants.ID_TOKEN, ""),
            @Header("Tenant") tenant: String = "Tenant ${App.get("tenant_code", "")}",
            @Header("urlName") name: String = App.getUrlName()): Observable<BaseResponseEntity<ArrayList<RechargeResponse>>>

}
