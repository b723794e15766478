/*
 * Static facade over LocalTokenStore, which keeps the auth token in shared preferences under
 * "authorization_token". A new store is created on each call, which works because the store holds
 * no fields. A user counts as logged in when a non-empty token is stored.
 */
package com.calrolio.ui.user;

import android.content.Context;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.calrolio.MyApplication;
import com.calrino.rx.TokenManager;
import com.calrino.util.SharedPreferencesUtils;

import org.json.JSONObject;

/**
 * 用户会话
 */
public class UserSession {

    /**
     * Hands out a TokenManager for code that needs one.
     */
    public static LocalTokenStore getTokenStore() {
        return new LocalTokenStore();
    }

    public static boolean isLoggedIn() {
        return new LocalTokenStore().isExist(MyApplication.getInstance());
    }

    public static String refreshToken(String token) {
        return new LocalTokenStore().refreshToken(token);
    }

    public static String getToken() {
        return new LocalTokenStore().getToken(MyApplication.getInstance());
    }

    public static void clearToken() {
        new LocalTokenStore().clearToken();
    }

    public static void saveToken(String token) {
        new LocalTokenStore().saveToken(token);
    }

    public static String getUserId() {
        // Reads the uid saved by AppUpdater.saveUid, or "" if none is stored.
        return SharedPreferencesUtils.getString(MyApplication.getInstance(), AppUpdater.UID_KEY, "");
    }

    public static String getSessionJson() {
        // JSONObject.quote escapes the token; with no token stored the result is {"token":""}.
        return "{\"token\":" + JSONObject.quote(getToken()) + "}";
    }

    public static class LocalTokenStore extends TokenManager {

        LocalTokenStore() {
        }

        @Override
        public boolean isExist(Context context) {
            return !TextUtils.isEmpty(getToken(context));
        }

        @Override
        public String refreshToken(String token) {
            String ts = "";
            try {
                // execute() completes the request before returning; any failure or missing field
                // gives "", and the new token is not saved here.
                String json = MyApplication.getApi().postWithToken(token).execute().body();
                ts = new JSONObject(json).optString("token", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ts;
        }

        @Override
        public String getToken(Context context) {
            return SharedPreferencesUtils.getString(context, "authorization_token", "");
        }

        public void clearToken() {
            SharedPreferencesUtils.remove(MyApplication.getInstance(), "authorization_token");
        }

        public void saveToken(String token) {
            // An empty or null token is only logged, so the stored token is kept.
            if (TextUtils.isEmpty(token)) {
                Logger.d("saveToken error:token不能为空");
            } else {
                SharedPreferencesUtils.setString(MyApplication.getInstance(), "authorization_token", token);
            }
        }

    }

}
