/*
 * Stand-in for com.umeng.socialize.ShareAction of the Umeng share SDK (not served here; the share
 * platforms are outside apps this machine lacks). Written from the project's ShareHelper.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A share: its text, its link and the platforms offered. {@link #open()} records it in
 * {@link #lastOpened} and, as no platform exists on this machine to pick, tells the callback the share
 * was cancelled (with no platform).
 */
public class ShareAction {
    /** The last share opened; null before. */
    public static volatile ShareAction lastOpened;

    private final Activity activity;
    private String text;
    private UMWeb media;
    private List<SHARE_MEDIA> displayList = new ArrayList<>();
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(platforms)));
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        lastOpened = this;
        if (callback != null) {
            callback.onCancel(null);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public String getText() {
        return text;
    }

    /** The link, its title, description and thumbnail. */
    public UMWeb getMedia() {
        return media;
    }

    public List<SHARE_MEDIA> getDisplayList() {
        return displayList;
    }
}
