/*
 * Declares the backend API as a Retrofit interface. Each suspend function describes one HTTP call,
 * and a Retrofit instance built elsewhere turns the interface into a client that callers await
 * from a coroutine. Inputs travel as JSON bodies, query strings, path segments or one multipart
 * form. Most replies decode into an ApiEnvelope around a typed payload or a raw JsonElement, while
 * a few return a page type, a bare JsonElement, a ResponseBody or a Response directly, which
 * changes how callers read status and errors. Most GET calls send platForm, defaulting to
 * "android", so call sites rarely pass it.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.json.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * No path starts with a slash, so Retrofit resolves each one relative to the base URL and keeps
 * any path prefix that URL carries. For every function whose return type is not Response, a
 * non-2xx HTTP status is thrown as an exception from the call instead of being returned as a
 * value.
 */
interface SuchaService {

    /**
     * This shares its endpoint with the TextBody overload below. Kotlin picks the overload from
     * the argument's static type, and that choice also decides whether the payload decodes as
     * AppTextData or as TextItem.
     */
    @POST("api/getText")
    suspend fun getText(@Body body: GetTextBody): ApiEnvelope<AppTextData>

    @GET("api/getProvinceList")
    suspend fun provinceList(@Query("platForm") platform: String = "android"): ApiEnvelope<List<String>>

    /**
     * A TextBody argument routes here, so the same server path yields a single TextItem instead of
     * AppTextData.
     */
    @POST("api/getText")
    suspend fun getText(@Body body: TextBody): ApiEnvelope<TextItem>

    @GET("api/getAppStatus")
    suspend fun appStatus(@Query("platForm") platform: String = "android"): ApiEnvelope<AppStatusData>

    /**
     * Retrofit URL-encodes both values as path segments by default, so a version containing a
     * slash stays inside one segment instead of adding a path level. The payload is left as a
     * JsonElement for the caller to interpret.
     */
    @GET("api/checkUpdateNew/{appVersion}/{channel}")
    suspend fun checkUpdateNew(
        @Path("appVersion") appVersion: String,
        @Path("channel") channel: String = "android",
    ): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @POST("api/send")
    suspend fun sendCode(@Body body: SendCodeBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    /**
     * The three login calls here all decode into LoginData, so the code that handles a successful
     * login can treat them alike whichever route was used.
     */
    @POST("api/login")
    suspend fun login(@Body body: LoginBody): ApiEnvelope<LoginData>

    @POST("api/wxLogin")
    suspend fun wxLogin(@Body body: WxLoginBody): ApiEnvelope<LoginData>

    /**
     * The Kotlin name is oneClickLogin, but the server only ever sees the path string
     * onClickLogin.
     */
    @POST("api/onClickLogin")
    suspend fun oneClickLogin(@Body body: OneClickLoginBody): ApiEnvelope<LoginData>

    /** 用户信息 */
    @GET("api/user/getUserInfo")
    suspend fun getUserInfo(@Query("platForm") platform: String = "android"): ApiEnvelope<UserInfo>

    /** 关于我们 */
    @GET("api/user/aboutUs/{type}")
    suspend fun aboutUs(
        @Path("type") type: Int,
        @Query("platForm") platform: String = "android",
    ): ApiEnvelope<User2AboutUs>

    /**
     * This returns the unconverted ResponseBody, so no envelope or JSON decoding happens. The
     * caller reads the bytes itself and must close the body.
     */
    @GET("api/privacy/{type}")
    suspend fun privacy(@Path("type") type: Int): ResponseBody

    @POST("api/user/deleteAccount")
    suspend fun deleteAccount(@Body body: JsonObject = JsonObject(emptyMap())): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    /**
     * This uses the same path as deleteAccount, but issues a GET with platForm in the query
     * instead of a JSON body.
     */
    @GET("api/user/deleteAccount")
    suspend fun deleteAccountGet(@Query("platForm") platform: String = "android"): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @Multipart
    @POST("common/safeUploadOSS")
    suspend fun uploadOss(
        @Part file: MultipartBody.Part,
        @Part("platForm") platform: RequestBody,
    ): ApiEnvelope<OssUploadData>

    @GET("api/car_check/getRecentOrder")
    suspend fun recentOrder(@Query("platForm") platform: String = "android"): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    /**
     * Paging starts at pageNum 1. With the default size of 20, pageNum=3 asks for the 41st to 60th
     * notices.
     */
    @GET("api/user/getAppNotice")
    suspend fun appNoticeList(
        @Query("platForm") platform: String = "android",
        @Query("pageNum") pageNum: Int = 1,
        @Query("pageSize") pageSize: Int = 20,
    ): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    /**
     * The default empty JsonObject body exists for the same reason as in deleteAccount: Retrofit
     * will not send a null body.
     */
    @POST("api/user/readDelAllAppNotice")
    suspend fun readDelAllAppNotice(@Body body: JsonObject = JsonObject(emptyMap())): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    /**
     * This has no default body, so callers must build the JsonObject themselves.
     */
    @POST("api/user/delAppNotice")
    suspend fun delAppNotice(@Body body: JsonObject): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    /**
     * This returns FeedPage directly, without an ApiEnvelope. The defaults keyWord="" and status=0
     * are still sent, because Retrofit drops only null query values.
     */
    @GET("feed/feed/list")
    suspend fun feedList(
        @Query("keyWord") keyword: String = "",
        @Query("status") status: Int = 0,
        @Query("pageNum") pageNum: Int = 1,
        @Query("pageSize") pageSize: Int = 10,
        @Query("platForm") platform: String = "android",
    ): FeedPage

    @GET("feed/feed/getFeedDetail")
    suspend fun feedDetail(
        @Query("feedId") feedId: Long,
        @Query("platForm") platform: String = "android",
    ): ApiEnvelope<FeedItem>

    /**
     * Unlike feedList, this sends no pageSize, so the client never chooses the page length.
     */
    @GET("feed/comment/getLevelOneCommentList")
    suspend fun feedComments(
        @Query("feedId") feedId: Long,
        @Query("pageNum") pageNum: Int = 1,
        @Query("platForm") platform: String = "android",
    ): FeedCommentPage

    @POST("feed/feed/add")
    suspend fun feedAdd(@Body body: FeedAddBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    /**
     * addGive and cancelGive take the same FeedIdBody; only the path differs between the two.
     */
    @POST("feed/feed/addGive")
    suspend fun feedAddGive(@Body body: FeedIdBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @POST("feed/feed/cancelGive")
    suspend fun feedCancelGive(@Body body: FeedIdBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @POST("feed/comment/add")
    suspend fun feedAddComment(@Body body: AddCommentBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    /**
     * The reply is a bare JsonElement with no envelope type, so the caller must locate any status
     * and list fields itself. selectType is a free String that nothing here constrains.
     */
    @GET("feed/feed/getUserHomeFeedOrCommentList")
    suspend fun userFeedOrComment(
        @Query("userId") userId: Long,
        @Query("selectType") selectType: String,
        @Query("pageNum") pageNum: Int = 1,
        @Query("pageSize") pageSize: Int = 10,
        @Query("platForm") platform: String = "android",
    ): kotlinx.serialization.json.JsonElement

    @GET("feed/feed/getFeedUserHomepage")
    suspend fun feedUserHomepage(
        @Query("userId") userId: Long,
        @Query("platForm") platform: String = "android",
    ): ApiEnvelope<FeedUserStats>

    /** 定位上报 */
    @POST("api/location/receiveLocation")
    suspend fun receiveLocation(@Body body: JsonObject): Response<ApiEnvelope<kotlinx.serialization.json.JsonElement>>

    /**
     * This is one of the few GET calls that sends no platForm at all.
     */
    @GET("api/shareApp")
    suspend fun shareAppInfo(): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @POST("api/free/shareApp")
    suspend fun shareApp(@Body body: JsonObject): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @POST("api/free/phoneAddress")
    suspend fun phoneState(@Body body: PhoneStateBody): ApiEnvelope<PhoneStateData>

    @POST("api/free/getOilPrice")
    suspend fun oilPrice(@Body body: OilPriceBody): ApiEnvelope<OilPrice>

    @POST("api/getMenuSwitch")
    suspend fun menuSwitch(@Body body: MenuSwitchBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    /**
     * browseList and collectList both take only platForm and return MallListPage directly.
     */
    @GET("api/mall/browseList")
    suspend fun browseList(@Query("platForm") platform: String = "android"): MallListPage

    @GET("api/mall/collectList")
    suspend fun collectList(@Query("platForm") platform: String = "android"): MallListPage

    @POST("api/mall/collect")
    suspend fun collect(@Body body: CollectBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @POST("api/goods/skuInfo")
    suspend fun skuInfo(@Body body: SkuInfoBody): ApiEnvelope<SkuInfo>
    /**
     * name is nullable and defaults to null, and Retrofit omits a null query parameter entirely.
     * So an unfiltered listing sends no name key at all, unlike feedList, which always sends
     * keyWord.
     */
    @GET("api/goods/list")
    suspend fun goodsList(
        @Query("name") name: String? = null,
        @Query("pageNum") pageNum: Int = 1,
        @Query("pageSize") pageSize: Int = 10,
        @Query("platForm") platform: String = "android",
    ): GoodsPage

    @POST("api/goods/detail")
    suspend fun goodsDetail(@Body body: GoodsDetailBody): ApiEnvelope<GoodsDetail>

    @GET("api/cart/list")
    suspend fun cartList(@Query("platForm") platform: String = "android"): ApiEnvelope<List<CartItem>>

    @POST("api/cart/add")
    suspend fun cartAdd(@Body body: CartAddBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @POST("api/mallOrder/create")
    suspend fun mallOrderCreate(@Body body: MallCreateBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    /**
     * Both defaults are always sent. A caller that omits orderStatus gets orderStatus=8 and
     * goodsName=, with an empty value.
     */
    @GET("api/mallOrder/list")
    suspend fun mallOrderList(
        @Query("orderStatus") orderStatus: Int = 8,
        @Query("goodsName") goodsName: String = "",
        @Query("platForm") platform: String = "android",
    ): ApiEnvelope<List<MallOrderItem>>

    @POST("api/mallOrder/pay")
    suspend fun mallOrderPay(@Body body: MallPayBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    /**
     * Refund, cancel and confirm all take a MallOrderSnBody; only the path selects the action.
     */
    @POST("api/mallOrder/refund")
    suspend fun mallOrderRefund(@Body body: MallOrderSnBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @POST("api/mallOrder/cancel")
    suspend fun mallOrderCancel(@Body body: MallOrderSnBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @POST("api/mallOrder/confirm")
    suspend fun mallOrderConfirm(@Body body: MallOrderSnBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @POST("api/cart/update")
    suspend fun cartUpdate(@Body body: CartUpdateBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @POST("api/cart/delete")
    suspend fun cartDelete(@Body body: CartDeleteBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @GET("api/userAddress/list")
    suspend fun userAddressList(@Query("platForm") platform: String = "android"): ApiEnvelope<List<UserAddressItem>>

    /**
     * Add and update share UserAddressSaveBody, so the path alone tells the server whether to
     * insert or modify.
     */
    @POST("api/userAddress/add")
    suspend fun userAddressAdd(@Body body: UserAddressSaveBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @POST("api/userAddress/update")
    suspend fun userAddressUpdate(@Body body: UserAddressSaveBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @POST("api/userAddress/delete")
    suspend fun userAddressDelete(@Body body: UserAddressDeleteBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    /**
     * This returns MessagePage directly rather than an ApiEnvelope, so paging data is read
     * straight off that type.
     */
    @GET("system/messages/list")
    suspend fun messagesList(
        @Query("pageNum") pageNum: Int = 1,
        @Query("pageSize") pageSize: Int = 20,
        @Query("platForm") platform: String = "android",
    ): MessagePage

    @GET("api/location/getClockInList")
    suspend fun clockInList(@Query("platForm") platform: String = "android"): ClockInPage

    @POST("api/location/clockIn")
    suspend fun clockIn(@Body body: ClockInBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    /**
     * Follow and unfollow send the same FollowBody; only the path differs.
     */
    @POST("system/follow/add")
    suspend fun followAdd(@Body body: FollowBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @POST("system/follow/remove")
    suspend fun followRemove(@Body body: FollowBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    /**
     * The fans and follow lists share FollowUserPage and the same paging defaults, starting at
     * pageNum 1 with a size of 20.
     */
    @GET("system/follow/getMyFansList")
    suspend fun myFansList(
        @Query("pageNum") pageNum: Int = 1,
        @Query("pageSize") pageSize: Int = 20,
        @Query("platForm") platform: String = "android",
    ): FollowUserPage

    @GET("system/follow/getMyFollowList")
    suspend fun myFollowList(
        @Query("pageNum") pageNum: Int = 1,
        @Query("pageSize") pageSize: Int = 20,
        @Query("platForm") platform: String = "android",
    ): FollowUserPage

    @POST("api/invoice/add")
    suspend fun invoiceAdd(@Body body: InvoiceAddBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @GET("api/invoice/list")
    suspend fun invoiceList(@Query("platForm") platform: String = "android"): ApiEnvelope<List<InvoiceItem>>

    @POST("api/complaint/add")
    suspend fun complaintAdd(@Body body: ComplaintBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @GET("api/user/getRefundDetail")
    suspend fun refundDetail(@Query("platForm") platform: String = "android"): ApiEnvelope<RefundDetail>

    @POST("api/user/applyRefund")
    suspend fun applyRefund(@Body body: RefundApplyBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @GET("api/getTeachSwitch")
    suspend fun teachSwitch(@Query("platForm") platform: String = "android"): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @POST("api/location/requestLocation")
    suspend fun requestLocation(@Body body: LocationRequestBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    /**
     * The filter travels in a JSON body instead of a query, and the reply decodes into a list of
     * AuthzRequestItemDto.
     */
    @POST("api/location/getRequestList")
    suspend fun requestList(@Body body: RequestListBody): ApiEnvelope<List<AuthzRequestItemDto>>

    /**
     * This returns a bare JsonElement with no envelope type. startTime and endTime default to
     * empty strings that are still sent, and nothing here fixes the time format.
     */
    @GET("api/location/getLocationList")
    suspend fun locationList(
        @Query("platForm") platform: String = "android",
        @Query("startTime") startTime: String = "",
        @Query("endTime") endTime: String = "",
    ): kotlinx.serialization.json.JsonElement

    @POST("api/free/myFreeList")
    suspend fun myFreeList(@Body body: MyFreeListBody): ApiEnvelope<List<FreeRecord>>

    @GET("api/car/getTestPhone")
    suspend fun carTestPhones(@Query("platForm") platform: String = "android"): ApiEnvelope<List<String>>

    @POST("api/free/getLocalByIp")
    suspend fun localByIp(@Body body: IpLocalBody): ApiEnvelope<IpLocalData>

    /**
     * huaweiSwitch, tryVip, vipMembers and payType carry the platform inside a PlatformBody
     * instead of as a platForm query parameter.
     */
    @POST("api/getHuaWeiSwitch")
    suspend fun huaweiSwitch(@Body body: PlatformBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @POST("api/user/getTryVip")
    suspend fun tryVip(@Body body: PlatformBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @POST("api/user/getMembers")
    suspend fun vipMembers(@Body body: PlatformBody): ApiEnvelope<List<VipMemberRow>>

    @POST("api/getVipList")
    suspend fun vipList(@Body body: VipListBody): ApiEnvelope<VipListData>

    @POST("api/createVipOrder")
    suspend fun createVipOrder(@Body body: CreateVipOrderBody): ApiEnvelope<CreateOrderData>

    @POST("api/location/payVipOrder")
    suspend fun payVipOrder(@Body body: PayVipOrderBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @POST("api/car/queryPrices")
    suspend fun carPrices(@Body body: CarPriceBody): ApiEnvelope<CarPriceData>

    /**
     * The reply decodes into CarOrderSn. carOrderInfo takes an orderSn as a URL-encoded path
     * segment.
     */
    @POST("api/car/createOrder")
    suspend fun carCreateOrder(@Body body: CarCreateOrderBody): ApiEnvelope<CarOrderSn>

    @POST("api/car/payOrder")
    suspend fun carPayOrder(@Body body: CarPayOrderBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @POST("api/car/testAccountPay")
    suspend fun carTestPay(@Body body: CarOrderBody): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @GET("api/car/orderInfo/{orderSn}")
    suspend fun carOrderInfo(
        @Path("orderSn") orderSn: String,
        @Query("platForm") platform: String = "android",
    ): ApiEnvelope<CarOrderInfo>

    /**
     * Filters go in a POST body, and the reply is a CarOrderPage with no envelope.
     */
    @POST("api/car/orderList")
    suspend fun carOrderList(@Body body: CarOrderListBody): CarOrderPage

    @POST("api/free/carLoan")
    suspend fun carLoan(@Body body: LoanBody): ApiEnvelope<LoanResult>

    @POST("api/free/plateValue")
    suspend fun plateValue(@Body body: PlateValueBody): ApiEnvelope<PlateValueData>

    @POST("api/free/phoneTime")
    suspend fun phoneTime(@Body body: PhoneTimeBody): ApiEnvelope<PhoneTimeData>

    @POST("api/getPayType")
    suspend fun payType(@Body body: PlatformBody): ApiEnvelope<PayTypeData>

    @POST("api/free/onlineState")
    suspend fun onlineState(@Body body: OnlineStateBody): ApiEnvelope<OnlineStateData>

    @POST("api/we_chat/sos_history")
    suspend fun sosHistory(@Body body: JsonObject = JsonObject(emptyMap())): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @POST("api/free/sos")
    suspend fun sos(@Body body: JsonObject): ApiEnvelope<kotlinx.serialization.json.JsonElement>

    @GET("api/geoFence/myFences")
    suspend fun myFences(@Query("platForm") platform: String = "android"): ApiEnvelope<List<FenceItem>>

    /**
     * Creation is a POST that returns the stored FenceItem, so callers get back whatever fields
     * the server fills in.
     */
    @POST("api/geoFence/create")
    suspend fun createFence(@Body body: FenceCreateBody): ApiEnvelope<FenceItem>

    /**
     * Deletion is a GET that carries fenceId in the query rather than in a body.
     */
    @GET("api/geoFence/delete")
    suspend fun deleteFence(
        @Query("fenceId") fenceId: Long,
        @Query("platForm") platform: String = "android",
    ): ApiEnvelope<kotlinx.serialization.json.JsonElement>
}
