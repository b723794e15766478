/*
 * Opens the Umeng share panel for a web link on five platforms, using the given content as text,
 * title and description and a bundled drawable as the thumbnail. A listener passed in is used as
 * is; with null, a default listener dismisses the popup on result, error or cancel and shows a
 * dialog with the error message on failure. The listener and popup are static, so each share call
 * replaces the listener set by the previous one.
 */
package com.calrolio.util;

import android.app.Activity;
import android.widget.PopupWindow;

import com.calrolio.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Quick share helper
 */
public class ShareHelper {
    protected static final String EMPTY = "";
    /**
     * dismissPopup acts only when this is set and showing.
     */
    private static PopupWindow popup;
    private static UMShareListener shareListener;

    public static void shareWithDefaultListener(final Activity activity, final String url, String content) {
        // Passing null selects the default listener built in share.
        share(activity, url, content, null);
    }

    public static void share(final Activity activity, final String url, String content, UMShareListener listener) {
        if (listener == null) {
            shareListener = new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {
                }

                @Override
                public void onResult(SHARE_MEDIA platform) {
                    dismissPopup(activity);
                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                    dismissPopup(activity);

                    // A null Throwable shows an empty message.
                    String message = t == null ? EMPTY : t.getMessage();
                    widget.dialog.DialogHelper.showDialog(activity, EMPTY, "" + message);
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                    dismissPopup(activity);
                }
            };
        } else {
            shareListener = listener;
        }

        com.umeng.socialize.media.UMWeb web = new com.umeng.socialize.media.UMWeb(url);
        web.setTitle(content);
        web.setThumb(new com.umeng.socialize.media.UMImage(activity, R.drawable.ic_share_icon));
        web.setDescription(content);
        // Only these five platforms appear on the panel, and the stored listener receives the
        // share callbacks.
        new ShareAction(activity).withText(content).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setCallback(shareListener).open();
    }

    public static void dismissPopup(Activity activity) {
        if (activity != null) {
            // runOnUiThread runs at once on the main thread and otherwise posts there, so the
            // dismissal happens on the UI thread whichever thread delivers the share callback.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }
                }
            });
        }
    }

}
