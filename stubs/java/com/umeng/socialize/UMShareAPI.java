/*
 * Stand-in for com.umeng.socialize.UMShareAPI of the Umeng share SDK (not served here). Written from the
 * project's MyApplication.
 */
package com.umeng.socialize;

import android.content.Context;

/** The one share service of the app, made on first use. */
public class UMShareAPI {
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }
}
