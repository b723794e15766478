/*
 * Interprets the server's JSON envelope, in which respCode, respMsg and respData carry the status
 * code, message and payload. handleResponse parses a reply and shows any failure itself: a toast
 * for empty or unparseable text, a login prompt for codes 20, 53 and 54, and a message dialog for
 * any other code that is not "00". The getters fall back to empty strings or empty objects on
 * missing fields or malformed JSON.
 */
package com.calrolio.net;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.calrolio.ui.user.AppUpdater;
import com.calrolio.ui.user.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

import widget.dialog.DialogHelper;

public class ResponseHelper {
    public static final String KEY_CODE = "respCode";
    public static final String KEY_MSG = "respMsg";
    public static final String KEY_DATA = "respData";
    public static final String CODE_LOGIN_20 = "20";
    public static final String CODE_LOGIN_53 = "53";
    public static final String CODE_LOGIN_54 = "54";

    /**
     * Shorthand that leaves the code out of failure dialogs.
     */
    public static boolean handleResponse(final Activity activity, String json) {
        return handleResponse(activity, json, false);
    }

    /**
     * Returns false only when the reply parses and respCode is "00"; true means the failure was
     * already shown here and the caller should stop. For example, respMsg "busy" with respCode
     * "31" shows "busy", or "busy31)" when retMsgWithCode is set.
     */
    public static boolean handleResponse(final Activity activity, String json, boolean retMsgWithCode) {
        boolean ret = false;

        // With no activity there is nothing to show anything on, so the reply counts as failed and
        // no UI appears.
        if (activity == null) {
            ret = true;
        } else if (TextUtils.isEmpty(json)) {
            Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
            ret = true;
        } else {

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.d("" + e.getMessage());
                Toast.makeText(activity, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                ret = true;
                return ret;
            }

            if (!isSuccess(jsonObject)) {
                // Session codes are checked first so that they get the login prompt instead of the
                // plain message dialog.
                if (handleLoginExpired(activity, jsonObject)) {
                    ret = true;
                    return ret;
                }

                final String code = "" + getCode(jsonObject) + ")";
                String retMsg = getMessage(jsonObject);

                DialogHelper.showDialog(activity, "", (retMsgWithCode ? retMsg + code : retMsg));
                ret = true;
                return ret;
            }

        }


        return ret;
    }

    /**
     * Returns true only for codes 20, 53 and 54. For those it calls AppUpdater.clearSession at
     * once, not on click, and shows a dialog whose click opens LoginActivity.
     */
    public static boolean handleLoginExpired(final Activity activity, JSONObject jsonObject) {
        boolean ret = false;
        if (jsonObject != null) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("goto_forward_page", LoginActivity.PAGE_TYPE_GOTO_MAIN);
                    intent.putExtra("goto_back_page", 1);
                    activity.startActivity(intent);
                }
            };

            final String code = getCode(jsonObject);
            if (CODE_LOGIN_20.equals(code) || CODE_LOGIN_53.equals(code) || CODE_LOGIN_54.equals(code)) {
                String msg = "" + code + ")";
                AppUpdater.clearSession(null, null, false);
                DialogHelper.showDialog(activity, "", msg, "", listener, false);
                ret = true;
            }
        }

        return ret;
    }

    public static String getMessageOrDefault(JSONObject jsonObject, String defValue) {
        // For a non-null object it returns the message, then the code, then a closing parenthesis,
        // so "failed" with code "12" gives "failed12)"; only a null object yields defValue.
        return jsonObject != null ? (getMessage(jsonObject) + "" + getCode(jsonObject) + ")") : defValue;
    }

    public static boolean isSuccess(JSONObject jsonObject) {
        // Compares the code as text, so a numeric 0 reads as "0" and counts as a failure; only
        // "00" succeeds.
        return jsonObject == null ? false : "00".equals(getCode(jsonObject));
    }

    public static boolean isSuccess(String json) {
        // Malformed JSON yields an empty code and therefore false.
        return "00".equals(getCode(json));
    }

    public static String getCode(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }

        return jsonObject.optString(KEY_CODE);
    }

    public static String getCode(JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }

        return jsonObject.optString(KEY_CODE);
    }

    public static String getMessage(JSONObject jsonObject) {
        return jsonObject != null ? jsonObject.optString(KEY_MSG, EMPTY) : EMPTY;
    }

    public static String getMessage(String json) {
        String ret = EMPTY;

        try {
            JSONObject jsonObject = new JSONObject(json);
            // If respMsg is absent, the whole reply text becomes the message; any exception leaves
            // EMPTY.
            ret = jsonObject.optString(KEY_MSG, "" + json);
        } catch (Exception e) {
        }

        return ret;
    }

    public static JSONObject getData(String json) {
        JSONObject jsonData = null;
        try {
            // Null or empty text yields an empty object instead of a parse error.
            jsonData = TextUtils.isEmpty(json) ? new JSONObject() : getData(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
            jsonData = new JSONObject();
        }

        return jsonData;
    }

    public static JSONObject getData(JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }

        // optJSONObject returns null when respData is missing or is not an object, such as an
        // array or a string; both cases become an empty object.
        JSONObject jsonData = jsonObject.optJSONObject(KEY_DATA);
        if (jsonData == null) {
            jsonData = new JSONObject();
        }

        return jsonData;
    }

    /**
     * Declared last but usable above, because it is a compile-time constant.
     */
    public static final String EMPTY = "";
}
