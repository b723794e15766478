/*
 * Stand-in for com.umeng.analytics.MobclickAgent of the Umeng analytics SDK (not served here; an outside
 * statistics service). Written from the project's MyApplication.
 */
package com.umeng.analytics;

import android.content.Context;

/** Sends nothing anywhere. */
public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }
}
