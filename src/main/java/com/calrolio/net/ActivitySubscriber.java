/*
 * Base subscriber for requests started from an Activity; it keeps that activity so that errors can
 * be shown on it as a dialog.
 */
package com.calrolio.net;

import android.app.Activity;
import android.app.Dialog;

import com.orhanobut.logger.Logger;
import com.calrino.rx.BaseSubscriber;

import widget.dialog.DialogHelper;

public abstract class ActivitySubscriber<T> extends BaseSubscriber<T> {

    private Activity activity;

    protected ActivitySubscriber(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    protected ActivitySubscriber(Activity activity, Dialog progressDialog) {
        super(activity, progressDialog);
        this.activity = activity;
    }

    @Override
    protected void onHandleError(String msg) {
        // The parent's handling runs first, and only then is the message logged and shown.
        super.onHandleError(msg);

        Logger.d("onHandleError:" + msg);
        //这里只负责弹出弹框，提示错误信息
        DialogHelper.showDialog(activity, "", msg, "", null, true);
    }
}
