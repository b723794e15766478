/*
 * Collects request parameters in a map prefilled with the session token and turns them into the
 * JSON body that ApiService posts, optionally wrapped as an encoded data field.
 */
package com.calrolio.net;

import android.text.TextUtils;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.calrolio.ui.user.UserSession;
import com.calrolio.util.helper.LogHelper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {
    private Map<String, Object> params = new HashMap<>();
    /**
     * Static, so switching it changes the body format of every instance at once.
     */
    public static boolean encryptEnabled = true;

    public RequestParams() {
        String token = UserSession.getToken();
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }

    }

    /**
     * Entries are copied after the token is set, so a token key in the map overrides it; putAll
     * skips put's filtering, so null values and empty strings stay in the map.
     */
    public RequestParams(Map<String, Object> map) {
        this();
        addAll(map);
    }

    public RequestParams addAll(Map<String, Object> map) {
        this.params.putAll(map);
        return this;
    }

    public RequestParams put(String key, Object value) {
        // Drops null values and empty strings, so put("name", "") leaves the map unchanged, and
        // refuses a TextView with only a log entry.
        if ((null != value) && (!(value instanceof String) || !TextUtils.isEmpty((String) value))) {
            if (value instanceof TextView) {
                Logger.e("不能直接传入View对象");
            } else if (value instanceof JSONArray) {
                JSONArray arr = (JSONArray) value;
                // Reparsed into a Gson JsonElement so that Gson writes a real JSON array instead
                // of reflecting over the JSONArray object's fields.
                params.put(key, JsonParser.parseString(arr.toString()));
            } else {
                params.put(key, value);
            }
        }

        return this;
    }

    public Map<String, Object> getParams() {
        return this.params;
    }


    public String buildBody() {
        Gson gson = new Gson();
        String json = gson.toJson(params);
        Logger.d("json:" + json);
        if (TextUtils.isEmpty(json)) {
            json = "";
        }

        // when enabled, the JSON is encoded and sent wrapped as {"data": ...}
        if (encryptEnabled) {
            String encoded = LogHelper.encode(json);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("data", encoded);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            json = jsonObject.toString();
        }

        return json;
    }

    @Override
    public String toString() {
        // Each call rebuilds, logs and encodes the body again, so it costs as much as buildBody.
        return this.buildBody();
    }

    public RequestBody toRequestBody() {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), this.buildBody());
    }

    /**
     * Sends the given JSON as it is: no token is added and no encoding is applied.
     */
    public RequestBody toRequestBody(String json) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }
}
