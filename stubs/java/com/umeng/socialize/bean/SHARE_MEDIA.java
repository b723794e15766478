/*
 * Stand-in for com.umeng.socialize.bean.SHARE_MEDIA of the Umeng share SDK (not served here). Written
 * from the project's ShareHelper and MyApplication.
 */
package com.umeng.socialize.bean;

/** The platforms the app offers to share to. */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}
