/*
 * Holds one banner's image address, target link and click action, built either from a bare image
 * address or from a JSON object, and turns a click into navigation. handleBannerClick reads the
 * action and either opens the link in WebViewActivity, checks UserSession first, or goes straight
 * to LoginActivity; a banner with no action, or an action it does not recognise, does nothing.
 */
package com.calrolio.ui.home.model;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.calrolio.ui.WebViewActivity;
import com.calrolio.ui.user.LoginActivity;
import com.calrolio.ui.user.UserSession;

import org.json.JSONObject;

/**
 * Banner图数据模型
 */
public class BannerBean {
    /**
     * The three values clickAction may hold; handleBannerClick switches on these exact strings, so
     * a server value with different spelling or case falls to the default branch and the click is
     * ignored.
     */
    public static final String ACTION_OPEN_LINK = "openTheLink";
    public static final String ACTION_CHECK_LOGIN = "checkLoginStatus";
    public static final String ACTION_GOTO_LOGIN = "gotoLoginPage";

    private String imageUrl;
    private String linkUrl;
    /**
     * checkLoginStatus 判断登录状态,已登录就打开链接
     * openTheLink 直接打开链接
     * gotoLoginPage 进入登录页面
     */
    private String clickAction;

    /**
     * Sets only the image; linkUrl and clickAction stay null, so handleBannerClick returns at once
     * for such a banner.
     */
    public BannerBean(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public BannerBean(JSONObject object) {
        if (object == null) {
            object = new JSONObject();
        }
        // The image path is always appended to a fixed host, even when "img" is missing, in which
        // case imageUrl is just the host prefix.
        imageUrl = "http://www.loanportal.example/" + object.optString("img", "");
        linkUrl = object.optString("linkUrl", "");
        // A missing "clickAction" key defaults to opening the link, so a banner that only sends
        // "linkUrl" still opens it.
        clickAction = object.optString("clickAction", ACTION_OPEN_LINK);
    }

    public String getImageUrl() {
        return imageUrl;
    }


    public String getLinkUrl() {
        return linkUrl;
    }

    public String getClickAction() {
        return clickAction;
    }

    /**
     * 处理Banner点击事件
     */
    public static void handleBannerClick(final Activity activity, BannerBean banner) {
        Logger.d("banner clicked");
        if (banner == null || TextUtils.isEmpty(banner.getClickAction())) {
            return;
        }
        // One Intent serves whichever branch runs, and only a branch that calls setClass starts
        // it.
        final String link = banner.getLinkUrl();
        Intent intent = new Intent();
        switch (banner.getClickAction()) {
            // An empty link makes this branch do nothing, with no feedback to the user.
            case ACTION_OPEN_LINK:
                //直接打开网页
                if (!TextUtils.isEmpty(link)) {
                    intent.setClass(activity, WebViewActivity.class);
                    intent.putExtra("url", link);
                    activity.startActivity(intent);
                }
                break;
            case ACTION_CHECK_LOGIN:
                //判断登录状态,已登录就打开链接
                //已登录
                if (UserSession.isLoggedIn()) {
                    if (!TextUtils.isEmpty(link)) {
                        intent.setClass(activity, WebViewActivity.class);
                        intent.putExtra("url", link);
                        activity.startActivity(intent);
                    }
                }
                //未登录
                else {
                    // When logged out, the banner link is not passed on: confirming the dialog
                    // opens LoginActivity with the forward-page extra, and cancelling does
                    // nothing.
                    widget.dialog.DialogHelper.showDialog(activity,
                            "提示",
                            "您需要先登录",
                            "取消",
                            "登录",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 取消时不做处理
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(activity, LoginActivity.class);
                                    intent.putExtra("goto_forward_page", LoginActivity.PAGE_TYPE_GOTO_MAIN);
                                    activity.startActivity(intent);
                                }
                            });
                }
                break;
            // Ignores linkUrl and opens LoginActivity with the same forward-page extra as the
            // logged-out dialog.
            case ACTION_GOTO_LOGIN:
                //进入登录页面
                intent.setClass(activity, LoginActivity.class);
                intent.putExtra("goto_forward_page", LoginActivity.PAGE_TYPE_GOTO_MAIN);
                activity.startActivity(intent);
                break;
            default:
                break;
        }
    }


}
