/*
 * Base subscriber for request results. onNext decodes string results with UnicodeUtil, logs them
 * and passes them to onHandleSuccess. onError turns the failure into a user-facing message for
 * onHandleError. An optional dialog is dismissed on error or on completion.
 */
package com.calrino.rx;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import io.reactivex.subscribers.DisposableSubscriber;

import com.orhanobut.logger.Logger;
import com.calrino.util.UnicodeUtil;

public abstract class BaseSubscriber<T> extends DisposableSubscriber<T> {

    private Dialog dialog;
    protected Context mContext;

    protected BaseSubscriber(Context context) {
        super();
        // The application context is kept rather than the caller's, so a subscriber that outlives
        // an activity does not hold that activity.
        this.mContext = context.getApplicationContext();
    }

    protected BaseSubscriber(Context context, Dialog dialog) {
        super();
        this.mContext = context.getApplicationContext();
        this.dialog = dialog;
    }

    @Override
    public void onNext(T t) {
        if( t instanceof String ){
            // Only String results are decoded; values of other types reach onHandleSuccess
            // unchanged.
            t = (T) UnicodeUtil.unicodeToString((String)t);
        }
        Logger.d("onNext:" + t);
        onHandleSuccess(t);
    }


    @Override
    public void onError(Throwable t) {
        String msg = t.getMessage();
        Logger.d("error:" + msg);
        // An empty or missing message gets a generic fallback text, and one containing "timeout"
        // or "timed out" gets a timeout text. Any other message, such as an ApiException's
        // respMsg, is passed through as is.
        if (TextUtils.isEmpty(msg)) {
            msg = "\u8bf7\u6c42\u5931\u8d25!\u670d\u52a1\u5668\u672a\u8fd4\u56de\u9519\u8bef\u4fe1\u606f!";
        } else if (msg.contains("timeout") || msg.contains("timed out")) {
            msg = "\u7f51\u7edc\u4e0d\u7a33\u5b9a!\u8bf7\u6c42\u8d85\u65f6!";
        }
        onHandleError(msg);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onComplete() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected abstract void onHandleSuccess(T t);

    /**
     * Does nothing by default; subclasses override it to show the message.
     */
    protected void onHandleError(String msg) {
    }
}
