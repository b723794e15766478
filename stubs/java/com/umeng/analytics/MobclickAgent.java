/*
 * Stand-in for com.umeng.analytics.MobclickAgent of the Umeng analytics SDK (not served here; an outside
 * statistics service). Written from the project's MyApplication.
 */
package com.umeng.analytics;

import android.content.Context;

/** Sends nothing anywhere: it keeps the scenario the app declared, where a test can read it. */
public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    /** The last scenario given to setScenarioType; null before. */
    public static volatile EScenarioType scenarioType;

    public static void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
    }
}
