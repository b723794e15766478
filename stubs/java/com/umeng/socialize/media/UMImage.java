/*
 * Stand-in for com.umeng.socialize.media.UMImage of the Umeng share SDK (not served here). Written from
 * the project's ShareHelper.
 */
package com.umeng.socialize.media;

import android.content.Context;

/** An image from the app's drawables, to go with a share. */
public class UMImage {
    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
