/*
 * Holds the signed-in user's profile (phone, shared id, balance, bank-card flag and tail, avatar
 * URL) as a mutable object kept in MyApplication.currentUser, plus static helpers that persist
 * login details and tear down the session. refreshUserData posts to getUserInfo and, on success,
 * creates currentUser if it is absent and fills it from the response data; logout posts to logout
 * and, on success, runs clearSession. Both network methods return without sending anything or
 * calling a callback unless UserSession finds a stored token. Persistent values live in shared
 * preferences under the three public keys.
 */
package com.calrolio.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.calrolio.MyApplication;
import com.calrolio.net.RequestParams;
import com.calrolio.net.ResponseHelper;
import com.calrolio.util.ImageLoader;
import com.calrino.rx.BaseSubscriber;
import com.calrino.rx.RxManager;
import com.calrino.rx.RxSchedulers;
import com.calrino.util.SharedPreferencesUtils;

import okhttp3.RequestBody;
import okio.ByteString;

import org.json.JSONObject;

public class AppUpdater {
    /**
     * Preference keys; UserSession.getUserId reads the uid through UID_KEY, so renaming a key
     * changes what both classes read.
     */
    public static final String PHONE_KEY = "user_phone",
            UID_KEY = "user_uid",
            PASSWORD_KEY = "user_password";
    /**
     * refreshUserData fills these fields from the user-info response; before a successful refresh
     * they hold Java defaults (null, 0.0, false).
     */
    private String mobile;// 用户手机登录号
    private String commonId;// 用户共享Id
    private double money;// 总资产
    private boolean hasBank;// 用户是否有绑定银行卡
    private String headPortrait;//头像
    private String bankNum;//银行卡尾号


    /**
     * refreshUserData calls onSuccess after currentUser has been updated, or onFailure with the
     * server message or error text.
     */
    public interface BalanceCallback {
        void onSuccess();

        void onFailure(String error);
    }

    /**
     * onSuccess receives the response's data object and runs only after the local session has been
     * cleared.
     */
    public interface LogoutCallback {
        void onSuccess(JSONObject jsonObject);

        void onFailure(String error);
    }

    /**
     * The dialog d is handed to both the scheduler transformer and the subscriber. activity and
     * cls are used only after a successful response, when they are passed to clearSession.
     */
    public static void logout(final Activity activity, final String cls, final LogoutCallback logoutCallback, Dialog d) {
        if (UserSession.isLoggedIn()) {
            RequestBody body = new RequestParams().toRequestBody();
            // The subscription is registered in RxManager under the key "logout".
            RxManager.add("logout", MyApplication.getApi().logout(body).compose(RxSchedulers.io_main(MyApplication.getInstance(), d)).subscribeWith(new BaseSubscriber(MyApplication.getInstance(), d) {
                @Override
                protected void onHandleSuccess(Object o) {
                    handleLogoutResponse((String) o);
                }

                protected void handleLogoutResponse(String response) {
                    Logger.d("退出登录 onHandleSuccess：" + response);
                    // A failed response goes through onHandleError, so the base error handling and
                    // the caller's onFailure both run.
                    if (!ResponseHelper.isSuccess(response)) {
                        onHandleError(ResponseHelper.getMessage(response));
                    } else {
                        JSONObject jsonObject = ResponseHelper.getData(response);
                        // isClearPhone is true here, so the saved phone is removed along with the
                        // password and token before the callback sees the result.
                        clearSession(activity, cls, true);
                        if (logoutCallback != null) {
                            logoutCallback.onSuccess(jsonObject);
                        }
                    }
                }

                @Override
                protected void onHandleError(String message) {
                    // Base handling runs first, then the optional callback gets the same message.
                    super.onHandleError(message);
                    if (logoutCallback != null) {
                        logoutCallback.onFailure(message);
                    }
                }
            }));
        }
    }

    public void setMoney(double v) {
        money = v;
    }

    public void setHasBank(boolean v) {
        hasBank = v;
    }

    /**
     * Returns the money field, which can be NaN after a refresh, because optDouble yields NaN when
     * "money" is missing or not numeric.
     */
    public double getBalance() {
        return money;
    }

    public boolean isHasBank() {
        return hasBank;
    }

    public String getBankNum() {
        return bankNum;
    }

    public void setBankNum(String bankNum) {
        this.bankNum = bankNum;
    }

    /**
     * 保存登陆帐号
     */
    public static void saveAccount(String phone, String password) {
        savePhone(phone);
        savePassword(password);
    }

    public static void savePhone(String phone) {
        SharedPreferencesUtils.setString(MyApplication.getInstance(), PHONE_KEY, phone);
    }

    /**
     * 保存用户登录后生成的用户唯一id
     *
     * @param uid 用户唯一id
     */
    public static void saveUid(String uid) {
        // A null or empty uid is only logged, so any uid stored earlier stays in place.
        if (TextUtils.isEmpty(uid)) {
            Logger.d("saveUserUid error:uid不能为空");
        } else {
            SharedPreferencesUtils.setString(MyApplication.getInstance(), UID_KEY, uid);
        }
    }

    /**
     * 读取保存的手机号
     *
     * @return 如果为保存手机号则返回空
     */
    public static String getSavedPhone() {
        // Returns "" when no phone has been saved.
        return SharedPreferencesUtils.getString(MyApplication.getInstance(), PHONE_KEY, "");
    }

    /**
     * 读取保存的密码的 SHA-256
     */
    public static String getSavedPassword() {
        // Returns the stored hex digest, or "" when nothing is stored.
        return SharedPreferencesUtils.getString(MyApplication.getInstance(), PASSWORD_KEY, "");
    }

    /** Keeps only the password's SHA-256, never the password itself. */
    public static void savePassword(String passwordToken) {
        // okio's hex() gives 64 lowercase hex characters for the 32-byte digest.
        SharedPreferencesUtils.setString(MyApplication.getInstance(), PASSWORD_KEY, ByteString.encodeUtf8(passwordToken).sha256().hex());
    }

    public static void clearSavedPassword() {
        SharedPreferencesUtils.remove(MyApplication.getInstance(), PASSWORD_KEY);
    }

    public static void clearSavedPhone() {
        SharedPreferencesUtils.remove(MyApplication.getInstance(), PHONE_KEY);
    }

    /**
     * 清除所有存储信息
     */
    public static void clearSession(Activity activity, String cls, boolean isClearPhone) {
        clearSavedPassword();
        if (isClearPhone) {
            clearSavedPhone();
        }
        UserSession.clearToken();
        SharedPreferencesUtils.remove(activity, "home_show_ad");
        MyApplication.putExtra("signature", "");
        MyApplication.takeExtra("headBitmap", true);
        // With currentUser null, the next successful refreshUserData builds a fresh AppUpdater
        // rather than updating the old one.
        MyApplication.currentUser = null;
        MyApplication app = MyApplication.getInstance();
        // The Glide cache is cleared through the activity when one is given, otherwise through the
        // application context.
        if (activity != null) {
            ImageLoader.clearGlideCache(activity);
        } else {
            ImageLoader.clearGlideCache(app);
        }
        // A null or empty cls skips finishing other activities; otherwise every activity except
        // the one named by cls is finished.
        if (!TextUtils.isEmpty(cls)) {
            app.finishActivitiesExcept(cls);
        }
    }

    /**
     * 清除存储信息(保留手机号)
     */
    public static void clearSessionWithMessage(Activity activity, String cls) {
        clearSession(activity, cls, false);
    }

    public String getHeadUrl() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    /**
     * Returns the login phone number stored by setMobile.
     */
    public String getName() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Returns the value stored by setCommonId.
     */
    public String getNeedId() {
        return commonId;
    }

    public void setCommonId(String commonId) {
        this.commonId = commonId;
    }

    /**
     * 刷新用户数据
     */
    public static void refreshUserData(final BalanceCallback callback, Dialog d) {
        if (UserSession.isLoggedIn()) {
            RequestBody body = new RequestParams().toRequestBody();
            RxManager.add("updateUserData", MyApplication.getApi().getUserInfo(body).compose(RxSchedulers.io_main(MyApplication.getInstance(), d)).subscribeWith(new BaseSubscriber(MyApplication.getInstance(), d) {
                @Override
                protected void onHandleSuccess(Object o) {
                    handleRefreshResponse((String) o);
                }

                protected void handleRefreshResponse(String response) {
                    Logger.d("刷新用户信息 onHandleSuccess：" + response);
                    if (!ResponseHelper.isSuccess(response)) {
                        String code = ResponseHelper.getCode(response);
                        // When the failure code is "53" or "54", the stored token is removed, so
                        // isLoggedIn turns false and later refresh and logout calls send nothing.
                        if ("53".equals(code) || "54".equals(code)) {
                            UserSession.clearToken();
                        }
                        onHandleError(ResponseHelper.getMessage(response));
                    } else {
                        JSONObject jsonObject = ResponseHelper.getData(response);
                        // Created lazily, so the first successful refresh after clearSession sets
                        // up the user object.
                        if (MyApplication.currentUser == null) {
                            MyApplication.currentUser = new AppUpdater();
                        }
                        // The phone is overwritten on every refresh, and set to "" when the key is
                        // absent.
                        MyApplication.currentUser.setMobile(jsonObject.optString("mobile", ""));
                        String value = jsonObject.optString("common_id", "");
                        // org.json's optString turns a JSON null into the string "null", so
                        // {"common_id": null} is skipped and the earlier id is kept.
                        if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
                            MyApplication.currentUser.setCommonId(value);
                        }
                        String headPic = jsonObject.optString("head_portrait");
                        if (!TextUtils.isEmpty(headPic) && !"null".equals(headPic)) {
                            // A relative path from the server is prefixed with a fixed site root
                            // to give the absolute avatar URL; an empty or "null" value leaves the
                            // old URL in place.
                            headPic = "http://www.sample-lender.example/" + headPic;
                            MyApplication.currentUser.setHeadPortrait(headPic);
                        }
                        try {
                            // The opt* getters do not throw on missing keys: a missing "banks"
                            // gives 0, so hasBank is false, while "banks": 2 gives true.
                            MyApplication.currentUser.setMoney(jsonObject.optDouble("money"));
                            MyApplication.currentUser.setBankNum(jsonObject.optString("bank_num"));
                            MyApplication.currentUser.setHasBank(jsonObject.optInt("banks") != 0);
                        } catch (Exception e) {
                            Logger.d("updateUserData 格式转换异常:" + e.getMessage());
                        }
                        // Runs only after every field has been written, so the callback reads the
                        // updated currentUser.
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                }

                @Override
                protected void onHandleError(String message) {
                    super.onHandleError(message);
                    if (callback != null) {
                        callback.onFailure(message);
                    }
                }
            }));
        }
    }

    /**
     * Ignores this instance; it refreshes MyApplication.currentUser with no callback and no
     * dialog.
     */
    public void reloadUserData() {
        refreshUserData(null, null);
    }

}
