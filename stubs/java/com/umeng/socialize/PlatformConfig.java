/*
 * Stand-in for com.umeng.socialize.PlatformConfig of the Umeng share SDK (not served here). Written
 * from the project's MyApplication.
 */
package com.umeng.socialize;

/** Takes the app's keys for each platform; no platform is reached. */
public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }
}
