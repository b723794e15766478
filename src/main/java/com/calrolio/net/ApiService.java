/*
 * Declares the app's HTTP endpoints for Retrofit: each method maps to one request. Most take a
 * JSON RequestBody built by RequestParams.toRequestBody and return the raw response text as a
 * String, which ResponseHelper can parse. Flowable and Observable methods send their request only
 * when subscribed, while Call methods run through execute or enqueue. Endpoints written as
 * absolute URLs ignore the base URL of the Retrofit instance; the few relative paths are resolved
 * against it.
 */
package com.calrolio.net;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.Map;

/**
 * Retrofit creates the implementation of this interface through a dynamic proxy, so every request
 * detail lives in the annotations and parameter types below.
 */
public interface ApiService {
    /**
     * Interface fields are implicitly public static final; as compile-time constants they are
     * inlined into the classes that read them, so changing one means recompiling those callers
     * too.
     */
    String PREFIX = "";
    String BASE_URL = "";
    String HOST = "";
    String IMAGE_URL = "";
    String SHARE_URL = "";
    String DOWNLOAD_URL = "";
    String H5_URL = "";
    String WEB_URL = "";

    /**
     * An absolute URL in the annotation replaces the scheme, host and path of the base URL, so
     * this request goes to that host however the Retrofit instance was configured.
     */
    @POST("http://www.loanapp.example/member/Release/releaseFinancing")
    Flowable<String> releaseFinancing(@Body RequestBody body);

    @POST("")
    Flowable<String> weixinLogin(@Body RequestBody body);

    /**
     * 获取推荐信息列表
     */
    @POST("http://www.loanapp.example/member/Home/recommend_list")
    Flowable<String> getRecommendList(@Body RequestBody body);

    @POST("http://www.loanapp.example/member/login/reg")
    Flowable<String> reg(@Body RequestBody body);

    @POST("")
    Flowable<String> setLoan(@Body RequestBody body);

    @POST("")
    Flowable<String> money_for_goods(@Body RequestBody body);

    @POST("")
    Flowable<String> typeListUpdate(@Body RequestBody body);

    /**
     * 获取个人信息
     */
    @POST("http://www.loanapp.example/member/loan/personalInfo")
    Flowable<String> getPersonalInfo(@Body RequestBody body);

    /**
     * 保存个人信息
     */
    @POST("http://www.loanapp.example/member/loan/savePersonal")
    Flowable<String> savePersonalInfo(@Body RequestBody body);

    /**
     * 获取企业信息
     */
    @POST("http://www.loanapp.example/member/loan/enterpriseInfo")
    Flowable<String> getEnterpriseInfo(@Body RequestBody body);

    /**
     * 保存企业信息
     */
    @POST("http://www.loanapp.example/member/loan/saveEnterprise")
    Flowable<String> saveEnterpriseInfo(@Body RequestBody body);

    /**
     * With Retrofit's RxJava adapter this Flowable emits one item, the whole response text, and
     * then completes; a non-2xx status arrives as an HttpException error instead of a String.
     */
    @POST("")
    Flowable<String> relationshipInfo(@Body RequestBody body);

    @POST("")
    Flowable<String> saveRelationship(@Body RequestBody body);

    @POST("")
    Flowable<String> employeeInfo(@Body RequestBody body);

    @POST("")
    Flowable<String> marketInfo(@Body RequestBody body);

    @POST("")
    Flowable<String> saveMarket(@Body RequestBody body);

    @POST("")
    Flowable<String> getIndustryList(@Body RequestBody body);

    /**
     * 获取设备信息
     */
    @POST("http://www.loanapp.example/member/loan/equipmentInfo")
    Flowable<String> getEquipmentInfo(@Body RequestBody body);

    /**
     * 保存设备信息
     */
    @POST("http://www.loanapp.example/member/loan/saveEquipment")
    Flowable<String> saveEquipmentInfo(@Body RequestBody body);

    @POST("")
    Flowable<String> getEquipmentMain(@Body RequestBody body);

    @POST("")
    Flowable<String> saveEquipmentMain(@Body RequestBody body);

    /**
     * 获取其他资产信息
     */
    @POST("http://www.loanapp.example/member/loan/otherAssetsInfo")
    Flowable<String> getOtherAssetsInfo(@Body RequestBody body);

    /**
     * 保存其他资产信息
     */
    @POST("http://www.loanapp.example/member/loan/saveOtherAssets")
    Flowable<String> saveOtherAssetsInfo(@Body RequestBody body);

    /**
     * 获取担保人信息
     */
    @POST("http://www.loanapp.example/member/loan/guaranteeInfo")
    Flowable<String> getGuaranteeInfo(@Body RequestBody body);

    /**
     * 保存担保人信息
     */
    @POST("http://www.loanapp.example/member/loan/saveGuarantee")
    Flowable<String> saveGuaranteeInfo(@Body RequestBody body);

    /**
     * The fixed type=1 query is part of the annotation URL, so every call sends it alongside the
     * JSON body.
     */
    @POST("http://www.loanapp.example/member/commonApi/getAreaList?type=1")
    Flowable<String> getAreaList(@Body RequestBody body);

    /**
     * The part name puts a filename into the Content-Disposition header, so the server sees image
     * as a file upload named head_icon.jpg; the token part gets a Content-Transfer-Encoding of
     * 8bit.
     */
    @Multipart
    @POST("http://www.loanapp.example/member/index/PictureUpload")
    Flowable<String> uploadPicture(@Part("image\"; filename=\"head_icon.jpg") RequestBody requestBody, @Part(value = "token", encoding = "8bit") RequestBody type);

    /**
     * Overload for several files: each map key becomes the part name in the same
     * Content-Disposition form, so a key can carry its own filename the same way; a null key or
     * value makes Retrofit throw.
     */
    @Multipart
    @POST("http://www.loanapp.example/member/index/PictureUpload")
    Flowable<String> uploadPicture(@PartMap Map<String, RequestBody> parts, @Part(value = "token", encoding = "8bit") RequestBody type);

    /**
     * The id becomes ?id=<value>; a null id is left out of the URL rather than sent as text.
     */
    @GET("http://www.loanapp.example/member/Home/product_detail")
    Flowable<String> getProductDetail(@Query("id") String id);

    /**
     * Each MultipartBody.Part already holds its own name and headers, so this variant only adds
     * the token part next to them.
     */
    @Multipart
    @POST("http://www.loanapp.example/member/index/PictureUpload")
    Flowable<String> uploadPictures(@Part MultipartBody.Part[] parts, @Part(value = "token", encoding = "8bit") RequestBody type);

    /**
     * A relative path, so it resolves against the Retrofit base URL; the int id is sent as the
     * form field id=<value> in an application/x-www-form-urlencoded body.
     */
    @FormUrlEncoded
    @POST("appbank/home/index")
    Observable<String> getHomeIndex(@Field("id") int id);

    /**
     * Takes no parameters; for a POST without a body Retrofit sends an empty request body.
     */
    @POST("http://www.loanapp.example/member/CommonApi/GetLoanConfig")
    Flowable<String> getLoanConfig();

    @GET("")
    Flowable<String> queryStrings(@QueryMap Map<String, String> params);

    @POST("")
    Flowable<String> queryStrings(@Body RequestBody body);

    /**
     * Object values are turned into query text with toString; a null key or value makes Retrofit
     * throw IllegalArgumentException when the request is built.
     */
    @GET("")
    Flowable<String> queryObjects(@QueryMap Map<String, Object> params);

    /**
     * ResponseBody hands over the raw response bytes without a converter; the subscriber has to
     * read or close it, because OkHttp holds the connection until the body is consumed.
     */
    @GET("http://www.loanapp.example/member/login/captcha")
    Flowable<ResponseBody> getCaptcha();

    @GET
    Call<String> fetchUrl(@Url String url);

    @POST("http://www.loanapp.example/member/home/applyCreditCard")
    Flowable<String> applyCreditCard(@Body RequestBody body);

    /**
     * Values of any type are converted with toString, so an Integer 2 is sent as the text 2.
     */
    @GET("http://www.loanapp.example/member/home/creditCardList")
    Flowable<String> getCreditCardList(@QueryMap Map<String, Object> params);

    /**
     * Same path as getHomeIndex(int), but a GET with no parameters returned as a Call; the
     * overload is chosen by argument count.
     */
    @GET("appbank/home/index")
    Call<String> getHomeIndex();

    /**
     * Sends the token as the single form field token; it does not go through RequestParams, so
     * nothing is added or encoded.
     */
    @FormUrlEncoded
    @POST("http://www.loanapp.example/member/login/refreshToken")
    Call<String> postWithToken(@Field("token") String token);

    /**
     * Flowable form of the parameterless GET on the same relative path.
     */
    @GET("appbank/home/index")
    Flowable<String> getHomeIndex2();

    @POST("http://www.loanapp.example/member/login/sendPhoneCode")
    Flowable<String> sendPhoneCode(@Body RequestBody body);

    @GET("")
    Flowable<String> queryStringsAlt(@QueryMap Map<String, String> params);

    @POST("")
    Flowable<String> submitRequest22(@Body RequestBody body);


    /**
     * Object-valued query map with the same toString conversion and null rules as queryObjects.
     */
    @GET("http://www.loanapp.example/member/commonapi/getBankList")
    Flowable<String> getBankList(@QueryMap Map<String, Object> params);

    @POST("")
    Flowable<String> submitRequest23(@Body RequestBody body);

    @GET("http://www.loanapp.example//member/Capital/withdrawalsLog")
    Flowable<String> getWithdrawalsLog(@QueryMap Map<String, String> params);

    @POST("")
    Flowable<String> submitRequest24(@Body RequestBody body);

    @GET("")
    Flowable<String> queryObjectsAlt(@QueryMap Map<String, Object> params);

    /**
     * 获取借款(流转)信息列表
     */
    @POST("http://www.loanapp.example/member/Myloan/pendingOrdersList")
    Flowable<String> getPendingOrdersList(@Body RequestBody body);

    @GET("")
    Flowable<String> queryObjectsOther(@QueryMap Map<String, Object> params);

    /**
     * Form-encoded post built from the map: each entry becomes one field, and a null key or value
     * makes Retrofit throw while building the request.
     */
    @FormUrlEncoded
    @POST("appbank/Home/InvestRanking")
    Call<String> getInvestRanking(@FieldMap Map<String, String> params);

    /**
     * 取消所有未交易需求
     */
    @POST("http://www.loanapp.example/member/Myloan/cancalAllNotBuyLoan")
    Flowable<String> cancelAllNotBuyLoan(@Body RequestBody body);

    /**
     * 取消借款单
     */
    @POST("http://www.loanapp.example/member/Myloan/cancelLoan")
    Flowable<String> cancelLoan(@Body RequestBody body);

    /**
     * 完成借款交易
     */
    @POST("http://www.loanapp.example/member/Myloan/completeLoan")
    Flowable<String> completeLoan(@Body RequestBody body);

    /**
     * 交易评价
     */
    @POST("http://www.loanapp.example/member/Myloan/demmandbookAppraise")
    Flowable<String> appraiseDemandBook(@Body RequestBody body);

    /**
     * Returns the raw JSON; ResponseHelper.getData can extract its respData object, or an empty
     * object if none is present.
     */
    @POST("http://www.loanapp.example/member/index/getUserInfo")
    Flowable<String> getUserInfo(@Body RequestBody body);

    @POST("")
    Flowable<String> submitRequest13(@Body RequestBody body);

    @POST("")
    Flowable<String> submitRequest14(@Body RequestBody body);

    /**
     * 升级VIP
     */
    @POST("http://www.loanapp.example/member/Consumption/upgradeVip")
    Flowable<String> upgradeVip(@Body RequestBody body);

    @POST("http://www.loanapp.example/member/capital/bindingBankCard")
    Flowable<String> bindBankCard(@Body RequestBody body);

    @POST("")
    Flowable<String> submitRequest15(@Body RequestBody body);

    /**
     * 提现
     */
    @POST("http://www.loanapp.example/member/capital/withdrawalsApply")
    Flowable<String> applyWithdrawal(@Body RequestBody body);

    @POST("")
    Flowable<String> submitRequest16(@Body RequestBody body);

    @POST("http://www.loanapp.example/member/index/settingsInfo")
    Flowable<String> getSettingsInfo(@Body RequestBody body);

    @POST("http://www.loanapp.example/member/index/settingsSave")
    Flowable<String> saveSettings(@Body RequestBody body);

    @POST("")
    Flowable<String> submitRequest17(@Body RequestBody body);

    @POST("")
    Flowable<String> submitRequest18(@Body RequestBody body);

    @POST("")
    Flowable<String> submitRequest19(@Body RequestBody body);

    /**
     * From here to the end of the interface, each method returns Flowable<String> and takes either
     * a JSON RequestBody or a query map, so the body and query-map rules above apply unchanged.
     */
    @POST("")
    Flowable<String> submitRequest20(@Body RequestBody body);

    /**
     * 登录
     */
    @POST("http://www.loanapp.example/member/login/login")
    Flowable<String> login(@Body RequestBody body);

    /**
     * 找回密码
     */
    @POST("http://www.loanapp.example/member/login/resetPassword")
    Flowable<String> resetPassword(@Body RequestBody body);

    /**
     * 退出登录
     */
    @POST("http://www.loanapp.example/member/login/logout")
    Flowable<String> logout(@Body RequestBody body);

    /**
     * 修改密码
     */
    @POST("http://www.loanapp.example/member/index/changePassword")
    Flowable<String> changePassword(@Body RequestBody body);

    /**
     * 意见反馈
     */
    @POST("http://www.loanapp.example/member/index/feedback")
    Flowable<String> submitFeedback(@Body RequestBody body);

    /**
     * 获取银行卡信息
     */
    @POST("http://www.loanapp.example/member/capital/bankCardInfo")
    Flowable<String> getBankCardInfo(@Body RequestBody body);

    /**
     * 我的借款列表(按状态)
     */
    @GET("http://www.loanapp.example/member/Myloan/myLoanList")
    Flowable<String> getMyLoanList(@QueryMap Map<String, String> params);

    /**
     * 首页数据
     */
    @GET("http://www.loanapp.example/member/Home/index")
    Flowable<String> getHomeData(@QueryMap Map<String, Object> params);

    /**
     * 现金贷列表
     */
    @GET("http://www.loanapp.example/member/Home/cashLoanList")
    Flowable<String> getCashLoanList(@QueryMap Map<String, String> params);

    /**
     * 申请现金贷
     */
    @POST("http://www.loanapp.example/member/Home/applyCashLoan")
    Flowable<String> reportCashLoanClick(@Body RequestBody body);

    /**
     * 贷款机构列表
     */
    @GET("http://www.loanapp.example/member/Home/product_list")
    Flowable<String> getLoanCompanyList(@QueryMap Map<String, Object> params);

    /**
     * 信贷经理列表
     */
    @GET("http://www.loanapp.example/member/Home/manager_list")
    Flowable<String> getLoanManagerList(@QueryMap Map<String, Object> params);

    /**
     * 信贷经理详情
     */
    @POST("http://www.loanapp.example/member/Home/manager_detail")
    Flowable<String> getLoanManagerDetail(@Body RequestBody body);

    /**
     * 投递借款需求书
     */
    @POST("http://www.loanapp.example/member/Release/deliverFinancing")
    Flowable<String> deliverRequirementBook(@Body RequestBody body);

    /**
     * 获取我的借款需求书
     */
    @POST("http://www.loanapp.example/member/loan/demandBook")
    Flowable<String> loadRequirementBook(@Body RequestBody body);

    /**
     * 预览借款需求书
     */
    @POST("http://www.loanapp.example/member/loan/previewInfo")
    Flowable<String> getPreviewInfo(@Body RequestBody body);

    /**
     * 获取基本信息
     */
    @POST("http://www.loanapp.example/member/loan/basicInfo")
    Flowable<String> getBasicInfo(@Body RequestBody body);

    /**
     * 保存基本信息
     */
    @POST("http://www.loanapp.example/member/loan/saveBasic")
    Flowable<String> saveBasicInfo(@Body RequestBody body);

    /**
     * 获取需求信息
     */
    @POST("http://www.loanapp.example/member/loan/demandInfo")
    Flowable<String> getNeedInfo(@Body RequestBody body);

    /**
     * 保存需求信息
     */
    @POST("http://www.loanapp.example/member/loan/saveDemand")
    Flowable<String> saveNeedInfo(@Body RequestBody body);

    /**
     * 获取信用信息
     */
    @POST("http://www.loanapp.example/member/loan/creditInfo")
    Flowable<String> getCreditInfo(@Body RequestBody body);

    /**
     * 保存信用信息
     */
    @POST("http://www.loanapp.example/member/loan/saveCredit")
    Flowable<String> saveCreditInfo(@Body RequestBody body);

    /**
     * 获取房产信息
     */
    @POST("http://www.loanapp.example/member/loan/houseInfo")
    Flowable<String> queryHouseInfo(@Body RequestBody body);

    /**
     * 保存房产信息
     */
    @POST("http://www.loanapp.example/member/loan/saveHouse")
    Flowable<String> saveHouseInfo(@Body RequestBody body);

    /**
     * 获取车辆信息
     */
    @POST("http://www.loanapp.example/member/loan/carInfo")
    Flowable<String> getCarInfo(@Body RequestBody body);

    /**
     * 保存车辆信息
     */
    @POST("http://www.loanapp.example/member/loan/saveCar")
    Flowable<String> saveCarInfo(@Body RequestBody body);

    /**
     * 获取保单信息
     */
    @POST("http://www.loanapp.example/member/loan/policyInfo")
    Flowable<String> getPolicyInfo(@Body RequestBody body);

    /**
     * 保存保单信息
     */
    @POST("http://www.loanapp.example/member/loan/savePolicy")
    Flowable<String> savePolicyInfo(@Body RequestBody body);
}
