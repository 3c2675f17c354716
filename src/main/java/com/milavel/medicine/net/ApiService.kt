/*
 * Declares the app's HTTP endpoints as one Retrofit interface: each suspend method maps to one
 * server path, and every reply is read as an ApiResponse envelope around a typed payload. Most
 * requests take one of three shapes. They send form-encoded fields, send a caller-built
 * MultipartBody, or make a GET with no parameters or a single query value. A few make a POST with
 * no parameters at all. Relative paths resolve against the Retrofit base URL, while a few
 * annotations carry their own host and skip it. Several paths are shared by more than one method,
 * which differ only in the fields sent or the type the reply is parsed into.
 */
package com.milavel.medicine.net

import com.milavel.base.bean.ApiResponse
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.Version
import com.milavel.base.config.User
import com.milavel.base.view.banner.Banner
import com.milavel.medicine.main.bean.ActionSharePic
import com.milavel.medicine.main.bean.AdBean
import com.milavel.medicine.main.bean.HealthAuthResult
import com.milavel.medicine.main.bean.HuanXinInfo
import com.milavel.medicine.ui.account.bean.MarketState
import com.milavel.medicine.ui.account.bean.SmsBean
import com.milavel.medicine.ui.action.bean.ActionBean
import com.milavel.medicine.ui.action.bean.WithdrawInfo
import com.milavel.medicine.ui.address.bean.AdressBean
import com.milavel.medicine.ui.address.bean.ProvinceItem
import com.milavel.medicine.ui.ai.DeepSeekBean
import com.milavel.medicine.ui.cart.bean.CartBean
import com.milavel.medicine.ui.chufang.bean.ChuFang
import com.milavel.medicine.ui.doctor.bean.DoctorArticle
import com.milavel.medicine.ui.doctor.bean.DoctorBean
import com.milavel.medicine.ui.doctor.bean.DoctorDetail
import com.milavel.medicine.ui.doctor.bean.DoctorEnterBean
import com.milavel.medicine.ui.doctor.bean.HospitalDetail
import com.milavel.medicine.ui.doctor.bean.OrderCode
import com.milavel.medicine.ui.doctor.bean.ScheduleBean
import com.milavel.medicine.ui.greenpass.bean.GPDepAdsBean
import com.milavel.medicine.ui.greenpass.bean.GPDoctorListBean
import com.milavel.medicine.ui.greenpass.bean.GPHomeBannerImgBean
import com.milavel.medicine.ui.greenpass.bean.GPHospitalListBean
import com.milavel.medicine.ui.greenpass.bean.GPOrderSureReg
import com.milavel.medicine.ui.healthclock.bean.CheckSupplementary
import com.milavel.medicine.ui.healthclock.bean.HealthClockListBean
import com.milavel.medicine.ui.healthclock.bean.HealthClockPreperInfo
import com.milavel.medicine.ui.healthy.bean.Evaluation
import com.milavel.medicine.ui.healthy.bean.EvalutionQuestion
import com.milavel.medicine.ui.healthy.bean.GroupEvalution
import com.milavel.medicine.ui.healthy.bean.HealthInstitution
import com.milavel.medicine.ui.healthy.bean.HealthyBean
import com.milavel.medicine.ui.healthy.bean.HealthyDetail
import com.milavel.medicine.ui.healthy.bean.HealthyDiseaseBean
import com.milavel.medicine.ui.healthy.bean.HealthyDiseaseDetailBean
import com.milavel.medicine.ui.healthy.bean.HealthyDiseaseSchemeBean
import com.milavel.medicine.ui.healthy.bean.MyHealthy
import com.milavel.medicine.ui.healthy.bean.PushGoods
import com.milavel.medicine.ui.institution.bean.GoodBean
import com.milavel.medicine.ui.institution.bean.InstitutionBillBean
import com.milavel.medicine.ui.medicalbeauty.bean.BeauticianDetail
import com.milavel.medicine.ui.medicalbeauty.bean.BeauticianDoctor
import com.milavel.medicine.ui.medicalbeauty.bean.BeautyOrderDetail
import com.milavel.medicine.ui.medicalbeauty.bean.BeautyOrderItem
import com.milavel.medicine.ui.medicalbeauty.bean.CaseStudyDetail
import com.milavel.medicine.ui.medicalbeauty.bean.CaseStudyList
import com.milavel.medicine.ui.medicalbeauty.bean.CommitOrder
import com.milavel.medicine.ui.medicalbeauty.bean.ContinuePay
import com.milavel.medicine.ui.medicalbeauty.bean.InstitutionDetail
import com.milavel.medicine.ui.medicalbeauty.bean.InstitutionItem
import com.milavel.medicine.ui.medicalbeauty.bean.MBComment
import com.milavel.medicine.ui.medicalbeauty.bean.ServiceDetail
import com.milavel.medicine.ui.medicalbeauty.bean.ServiceItem
import com.milavel.medicine.ui.medicalrecords.bean.DoctorApplyResult
import com.milavel.medicine.ui.medicalrecords.bean.MRecordsDetail
import com.milavel.medicine.ui.medicalrecords.bean.PatientBean
import com.milavel.medicine.ui.medicalrecords.bean.PatientDetail
import com.milavel.medicine.ui.msg.bean.DoctorChatInfo
import com.milavel.medicine.ui.msg.bean.FocusBean
import com.milavel.medicine.ui.msg.bean.FriendBean
import com.milavel.medicine.ui.msg.bean.GroupBean
import com.milavel.medicine.ui.msg.bean.GroupInfo
import com.milavel.medicine.ui.msg.bean.GroupMember
import com.milavel.medicine.ui.msg.bean.SystemMsg
import com.milavel.medicine.ui.offline.bean.OfflineShop
import com.milavel.medicine.ui.qa.bean.AnswerBean
import com.milavel.medicine.ui.qa.bean.QABean
import com.milavel.medicine.ui.qa.bean.QADetail
import com.milavel.medicine.ui.qa.bean.QALabel
import com.milavel.medicine.ui.shop.bean.CartCount
import com.milavel.medicine.ui.shop.bean.CommentBean
import com.milavel.medicine.ui.shop.bean.DrugBean
import com.milavel.medicine.ui.shop.bean.DrugDetail
import com.milavel.medicine.ui.shop.bean.ExamShopDetailBean
import com.milavel.medicine.ui.shop.bean.OrderConfirm
import com.milavel.medicine.ui.shop.bean.OrderResult
import com.milavel.medicine.ui.shop.bean.WechatResult
import com.milavel.medicine.ui.subject.bean.SubjectBean
import com.milavel.medicine.ui.subject.bean.SubjectCommentBean
import com.milavel.medicine.ui.subject.bean.SubjectDetail
import com.milavel.medicine.ui.subject.bean.SubjectDetail_
import com.milavel.medicine.ui.user.bean.AftersaleInfo
import com.milavel.medicine.ui.user.bean.ApplyDetail
import com.milavel.medicine.ui.user.bean.CollectBean
import com.milavel.medicine.ui.user.bean.CounselorBean
import com.milavel.medicine.ui.user.bean.HelpBean
import com.milavel.medicine.ui.user.bean.MyApply
import com.milavel.medicine.ui.user.bean.MySale
import com.milavel.medicine.ui.user.bean.OrderBean
import com.milavel.medicine.ui.user.bean.OrderDetail
import com.milavel.medicine.ui.user.bean.RechargePriceBean
import com.milavel.medicine.ui.user.bean.RecipeBean
import com.milavel.medicine.ui.user.bean.RecipeDetail
import com.milavel.medicine.ui.user.bean.RecipeGoodsBean
import com.milavel.medicine.ui.user.bean.SaleDetail
import com.milavel.medicine.ui.user.bean.SetPushBean
import com.milavel.medicine.ui.user.bean.ShopCommentInfo
import com.milavel.medicine.ui.user.bean.StartResult
import com.milavel.medicine.ui.user.bean.VideoOrder
import com.milavel.medicine.ui.video.bean.VideoBean

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit builds the implementation from these annotations when the interface is passed to
 * Retrofit.create, so nothing here holds state and each call stands alone. Every method is a
 * suspend function and must be called from a coroutine. A network failure is thrown as an
 * IOException. A non-2xx status is thrown as an HttpException rather than returned. So any check a
 * caller makes on the ApiResponse envelope only covers replies the server sent with a success
 * status. The payload is parsed by whichever converter factory the Retrofit instance was given.
 */
interface ApiService {

    /**
     * Because this is a companion of an interface, its constant is read as ApiService.BASE_URL
     * without any instance. Code that builds the Retrofit client can therefore reach it before the
     * service exists.
     */
    companion object {
        /**
         * The value has a host but no path. If it is used as the Retrofit base URL, a relative
         * path such as user/Index/banner and a rooted one such as /doctor/doctor/myRecipe both end
         * up directly under the host root. If a path segment is ever added here, it must end with
         * a slash or Retrofit rejects it. Rooted annotation paths would then drop that segment
         * while relative ones keep it, so the two styles below would stop pointing at the same
         * place. Annotations with a full URL are not affected by this value.
         */
        const val BASE_URL = "https://www.medical-api.example"
    }

    /**
     * Takes no arguments, so the request is just the path with no query string and no body. The
     * data is read as a list of Banner, and an empty list is a valid reply that callers need to
     * handle themselves. A GET reply can be cached by HTTP caching only if the client has a cache
     * configured, which nothing in this interface does.
     */
    @GET("user/Index/banner")
    suspend fun getHomeBanners(): ApiResponse<List<Banner>>

    /**
     * Home labels are parsed as QALabel, the same type the interface uses for question labels,
     * shop categories, departments, refund and complaint reasons, delivery companies and
     * industries. A change to QALabel's fields therefore changes how all of those replies are
     * parsed, not just this one.
     */
    @GET("user/Index/getLabels")
    suspend fun getHomeLabels(): ApiResponse<List<QALabel>>

    //首页热门文章和视频
    @POST("user/Index/index")
    suspend fun getHomeSubject(@Body body: MultipartBody): ApiResponse<List<SubjectBean>>

    /**
     * Phone and password go as application/x-www-form-urlencoded fields, and Retrofit
     * percent-encodes each value. For example, a password a+b&c is sent as pwd=a%2Bb%26c and
     * arrives intact instead of being split at the ampersand. Both parameters are non-null
     * Strings, so both keys are always sent; an empty password is sent as pwd= with no value. On
     * success the reply is parsed straight into the User type.
     */
    @FormUrlEncoded
    @POST("user/passport/login")
    suspend fun login(@Field("phone") phone: String, @Field("pwd") pwd: String): ApiResponse<User>

    @FormUrlEncoded
    @POST("doctor/basics/doctorInfo")
    suspend fun getDoctorInfo(@Field("doctor_id") doctor_id: String): ApiResponse<DoctorChatInfo>

    /**
     * The status is an Int. Retrofit turns it into text with toString, so a status of 1 is sent as
     * status=1 and 0 as status=0. The endpoint path is user/passport/testUser even though the
     * method is named for a push switch. The reply is parsed as SetPushBean rather than the
     * EmptyBean most write calls use, so the caller gets a payload back.
     */
    @FormUrlEncoded
    @POST("user/passport/testUser")
    suspend fun pushSwitch(@Field("uid") uid: String, @Field("status") status: Int): ApiResponse<SetPushBean>

    //热搜词
    @GET("user/Index/hotWords")
    suspend fun getHotSearchs(): ApiResponse<List<String>>

    // 搜索返回
    @POST("user/Index/search")
    suspend fun getSearchResult(@Body body: MultipartBody): ApiResponse<List<SubjectBean>>

    // 医院简称列表
    @GET("user/Doctor/abbreviationList")
    suspend fun doctorAbbreviationList(@Query("type") type: String): ApiResponse<List<GPHospitalListBean>>

    // 医生列表
    @POST("user/Doctor/docList")
    suspend fun gpDoctorList(@Body body: MultipartBody): ApiResponse<List<GPDoctorListBean>>

    // 医院列表
    @POST("user/Doctor/hosList")
    suspend fun gpDoctorHosList(@Body body: MultipartBody): ApiResponse<List<GPHospitalListBean>>

    // 医院标签（筛选）
    @GET("user/Doctor/hosLabels")
    suspend fun doctorHosLabels(): ApiResponse<List<String>>

    // 问答医院科室
    @FormUrlEncoded
    @POST("user/Doctor/departmentList")
    suspend fun getKeshis(@Field("new_type") new_type: String): ApiResponse<List<QALabel>>

    // 发布文章
    @POST("doctor/Article/addArticle")
    suspend fun publishArticle(@Body body: MultipartBody): ApiResponse<List<EmptyBean>>

    // 发布视频
    @POST("doctor/Article/addVedio")
    suspend fun publishVideo(@Body body: MultipartBody): ApiResponse<List<EmptyBean>>

    //查看处方
    @FormUrlEncoded
    @POST("doctor/doctor/lookatRecipe")
    suspend fun lookAtRecipe(@Field("recipe_id") recipe_id: String): ApiResponse<List<RecipeGoodsBean>>

    //处方详情
    @FormUrlEncoded
    @POST("doctor/Doctor/patient")
    suspend fun getRecipDetail(@Field("recipe_id") recipe_id: String): ApiResponse<RecipeDetail>

    //处方药品
    @FormUrlEncoded
    @POST("doctor/Doctor/drugInfo")
    suspend fun getRecipGoods(@Field("recipe_id") recipe_id: String): ApiResponse<List<RecipeGoodsBean>>

    //处方列表
    @FormUrlEncoded
    @POST("/doctor/doctor/myRecipe")
    suspend fun getRecipes(@Field("page") page: Int, @Field("status") status: String, @Field("user_id") user_id: String, @Field("room_id") room_id: String)
            : ApiResponse<List<RecipeBean>>

    //轮播图
    @GET("user/Index/lvton_banner")
    suspend fun gpHomeImg(): ApiResponse<GPHomeBannerImgBean>

    //科室列表
    @FormUrlEncoded
    @POST("user/Doctor/departmentList")
    suspend fun departmentList(@Field("type") type: String): ApiResponse<List<GPDepAdsBean>>

    //省市区数据
    @GET("https://www.regions-api.example/index/urbanInformation")
    suspend fun getCountries(): ApiResponse<List<ProvinceItem>>

    //注册
    @POST("user/passport/register")
    suspend fun register(@Body body: MultipartBody): ApiResponse<User>

    //三方绑定手机
    @POST("user/passport/thinrdPartyPhoneVerify")
    suspend fun thirdMerge(@Body body: MultipartBody): ApiResponse<User>

    //设置手机
    @POST("user/passport/isThirdRegister")
    suspend fun thirdSet(@Body body: MultipartBody): ApiResponse<User>

    //修改密码
    @POST("user/Passport/changePwd")
    suspend fun upgradePwd(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //我的处方
    @FormUrlEncoded
    @POST("user/Experience/index")
    suspend fun getChuFang(@Field("type") type: Int, @Field("pid") pid: String, @Field("page") page: String)
            : ApiResponse<List<ChuFang>>

    /**
     * Shares the Experience module with getChuFang, but posts a single id to healthDetail and
     * expects one ChuFang object instead of a list. Both replies are parsed into the same ChuFang
     * type. A field added for the detail view must therefore be optional in the list reply too, or
     * list parsing could fail or leave it unset. There is no paging here, unlike the list call,
     * which sends page as a String.
     */
    @FormUrlEncoded
    @POST("user/Experience/healthDetail")
    suspend fun getChuFangDetail(@Field("id") id: String)
            : ApiResponse<ChuFang>

    //线下
    @FormUrlEncoded
    @POST("user/Experience/index")
    suspend fun getOfflines(@Field("type") type: Int, @Field("page") page: String)
            : ApiResponse<List<OfflineShop>>

    //用户信息
    @FormUrlEncoded
    @POST("user/Passport/getUserInfo")
    suspend fun myUserInfo(@Field("id") id: String): ApiResponse<User>

    //找回密码
    @POST("user/passport/forgetPwd")
    suspend fun findPwd(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //获取验证码
    @FormUrlEncoded
    @POST("user/passport/sendSMS")
    suspend fun loginSms(@Field("phone") phone: String, @Field("smsType") smsType: String): ApiResponse<SmsBean>

    //手机号登录
    @POST("user/passport/loginSMS")
    suspend fun smsLogin_(@Body body: MultipartBody): ApiResponse<User>

    //手机号登录
    @POST("user/passport/loginSmsPhoneVerify")
    suspend fun smsLogin(@Body body: MultipartBody): ApiResponse<User>

    //注销
    @FormUrlEncoded
    @POST("user/passport/offUser")
    suspend fun logoff(@Field("phone") phone: String): ApiResponse<EmptyBean>

    //是否是第三方登录过
    @FormUrlEncoded
    @POST("user/passport/thirdPartyLogin")
    suspend fun thirdLogin(@Field("unionId") unionId: String): ApiResponse<User>

    //版本更新
    @FormUrlEncoded
    @POST("user/passport/versionInfo")
    suspend fun checkUpdate(@Field("device") device: String, @Field("type") type: String): ApiResponse<Version>

    //跳过
    @FormUrlEncoded
    @POST("user/Passport/skipSave")
    suspend fun skip(@Field("deviceCode") deviceCode: String): ApiResponse<EmptyBean>

    //权限
    @GET("user/Passport/getUserPower")
    suspend fun rechargePrice(): ApiResponse<List<RechargePriceBean>>

    /**
     * The path is relative and ends in .do, unlike the user/... paths around it, and it resolves
     * under the same base URL. The token and user id travel as form fields in the body, not as
     * headers or query values. Whatever supplies them must pass both, since they are non-null
     * Strings. The refreshed account comes back parsed as User, the same type that login and
     * registration return.
     */
    @FormUrlEncoded
    @POST("beforUser/selectUserInforPhone.do")
    suspend fun refreshUser(@Field("token") token: String, @Field("userId") userId: String): ApiResponse<User>

    //地址列表
    @FormUrlEncoded
    @POST("user/Address/index")
    suspend fun getAddresss(@Field("page") page: Int): ApiResponse<List<AdressBean>>

    //设置默认地址
    @FormUrlEncoded
    @POST("user/Address/setDefaultAddress")
    suspend fun setDefaultAddress(@Field("id") id: String): ApiResponse<EmptyBean>

    //删除地址
    @FormUrlEncoded
    @POST("user/Address/delAddress")
    suspend fun deleteAddress(@Field("id") id: String): ApiResponse<EmptyBean>

    //修改地址
    @POST("user/Address/editAddress")
    suspend fun updateAddress(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //添加地址
    @POST("user/Address/addAddress")
    suspend fun addAddress(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //订单
    @POST("user/Order/goodsOrderDetail")
    suspend fun getOrderDetail(@Body body: MultipartBody): ApiResponse<OrderDetail>

    //上传联系人
    @POST("userLinkMan/saveUserLinkManPhone.do")
    suspend fun postContacts(@Body body: MultipartBody): ApiResponse<EmptyBean>

    /**
     * This annotation holds a full URL, and Retrofit uses it verbatim. The base URL's scheme and
     * host are ignored, so changing BASE_URL never moves this call. The URL uses plain http rather
     * than https. The payload is typed as a bare String, so the data field of the envelope must
     * hold something the converter can read as a string. An object there would fail to parse.
     */
    @POST("http://www.contacts-api.example/searchDetail/searchUserDetailH5.do")
    suspend fun detailPhone(@Body body: MultipartBody): ApiResponse<String>

    /**
     * The path starts with a slash, so it resolves from the host root and ignores any path segment
     * on the base URL. It posts only a type field and expects a list of Version. By contrast,
     * checkUpdate posts device and type to user/passport/versionInfo and gets a single Version.
     * Callers picking an entry from this list must cope with an empty list.
     */
    @FormUrlEncoded
    @POST("/versionUpdate/selectVersionUpdatePhone.do")
    suspend fun upgrade(@Field("type") type: String): ApiResponse<List<Version>>

    /**
     * A rooted path with a multipart body. Retrofit takes the Content-Type, including the
     * multipart boundary, from the MultipartBody itself, so the body must be passed exactly as
     * built. All part names for this request are set where the caller builds the body, not in this
     * declaration. Renaming a part means changing that builder code.
     */
    @POST("/sendMessage/telPhone.do")
    suspend fun bindSms(@Body body: MultipartBody): ApiResponse<EmptyBean>

    /**
     * A relative path ending in .do with a caller-built multipart body, so the card details and
     * their part names are defined entirely by the caller. The reply is parsed as EmptyBean, so
     * success can only be judged from the envelope and from the call not throwing.
     */
    @POST("userBank/bindUserBankPhone.do")
    suspend fun bindCard(@Body body: MultipartBody): ApiResponse<EmptyBean>

    /**
     * Sends the same token and userId pair as refreshUser, as form fields in the body. Both values
     * are non-null, so both keys are always present. An empty string is sent as an empty value
     * rather than left out. The reply is EmptyBean, so nothing about the binding's new state comes
     * back, and the caller has to fetch it again to see it.
     */
    @FormUrlEncoded
    @POST("login/userBindFalsePhone.do")
    suspend fun deleteBind(@Field("token") token: String, @Field("userId") userId: String): ApiResponse<EmptyBean>

    /**
     * A GET with no parameters that returns shop goods categories as QALabel items. This is the
     * same label type the home, question and institution category calls use, so a screen can show
     * any of these lists with one adapter. It also means none of them can change QALabel
     * independently.
     */
    @GET("user/Goods/goodsType")
    suspend fun getShopLabels(): ApiResponse<List<QALabel>>

    //问答列表
    @POST("user/Answers/index")
    suspend fun getQAs(@Body body: MultipartBody): ApiResponse<List<QABean>>

    //我的订单列表
    @POST("user/Order/goodsOrder")
    suspend fun getMyOrders(@Body body: MultipartBody): ApiResponse<List<OrderBean>>

    //添加问题
    @POST("user/Answers/addAnswers")
    suspend fun ask(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //补充问题
    @POST("user/Answers/replenishAnswers")
    suspend fun supplyAsk(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //评论
    @POST("user/order/goodsEvaluate")
    suspend fun commitShopComment(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //标签
    @FormUrlEncoded
    @POST("user/Answers/labelsList")
    suspend fun getQALabels(@Field("type") type: String): ApiResponse<List<QALabel>>

    //追加
    @POST("user/Answers/appendAsk")
    suspend fun appendAsk(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //问答详情
    @FormUrlEncoded
    @POST("user/Answers/answerDetail")
    suspend fun getQADetail(@Field("id") id: String): ApiResponse<QADetail>

    //回答列表
    @POST("user/Answers/answerList")
    suspend fun getQAComments(@Body body: MultipartBody): ApiResponse<List<AnswerBean>>

    //我的问答
    @FormUrlEncoded
    @POST("user/Answers/myAnswers")
    suspend fun getMyQAs(@Field("page") page: Int): ApiResponse<List<QABean>>

    //回答问题
    @POST("doctor/Answers/addAnswerQuestions")
    suspend fun commentDQA(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //最佳回答
    @POST("user/Answers/bestAnswer")
    suspend fun setBestAnswer(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //帮助
    @FormUrlEncoded
    @POST("user/Index/helpCenter")
    suspend fun getHelps(@Field("page") page: Int, @Field("device") device: String): ApiResponse<List<HelpBean>>

    //病历记录
    @FormUrlEncoded
    @POST("user/Patient/medicalHistoryDetail")
    suspend fun getMRecords(@Field("page") page: Int, @Field("id") id: String): ApiResponse<List<MRecordsDetail>>

    //提交订单
    @POST("user/Order/subOrder")
    suspend fun commitOrder(@Body body: MultipartBody): ApiResponse<OrderResult>

    //阿里支付
    @POST("user/Order/aliOrderPay")
    suspend fun aliPay(@Body body: MultipartBody): ApiResponse<String>

    //微信支付
    @POST("user/Order/weChatOrderPay")
    suspend fun wechatPay(@Body body: MultipartBody): ApiResponse<WechatResult>

    //退款原因
    @FormUrlEncoded
    @POST("user/goods_service/applyReason")
    suspend fun getBackmoneyReason(@Field("type") type: String): ApiResponse<List<QALabel>>

    /**
     * Posts an after-sale request as multipart to goods_service/applyService. commitBackmoney
     * posts to the separate goods_service/goodsApplyRefund endpoint, so the caller's choice of
     * method decides which server flow the request enters. Both replies are EmptyBean. Any
     * after-sale number the user needs later must come from getMySales or getSaleDetail.
     */
    @POST("user/goods_service/applyService")
    suspend fun commitSale(@Body body: MultipartBody): ApiResponse<EmptyBean>

    /**
     * Kotlin allows two methods named confirmOrder because their parameter types differ, and the
     * compiler picks one from the argument. Passing a MultipartBody calls this one, which posts to
     * user/Order/sureOrder and returns an OrderConfirm. Passing an orderSn String calls the other,
     * which posts to confirmationReceipt and returns EmptyBean. A wrong argument type therefore
     * sends the request to a different endpoint, rather than causing a compile error.
     */
    @POST("user/Order/sureOrder")
    suspend fun confirmOrder(@Body body: MultipartBody): ApiResponse<OrderConfirm>

    //删除订单
    @FormUrlEncoded
    @POST("user/Order/delGoodsOrder")
    suspend fun deleteOrder(@Field("orderSn") orderSn: String): ApiResponse<EmptyBean>

    //取消订单
    @FormUrlEncoded
    @POST("user/Order/cancelGoodsOrder")
    suspend fun cancelOrder(@Field("orderSn") orderSn: String): ApiResponse<EmptyBean>

    //确认收货
    @FormUrlEncoded
    @POST("user/order/confirmationReceipt")
    suspend fun confirmOrder(@Field("orderSn") orderSn: String): ApiResponse<EmptyBean>

    //评价列表
    @FormUrlEncoded
    @POST("user/order/goodsEvaluateInfo")
    suspend fun getShopCommentInfos(@Field("orderSn") orderSn: String): ApiResponse<List<ShopCommentInfo>>

    //购物车列表
    @FormUrlEncoded
    @POST("user/Cart/index")
    suspend fun getCarts(@Field("page") page: String): ApiResponse<List<CartBean>>

    //添加购物车
    @FormUrlEncoded
    @POST("user/Cart/addCart")
    suspend fun addCart(@Field("goodsId") goodsId: String, @Field("num") num: String, @Field("shareId") shareId: String): ApiResponse<CartCount>

    //删除购物车
    @POST("user/Cart/delCart")
    suspend fun deleteCart(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //加减
    @FormUrlEncoded
    @POST("user/Cart/upCart")
    suspend fun updateCart(@Field("cartId") cartId: String, @Field("num") num: Int): ApiResponse<EmptyBean>

    //问诊详情
    @FormUrlEncoded
    @POST("user/Order/registrationOrderDetail")
    suspend fun getMyApplyDetail(@Field("orderCode") orderCode: String): ApiResponse<ApplyDetail>

    //问诊列表
    @FormUrlEncoded
    @POST("user/Order/registrationOrder")
    suspend fun getMyApplys(@Field("page") page: Int, @Field("source") source: Int, @Field("status") status: String): ApiResponse<List<MyApply>>

    //申请退款
    @FormUrlEncoded
    @POST("user/Order/registrationApplyRefund")
    suspend fun applyRefund(@Field("orderSn") orderSn: String): ApiResponse<EmptyBean>

    //删除问诊
    @FormUrlEncoded
    @POST("user/Order/delRegistrationOrder")
    suspend fun deleteApply(@Field("orderCode") orderCode: String): ApiResponse<EmptyBean>

    //退出排队
    @FormUrlEncoded
    @POST("user/Order/quitQueue")
    suspend fun quitJoin(@Field("orderCode") orderCode: String): ApiResponse<EmptyBean>

    //问诊加入排队
    @FormUrlEncoded
    @POST("user/Order/addQueue")
    suspend fun addJoin(@Field("orderCode") orderCode: String): ApiResponse<StartResult>

    //取消问诊
    @FormUrlEncoded
    @POST("user/Order/cancelRegistrationOrder")
    suspend fun cancelApply(@Field("orderCode") orderCode: String): ApiResponse<EmptyBean>

    //我的视频订单
    @FormUrlEncoded
    @POST("user/Videos/videoOrderList")
    suspend fun getVideoOrders(@Field("page") page: Int): ApiResponse<List<VideoOrder>>

    //健康报告详情
    @FormUrlEncoded
    @POST("user/Health/reportDetail")
    suspend fun getMyHealthyDetail(@Field("id") id: String): ApiResponse<List<PushGoods>>


    //订单申请售后
    @POST("user/goods_service/goodsApplyRefund")
    suspend fun commitBackmoney(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //咨询顾问
    @FormUrlEncoded
    @POST("user/Doctor/healthDoctorList")
    suspend fun getMyCounselor(@Field("page") page: Int): ApiResponse<List<CounselorBean>>

    //充值订单
    @POST("user/Order/subUserPowerOrder")
    suspend fun rechargeOrder(@Body body: MultipartBody): ApiResponse<OrderResult>

    //标记已读
    @FormUrlEncoded
    @POST("user/Infomation/clearUnread")
    suspend fun markRead(@Field("utype") utype: String, @Field("messageType") messageType: String): ApiResponse<EmptyBean>

    //余额支付
    @POST("user/order/balancePayment")
    suspend fun memberPay(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //删除就诊人
    @FormUrlEncoded
    @POST("user/Patient/delPatient")
    suspend fun deletePatient(@Field("id") id: String): ApiResponse<EmptyBean>

    //添加就诊人
    @POST("user/Patient/addPatient")
    suspend fun addPatient(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //编辑就诊人
    @POST("user/Patient/editPatient")
    suspend fun updatePatient(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //就诊人列表
    @FormUrlEncoded
    @POST("user/Patient/patientList")
    suspend fun getPatients(@Field("page") page: Int): ApiResponse<List<PatientBean>>

    //添加病历
    @POST("user/Patient/addMedicalHistory")
    suspend fun uploadMRecords(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //编辑用户信息
    @POST("user/passport/updatePatient")
    suspend fun updatePersonInfo(@Body body: MultipartBody): ApiResponse<User>

    //添加标签
    @POST("user/passport/saveInformation")
    suspend fun saveLabel(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //评价列表
    @POST("user/Doctor/commentList")
    suspend fun getDoctorComments(@Body body: MultipartBody): ApiResponse<List<CommentBean>>

    //医生列表
    @POST("user/Doctor/doctorList")
    suspend fun getDoctors(@Body body: MultipartBody): ApiResponse<List<DoctorBean>>

    //搜索医生
    @POST("user/Doctor/search")
    suspend fun getDoctorsSearch(@Body body: MultipartBody): ApiResponse<List<DoctorBean>>

    //医生签约
    @POST("doctor/basics/activation2")
    suspend fun doctorSign(@Body body: MultipartBody): ApiResponse<String>

    //对医生的评价
    @POST("user/order/registrationEvaluate")
    suspend fun commentDoctor(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //申请挂号
    @POST("user/Order/doctorRegistration")
    suspend fun applyDoctor(@Body body: MultipartBody): ApiResponse<OrderCode>

    //线下面对面问诊
    @FormUrlEncoded
    @POST("user/Order/doctorReg")
    suspend fun applyDoctorOffline(@Field("did") did: String): ApiResponse<OrderCode>

    //确认挂号
    @POST("user/Order/sureRegistration")
    suspend fun okApplyDoctor(@Body body: MultipartBody): ApiResponse<DoctorApplyResult>

    //确认挂号
    @POST("user/Order/sureReg")
    suspend fun orderSureReg(@Body body: MultipartBody): ApiResponse<GPOrderSureReg>

    //确认挂号订单
    @FormUrlEncoded
    @POST("user/Order/sureRegistrationOrder")
    suspend fun confirmApply(@Field("orderCode") orderCode: String, @Field("shareId") shareId: String): ApiResponse<EmptyBean>

    //退出排队
    @FormUrlEncoded
    @POST("user/Order/quitQueue")
    suspend fun exitRoom(@Field("roomId") roomId: String, @Field("patientId") patientId: String): ApiResponse<EmptyBean>

    //排班列表
    @POST("user/Doctor/schedulingList")
    suspend fun getSchedulers(@Body body: MultipartBody): ApiResponse<List<ScheduleBean>>

    //标签
    @FormUrlEncoded
    @POST("user/passport/getLabels")
    suspend fun getLabels(@Field("deviceType") deviceType: String): ApiResponse<List<QALabel>>

    //校验好友
    @FormUrlEncoded
    @POST("user/Infomation/verifyFriend")
    suspend fun checkChat(@Field("did") did: String): ApiResponse<EmptyBean>

    //好友列表
    @POST("user/Infomation/cancelTmpFriend")
    suspend fun getFriends(): ApiResponse<List<FriendBean>>

    //删除好友
    @FormUrlEncoded
    @POST("user/Infomation/cancelTmpFriend")
    suspend fun deleteChat(@Field("did") did: String): ApiResponse<EmptyBean>

    //获取消息
    @FormUrlEncoded
    @POST("user/Infomation/index")
    suspend fun getSystemMsgs(@Field("utype") utype: String): ApiResponse<List<SystemMsg>>

    //消息详情
    @FormUrlEncoded
    @POST("user/Infomation/detail")
    suspend fun getMsgDetail(@Field("utype") utype: String = "2", @Field("messageType") messageType: String): ApiResponse<List<SystemMsg>>

    //消息已读
    @FormUrlEncoded
    @POST("user/Infomation/read")
    suspend fun setMsgRead(@Field("utype") utype: String, @Field("id") id: String): ApiResponse<EmptyBean>

    //删除消息
    @FormUrlEncoded
    @POST("user/Infomation/del")
    suspend fun deleteMsg(@Field("utype") utype: String, @Field("id") id: String): ApiResponse<EmptyBean>

    //医院详情
    @FormUrlEncoded
    @POST("user/Doctor/hospitalDetail")
    suspend fun getDoctorHospitalDetail(@Field("id") id: String): ApiResponse<HospitalDetail>

    //医生详情
    @FormUrlEncoded
    @POST("user/Doctor/doctorDetail")
    suspend fun getDoctorDetail(@Field("did") did: String): ApiResponse<DoctorDetail>

    //文章详情
    @FormUrlEncoded
    @POST("user/Special/details")
    suspend fun getSubjectDetail(@Field("id") id: String): ApiResponse<SubjectDetail>

    //文章详情
    @FormUrlEncoded
    @POST("user/Special/details")
    suspend fun getSubjectDetail_(@Field("id") id: String): ApiResponse<SubjectDetail_>

    //评论列表
    @POST("user/Special/commentList")
    suspend fun getSubjectComments(@Body body: MultipartBody): ApiResponse<List<SubjectCommentBean>>

    //评价
    @POST("user/Special/comment")
    suspend fun commentSubject(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //点赞
    @FormUrlEncoded
    @POST("user/Special/giveLike")
    suspend fun subjectUse(@Field("id") id: String, @Field("status") status: Int, @Field("utype") utype: Int): ApiResponse<EmptyBean>

    //收藏
    @FormUrlEncoded
    @POST("user/Special/collection")
    suspend fun collect(@Field("id") id: String, @Field("type") type: String): ApiResponse<EmptyBean>

    //医生视频列表
    @POST("user/Doctor/videoList")
    suspend fun getDoctorVideos(@Body body: MultipartBody): ApiResponse<List<VideoBean>>

    //问答列表
    @POST("user/Doctor/answerList")
    suspend fun getDoctorQAs(@Body body: MultipartBody): ApiResponse<List<QABean>>

    //文章列表
    @POST("user/Doctor/articleList")
    suspend fun getDoctorsSubjects(@Body body: MultipartBody): ApiResponse<List<SubjectBean>>

    //我的文章列表
    @POST("doctor/article/plst")
    suspend fun getMyArticle(@Body body: MultipartBody): ApiResponse<List<DoctorArticle>>


    //文章列表
    @POST("user/Special/articleList")
    suspend fun getArticleList(@Body body: MultipartBody): ApiResponse<List<SubjectBean>>

    //我的关注
    @FormUrlEncoded
    @POST("user/Special/attentionList")
    suspend fun getMyFocus(@Field("page") page: Int, @Field("device") device: String): ApiResponse<List<FocusBean>>

    //我的收藏
    @FormUrlEncoded
    @POST("user/Special/collectionList")
    suspend fun getMyCollect(@Field("page") page: Int, @Field("type") type: String): ApiResponse<List<CollectBean>>

    //浏览记录
    @FormUrlEncoded
    @POST("user/Special/historyList")
    suspend fun getMyScan(@Field("page") page: Int, @Field("type") type: String): ApiResponse<List<CollectBean>>

    //视频标签
    @GET("user/Videos/getLabels")
    suspend fun getVideoLabels(): ApiResponse<List<QALabel>>

    //关注
    @FormUrlEncoded
    @POST("user/Special/attention")
    suspend fun focusDoctor(@Field("did") did: String): ApiResponse<EmptyBean>

    //获取健康
    @POST("user/Health/index")
    suspend fun getHealthMangers(@Body body: MultipartBody): ApiResponse<List<HealthyBean>>

    //我的健康
    @FormUrlEncoded
    @POST("user/Health/reportList")
    suspend fun getMyHealthys(@Field("page") page: Int): ApiResponse<List<MyHealthy>>

    //获取健康问卷
    @POST("user/Health/questionnaireList")
    suspend fun getHealthEvalutaions(@Body body: MultipartBody): ApiResponse<List<Evaluation>>

    //健康机构列表
    @FormUrlEncoded
    @POST("user/health/hosList")
    suspend fun getHealthInstitions(@Field("page") page: Int): ApiResponse<List<HealthInstitution>>

    //获取健康问卷分组
    @FormUrlEncoded
    @POST("user/Health/questionnaireGroup")
    suspend fun getEvalutionGroup(@Field("id") id: String): ApiResponse<List<GroupEvalution>>

    //提交问卷
    @POST("user/Health/subQuestionnaire")
    suspend fun commitEvaluation(@Body body: MultipartBody): ApiResponse<HealthAuthResult>

    //问卷问题
    @FormUrlEncoded
    @POST("user/Health/questionnaireDetail")
    suspend fun getEvalutionQustions(@Field("id") id: String, @Field("gid") gid: String): ApiResponse<List<EvalutionQuestion>>

    //健康详情
    @FormUrlEncoded
    @POST("user/Health/detail")
    suspend fun getHealthDetail(@Field("id") id: String): ApiResponse<HealthyDetail>

    //健康分类
    @GET("user/Health/getLabels")
    suspend fun getHealthTypes(): ApiResponse<List<QALabel>>

    //用户认证状态
    @FormUrlEncoded
    @POST("user/Index/isUserAuth")
    suspend fun getUserAuth(@Field("type") type: String): ApiResponse<HealthAuthResult>

    /**
     * Sits under user/Order although it belongs to the health report flow. It takes a caller-built
     * multipart body whose part names are defined where the body is made. The reply is EmptyBean,
     * so the screen learns only whether the envelope reports success.
     */
    @POST("user/Order/reportContact")
    suspend fun contactHealth(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //应用市场状态
    @FormUrlEncoded
    @POST("doctor/code/andro")
    suspend fun checkMarketState(@Field("appVersion") appVersion: String): ApiResponse<MarketState>

    //提现信息
    @FormUrlEncoded
    @POST("user/Activity/cashInfo")
    suspend fun getWithdrawInfo(@Field("id") id: String): ApiResponse<WithdrawInfo>

    //提现
    @POST("user/Activity/cashWithdrawal")
    suspend fun commitWithdraw(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //活动列表
    @FormUrlEncoded
    @POST("user/Activity/activityList")
    suspend fun getActions(@Field("page") page: Int): ApiResponse<List<ActionBean>>

    //医生入驻
    @POST("doctor/basics/register")
    suspend fun enterDoctor(@Body body: MultipartBody): ApiResponse<DoctorEnterBean>

    //活动分享图
    @GET("user/Activity/activityImg")
    suspend fun getMeActionPic(): ApiResponse<ActionSharePic>

    //首页广告
    @GET("user/Index/getTopInfo")
    suspend fun getHomeAd(): ApiResponse<AdBean>

    //疾病列表
    @GET("user/health/healthyDisease")
    suspend fun getHealthyDisease(): ApiResponse<List<HealthyDiseaseBean>>

    //疾病详情
    @FormUrlEncoded
    @POST("user/health/healthyDiseaseDetail")
    suspend fun getHealthyDiseaseDetail(@Field("id") id: String, @Field("uid") uid: String): ApiResponse<HealthyDiseaseDetailBean>

    //疾病方案
    @FormUrlEncoded
    @POST("user/health/healthyScheme")
    suspend fun getHealthyDiseaseScheme(@Field("id") xq_id: String): ApiResponse<HealthyDiseaseSchemeBean>

    //我的健康档案
    @FormUrlEncoded
    @POST("user/Health/patient")
    suspend fun getSelfPatient(@Field("uid") id: String): ApiResponse<PatientBean>

    //群成员
    @FormUrlEncoded
    @POST("user/Infomation/getGroupDetail")
    suspend fun getGroupMembers(@Field("utype") utype: String, @Field("gid") gid: String): ApiResponse<List<GroupMember>>

    //我的群组
    @FormUrlEncoded
    @POST("user/Infomation/getGroupList")
    suspend fun getMyGroup(@Field("page") page: Int, @Field("utype") utype: String): ApiResponse<List<GroupBean>>

    //群信息
    @FormUrlEncoded
    @POST("user/Infomation/getGroupInfo")
    suspend fun getGroupInfo(@Field("utype") utype: String, @Field("gid") gid: String): ApiResponse<GroupInfo>

    /**
     * Sends the utype and gid pair that getGroupInfo, getGroupMembers and dissolveGroup also use.
     * One caller-side value can therefore drive all four group calls. utype is a String here but
     * an Int in subjectUse, so the same-named value has to be converted differently depending on
     * the call.
     */
    @FormUrlEncoded
    @POST("user/Infomation/quitGroup")
    suspend fun quitGroup(@Field("utype") utype: String, @Field("gid") gid: String): ApiResponse<EmptyBean>

    /**
     * The method is named for dissolving, but the path is user/Infomation/dismissGroup. Its fields
     * match quitGroup exactly, so only the method chosen, and therefore the path, tells leaving a
     * group apart from ending it. Mixing the two up compiles without complaint.
     */
    @FormUrlEncoded
    @POST("user/Infomation/dismissGroup")
    suspend fun dissolveGroup(@Field("utype") utype: String, @Field("gid") gid: String): ApiResponse<EmptyBean>

    /**
     * Invites members by posting a multipart body to user/Infomation/joinsGroup. It has no gid
     * parameter, unlike the other group calls, so the group id and the invitee list have to be
     * parts inside the caller-built body.
     */
    @POST("user/Infomation/joinsGroup")
    suspend fun inviteGroup(@Body body: MultipartBody): ApiResponse<EmptyBean>

    /**
     * Group creation also goes as multipart, with all settings and initial members carried in
     * parts named by the caller. The reply is typed EmptyBean, the same type most write calls here
     * use, so a screen that needs to show the new group reloads the list, for example through
     * getMyGroup.
     */
    @POST("user/Infomation/createGroup")
    suspend fun createGroup(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //检查是否需要补充信息
    @FormUrlEncoded
    @POST("user/clock/isSupplementaryInformation")
    suspend fun checkSupplementary(@Field("patient_id") patient_id: String, @Field("type") type: String): ApiResponse<CheckSupplementary>

    //打卡信息
    @FormUrlEncoded
    @POST("user/clock/getClockInfo")
    suspend fun getClockInfo(@Field("type") type: String): ApiResponse<HealthClockPreperInfo>

    //打卡记录
    @FormUrlEncoded
    @POST("user/clock/index")
    suspend fun clockIndex(@Field("page") page: Int, @Field("status") status: String): ApiResponse<List<HealthClockListBean>>

    //打卡
    @POST("user/clock/clockIn")
    suspend fun clockAdd(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //补充信息
    @POST("user/clock/supplementaryInformation")
    suspend fun supplementInfo(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //购买视频
    @FormUrlEncoded
    @POST("user/Videos/order")
    suspend fun buyVideo(@Field("vid") vid: String): ApiResponse<OrderResult>

    //视频列表
    @POST("user/Videos/index")
    suspend fun getVideos(@Body body: MultipartBody): ApiResponse<List<VideoBean>>

    //文章列表
    @POST("user/Special/index")
    suspend fun getSubjects(@Body body: MultipartBody): ApiResponse<List<SubjectBean>>

    //商品列表
    @POST("user/Goods/goodsList")
    suspend fun getShops(@Body body: MultipartBody): ApiResponse<List<DrugBean>>

    //商品详情
    @FormUrlEncoded
    @POST("user/Goods/goodsDetail")
    suspend fun getShopDetail(@Field("id") did: String): ApiResponse<DrugDetail>

    //商品评价列表
    @POST("user/Goods/commentList")
    suspend fun getShopComment(@Body body: MultipartBody): ApiResponse<List<CommentBean>>

    //售后列表
    @FormUrlEncoded
    @POST("user/goods_service/index")
    suspend fun getMySales(@Field("page") page: Int, @Field("status") status: String): ApiResponse<List<MySale>>

    //售后详情
    @FormUrlEncoded
    @POST("user/goods_service/detail")
    suspend fun getSaleDetail(@Field("number") number: String): ApiResponse<SaleDetail>

    //订单售后商品
    @FormUrlEncoded
    @POST("user/goods_service/goodsRefundInfo")
    suspend fun getAftersales(@Field("orderSn") orderSn: String): ApiResponse<List<AftersaleInfo>>

    //单个商品售后信息
    @FormUrlEncoded
    @POST("user/goods_service/goodsInfo")
    suspend fun getSingleAftersales(@Field("oid") oid: String): ApiResponse<AftersaleInfo>

    //投诉
    @POST("user/goods_service/complaint")
    suspend fun complain(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //投诉原因
    @FormUrlEncoded
    @POST("user/goods_service/complaintReason")
    suspend fun getComplainReason(@Field("type") type: String): ApiResponse<List<QALabel>>

    //问题反馈
    @POST("user/Patient/problemFeedback")
    suspend fun feedback(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //就诊人详情
    @FormUrlEncoded
    @POST("user/Patient/patientDetail")
    suspend fun getPatientDetail(@Field("id") id: String): ApiResponse<PatientDetail>

    //AI问答
    @POST("user/Goods/deepseek_answer")
    suspend fun deepseekAnswer(@Body body: MultipartBody): ApiResponse<DeepSeekBean>

    //环信注册
    @POST("user/passport/registerHxToken")
    suspend fun huanXinRegister(@Body body: MultipartBody): ApiResponse<HuanXinInfo>

    //体检商品详情
    @POST("user/Medical/MedicalShopList")
    suspend fun healthyExamShopDetail(@Body body: MultipartBody): ApiResponse<ExamShopDetailBean>

    //机构入驻
    @POST("doctor/basics/shop_register")
    suspend fun institutionEnter(@Body body: MultipartBody): ApiResponse<String>

    //机构签约
    @GET("doctor/basics/orgApplySign")
    suspend fun institutionSign(): ApiResponse<String>

    //机构行业
    @POST("doctor/basics/shop_type")
    suspend fun institutionIndustry(): ApiResponse<List<QALabel>>

    //机构账单
    @POST("user/goods/shop_bill")
    suspend fun institutionBill(@Body body: MultipartBody): ApiResponse<InstitutionBillBean>

    //物流公司
    @GET("user/Goods/getSelectCompany")
    suspend fun institutionDelivery(): ApiResponse<List<QALabel>>

    //机构商品分类
    @GET("user/Goods/goodsShopType")
    suspend fun institutionGoodCategory(): ApiResponse<List<QALabel>>

    //机构添加商品
    @POST("user/Goods/shop_addGoods")
    suspend fun institutionGoodAdd(@Body body: MultipartBody): ApiResponse<String>

    //机构批量编辑商品
    @POST("user/Goods/shop_goodsBatchEdit")
    suspend fun institutionGoodBatchEdit(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //机构删除商品
    @POST("user/Goods/shop_goodsDelete")
    suspend fun institutionGoodDelete(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //机构商品列表
    @POST("user/Goods/shop_goodsList")
    suspend fun institutionGoodList(@Body body: MultipartBody): ApiResponse<List<GoodBean>>

    //机构编辑商品
    @POST("user/Goods/shop_goodsEdit")
    suspend fun institutionGoodPrice(@Body body: MultipartBody): ApiResponse<String>

    //机构商品上下架
    @POST("user/Goods/shop_goodsRelease")
    suspend fun institutionGoodState(@Body body: MultipartBody): ApiResponse<EmptyBean>

    //机构订单发货
    @POST("user/Goods/shop_fahuo")
    suspend fun institutionOrderSend(@Body body: MultipartBody): ApiResponse<String>

    //机构添加项目
    @POST("user/Goods/product_goodsAdd")
    suspend fun institutionProjectAdd(@Body body: MultipartBody): ApiResponse<String>

    //医美机构列表
    @FormUrlEncoded
    @POST("beautyapi/hospital/list")
    suspend fun beautyApiHospitalList(@Field("page") page: Int): ApiResponse<List<InstitutionItem>>

    //医美机构详情
    @FormUrlEncoded
    @POST("beautyapi/hospital/detail")
    suspend fun beautyApiHospitalDetail(@Field("hospital_id") hospitalId: String): ApiResponse<InstitutionDetail>

    //医美评价列表
    @FormUrlEncoded
    @POST("beautyapi/hospital/comment")
    suspend fun beautyApiCommentList(@Field("page") page: String, @Field("type") type: String, @Field("id") id: String): ApiResponse<MBComment>

    //医美医生列表
    @FormUrlEncoded
    @POST("beautyapi/doctor/list")
    suspend fun beautyApiDoctorList(@Field("hospital_id") hospitalId: String): ApiResponse<List<BeauticianDoctor>>

    //医美医生详情
    @FormUrlEncoded
    @POST("beautyapi/doctor/detail")
    suspend fun beautyApiDoctorDetail(@Field("doctor_id") doctor_id: String): ApiResponse<BeauticianDetail>

    //医美医生项目
    @FormUrlEncoded
    @POST("beautyapi/doctor/items")
    suspend fun beautyApiDoctorItemList(@Field("page") page: Int, @Field("doctor_id") doctorId: String): ApiResponse<List<ServiceItem>>

    //医美项目列表
    @FormUrlEncoded
    @POST("beautyapi/item/list")
    suspend fun beautyApiItemList(@Field("page") page: Int, @Field("hospital_id") hospitalId: String): ApiResponse<List<ServiceItem>>

    //医美项目详情
    @FormUrlEncoded
    @POST("beautyapi/item/detail")
    suspend fun beautyApiItemDetail(@Field("item_id") item_id: String): ApiResponse<ServiceDetail>

    //医美案例列表
    @FormUrlEncoded
    @POST("beautyapi/item/hospitalCaseList")
    suspend fun beautyApiItemHospitalCaseList(@Field("page") page: Int, @Field("type") type: String, @Field("id") id: String): ApiResponse<CaseStudyList>

    //医美案例详情
    @FormUrlEncoded
    @POST("beautyapi/item/caseDetail")
    suspend fun beautyApiItemHospitalCaseDetail(@Field("case_id") caseId: String): ApiResponse<CaseStudyDetail>

    //医美下单
    @FormUrlEncoded
    @POST("beautyapi/mrs/sureOrder")
    suspend fun beautyApiSureOrder(
        @Field("id") id: String,
        @Field("phone") phone: String,
        @Field("pay_amount") payAmount: String,
        @Field("m_id") mId: String,
        @Field("type") type: String
    ): ApiResponse<CommitOrder>

    //医美继续支付
    @FormUrlEncoded
    @POST("beautyapi/mrs/continuePay")
    suspend fun beautyApiContinuePay(@Field("id") id: String, @Field("order_num") order_num: String): ApiResponse<ContinuePay>

    //医美订单列表
    @FormUrlEncoded
    @POST("beautyapi/mrs/orderlist")
    suspend fun beautyApiOrderList(@Field("page") page: Int, @Field("state") state: String): ApiResponse<List<BeautyOrderItem>>

    //医美订单详情
    @FormUrlEncoded
    @POST("beautyapi/mrs/detail")
    suspend fun beautyApiOrderDetail(@Field("id") id: String): ApiResponse<BeautyOrderDetail>

    //医美取消订单
    @FormUrlEncoded
    @POST("beautyapi/mrs/cancelOrder")
    suspend fun beautyApiCancelOrder(@Field("id") id: String): ApiResponse<Any>

    //医美删除订单
    @FormUrlEncoded
    @POST("beautyapi/mrs/delOrder")
    suspend fun beautyApiDeleteOrder(@Field("id") id: String): ApiResponse<Any>

    //医美申请退款
    @POST("beautyapi/mrs/applyRefund")
    suspend fun beautyApiApplyRefund(@Body body: MultipartBody): ApiResponse<Any>

    //医美评价
    @POST("beautyapi/mrs/comment")
    suspend fun beautyApiComment(@Body body: MultipartBody): ApiResponse<Any>

}
