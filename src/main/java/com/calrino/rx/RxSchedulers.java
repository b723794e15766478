/*
 * Provides Flowable transformers that run the upstream on the IO scheduler, deliver results on the
 * Android main thread, and check connectivity at subscription. The first variant shows a short
 * toast and cancels when there is no network. The second cancels silently instead, and otherwise
 * shows the given dialog, so that cancelling the dialog cancels the subscription. Apply either
 * with compose before subscribing.
 */
package com.calrino.rx;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;

import com.calrino.util.NetUtil;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

public class RxSchedulers {
    public static <T> FlowableTransformer<T, T> io_main(final Context mContext) {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(@NonNull Flowable<T> upstream) {
                // doOnSubscribe sits downstream of subscribeOn, so its callback runs on the thread
                // that calls subscribe, not on the IO thread. Showing a Toast or dialog there
                // requires that thread to be the main thread.
                return upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .doOnSubscribe(new Consumer<Subscription>() {
                            @Override
                            public void accept(@NonNull Subscription disposable) throws Exception {
                                if (!NetUtil.isNetworkConnected(mContext)) {
                                    Toast.makeText(mContext, "\u65e0\u7f51\u7edc\u8fde\u63a5", Toast.LENGTH_SHORT).show();
                                    // Cancelling drops the request before any item is emitted; the
                                    // toast is the only feedback here.
                                    disposable.cancel();
                                }
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public static <T> FlowableTransformer<T, T> io_main(final Context mContext, final Dialog mDialog) {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(@NonNull Flowable<T> upstream) {
                return upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .doOnSubscribe(new Consumer<Subscription>() {
                            @Override
                            public void accept(@NonNull final Subscription disposable) throws Exception {
                                if (!NetUtil.isNetworkConnected(mContext)) {
                                    // With no network the dialog is never shown, and this variant
                                    // shows the user nothing.
                                    disposable.cancel();
                                } else if (mDialog != null) {
                                    // A touch outside cannot dismiss the dialog, but a cancel such
                                    // as the back key still reaches the listener below, which
                                    // cancels the request.
                                    mDialog.setCanceledOnTouchOutside(false);
                                    mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            disposable.cancel();
                                        }
                                    });
                                    // Dismissing is left to the subscriber, for example
                                    // BaseSubscriber on error or completion.
                                    mDialog.show();
                                }
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
