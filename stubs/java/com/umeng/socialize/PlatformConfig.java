/*
 * Stand-in for com.umeng.socialize.PlatformConfig of the Umeng share SDK (not served here). Written
 * from the project's MyApplication.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** The app's keys for each platform, kept here (a test can read them); no platform is reached. */
public class PlatformConfig {
    public static final Map<SHARE_MEDIA, List<String>> KEYS = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String appSecret) {
        KEYS.put(SHARE_MEDIA.WEIXIN, Arrays.asList(appId, appSecret));
        KEYS.put(SHARE_MEDIA.WEIXIN_CIRCLE, Arrays.asList(appId, appSecret));
    }

    public static void setQQZone(String appId, String appKey) {
        KEYS.put(SHARE_MEDIA.QQ, Arrays.asList(appId, appKey));
        KEYS.put(SHARE_MEDIA.QZONE, Arrays.asList(appId, appKey));
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        KEYS.put(SHARE_MEDIA.SINA, Arrays.asList(appKey, appSecret, redirectUrl));
    }
}
