package com.calrolio.net;

import b.a.k_2;
import b.a.y;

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

public interface ApiService {
    String PREFIX = "";
    String BASE_URL = "";
    String HOST = "";
    String IMAGE_URL = "";
    String SHARE_URL = "";
    String DOWNLOAD_URL = "";
    String H5_URL = "";
    String WEB_URL = "";

    @POST("http://www.loanapp.example/member/Release/releaseFinancing")
    k_2<String> releaseFinancing(@Body RequestBody body);

    @POST("")
    k_2<String> weixinLogin(@Body RequestBody body);

    /**
     * 获取推荐信息列表
     */
    @POST("http://www.loanapp.example/member/Home/recommend_list")
    k_2<String> getRecommendList(@Body RequestBody body);

    @POST("")
    k_2<String> reg(@Body RequestBody body);

    @POST("")
    k_2<String> setLoan(@Body RequestBody body);

    @POST("")
    k_2<String> money_for_goods(@Body RequestBody body);

    @POST("")
    k_2<String> typeListUpdate(@Body RequestBody body);

    /**
     * 获取个人信息
     */
    @POST("http://www.loanapp.example/member/loan/personalInfo")
    k_2<String> getPersonalInfo(@Body RequestBody body);

    /**
     * 保存个人信息
     */
    @POST("http://www.loanapp.example/member/loan/savePersonal")
    k_2<String> savePersonalInfo(@Body RequestBody body);

    /**
     * 获取企业信息
     */
    @POST("http://www.loanapp.example/member/loan/enterpriseInfo")
    k_2<String> getEnterpriseInfo(@Body RequestBody body);

    /**
     * 保存企业信息
     */
    @POST("http://www.loanapp.example/member/loan/saveEnterprise")
    k_2<String> saveEnterpriseInfo(@Body RequestBody body);

    @POST("")
    k_2<String> relationshipInfo(@Body RequestBody body);

    @POST("")
    k_2<String> saveRelationship(@Body RequestBody body);

    @POST("")
    k_2<String> employeeInfo(@Body RequestBody body);

    @POST("")
    k_2<String> marketInfo(@Body RequestBody body);

    @POST("")
    k_2<String> saveMarket(@Body RequestBody body);

    @POST("")
    k_2<String> getIndustryList(@Body RequestBody body);

    /**
     * 获取设备信息
     */
    @POST("http://www.loanapp.example/member/loan/equipmentInfo")
    k_2<String> getEquipmentInfo(@Body RequestBody body);

    /**
     * 保存设备信息
     */
    @POST("http://www.loanapp.example/member/loan/saveEquipment")
    k_2<String> saveEquipmentInfo(@Body RequestBody body);

    @POST("")
    k_2<String> getEquipmentMain(@Body RequestBody body);

    @POST("")
    k_2<String> saveEquipmentMain(@Body RequestBody body);

    /**
     * 获取其他资产信息
     */
    @POST("http://www.loanapp.example/member/loan/otherAssetsInfo")
    k_2<String> getOtherAssetsInfo(@Body RequestBody body);

    /**
     * 保存其他资产信息
     */
    @POST("http://www.loanapp.example/member/loan/saveOtherAssets")
    k_2<String> saveOtherAssetsInfo(@Body RequestBody body);

    /**
     * 获取担保人信息
     */
    @POST("http://www.loanapp.example/member/loan/guaranteeInfo")
    k_2<String> getGuaranteeInfo(@Body RequestBody body);

    /**
     * 保存担保人信息
     */
    @POST("http://www.loanapp.example/member/loan/saveGuarantee")
    k_2<String> saveGuaranteeInfo(@Body RequestBody body);

    @POST("http://www.loanapp.example/member/commonApi/getAreaList?type=1")
    k_2<String> getAreaList(@Body RequestBody body);

    @Multipart
    @POST("http://www.loanapp.example/member/index/PictureUpload")
    k_2<String> uploadPicture(@Part("image\"; filename=\"head_icon.jpg") RequestBody requestBody, @Part(value = "token", encoding = "8bit") RequestBody type);

    @Multipart
    @POST("http://www.loanapp.example/member/index/PictureUpload")
    k_2<String> uploadPicture(@PartMap Map<String, RequestBody> parts, @Part(value = "token", encoding = "8bit") RequestBody type);

    @GET("http://www.loanapp.example/member/Home/product_detail")
    k_2<String> getProductDetail(@Query("id") String id);

    @Multipart
    @POST("")
    k_2<String> uploadPictures(@Part MultipartBody.Part[] parts, @Part(value = "token", encoding = "8bit") RequestBody type);

    @FormUrlEncoded
    @POST("appbank/home/index")
    y<String> getHomeIndex(@Field("id") int id);

    @POST("http://www.loanapp.example/member/CommonApi/GetLoanConfig")
    k_2<String> getLoanConfig();

    @GET("")
    k_2<String> queryStrings(@QueryMap Map<String, String> params);

    @POST("")
    k_2<String> queryStrings(@Body RequestBody body);

    @GET("")
    k_2<String> queryObjects(@QueryMap Map<String, Object> params);

    @GET("")
    k_2<ResponseBody> fetchDefault();

    @GET
    Call<String> fetchUrl(@Url String url);

    @POST("http://www.loanapp.example/member/home/applyCreditCard")
    k_2<String> applyCreditCard(@Body RequestBody body);

    @GET("http://www.loanapp.example/member/home/creditCardList")
    k_2<String> getCreditCardList(@QueryMap Map<String, Object> params);

    @GET("appbank/home/index")
    Call<String> getHomeIndex();

    @POST("")
    Call<String> postWithToken(@Field("token") String token);

    @GET("appbank/home/index")
    k_2<String> getHomeIndex2();

    @POST("http://www.loanapp.example/member/login/sendPhoneCode")
    k_2<String> sendPhoneCode(@Body RequestBody body);

    @GET("")
    k_2<String> queryStringsAlt(@QueryMap Map<String, String> params);

    @POST("")
    k_2<String> submitRequest22(@Body RequestBody body);


    @GET("http://www.loanapp.example/member/commonapi/getBankList")
    k_2<String> getBankList(@QueryMap Map<String, Object> params);

    @POST("")
    k_2<String> submitRequest23(@Body RequestBody body);

    @GET("http://www.loanapp.example//member/Capital/withdrawalsLog")
    k_2<String> getWithdrawalsLog(@QueryMap Map<String, String> params);

    @POST("")
    k_2<String> submitRequest24(@Body RequestBody body);

    @GET("")
    k_2<String> queryObjectsAlt(@QueryMap Map<String, Object> params);

    /**
     * 获取借款(流转)信息列表
     */
    @POST("http://www.loanapp.example/member/Myloan/pendingOrdersList")
    k_2<String> getPendingOrdersList(@Body RequestBody body);

    @GET("")
    k_2<String> queryObjectsOther(@QueryMap Map<String, Object> params);

    @POST("appbank/Home/InvestRanking")
    Call<String> getInvestRanking(@FieldMap Map<String, String> params);

    /**
     * 取消所有未交易需求
     */
    @POST("http://www.loanapp.example/member/Myloan/cancalAllNotBuyLoan")
    k_2<String> cancelAllNotBuyLoan(@Body RequestBody body);

    /**
     * 取消借款单
     */
    @POST("http://www.loanapp.example/member/Myloan/cancelLoan")
    k_2<String> cancelLoan(@Body RequestBody body);

    /**
     * 完成借款交易
     */
    @POST("http://www.loanapp.example/member/Myloan/completeLoan")
    k_2<String> completeLoan(@Body RequestBody body);

    /**
     * 交易评价
     */
    @POST("http://www.loanapp.example/member/Myloan/demmandbookAppraise")
    k_2<String> appraiseDemandBook(@Body RequestBody body);

    @POST("http://www.loanapp.example/member/index/getUserInfo")
    k_2<String> getUserInfo(@Body RequestBody body);

    @POST("")
    k_2<String> submitRequest13(@Body RequestBody body);

    @POST("")
    k_2<String> submitRequest14(@Body RequestBody body);

    /**
     * 升级VIP
     */
    @POST("http://www.loanapp.example/member/Consumption/upgradeVip")
    k_2<String> upgradeVip(@Body RequestBody body);

    @POST("http://www.loanapp.example/member/capital/bindingBankCard")
    k_2<String> bindBankCard(@Body RequestBody body);

    @POST("")
    k_2<String> submitRequest15(@Body RequestBody body);

    /**
     * 提现
     */
    @POST("http://www.loanapp.example/member/capital/withdrawalsApply")
    k_2<String> applyWithdrawal(@Body RequestBody body);

    @POST("")
    k_2<String> submitRequest16(@Body RequestBody body);

    @POST("http://www.loanapp.example/member/index/settingsInfo")
    k_2<String> getSettingsInfo(@Body RequestBody body);

    @POST("http://www.loanapp.example/member/index/settingsSave")
    k_2<String> saveSettings(@Body RequestBody body);

    @POST("")
    k_2<String> submitRequest17(@Body RequestBody body);

    @POST("")
    k_2<String> submitRequest18(@Body RequestBody body);

    @POST("")
    k_2<String> submitRequest19(@Body RequestBody body);

    @POST("")
    k_2<String> submitRequest20(@Body RequestBody body);
}
