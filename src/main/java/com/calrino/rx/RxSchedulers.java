package com.calrino.rx;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.widget.Toast;

import b.a.a.b.a_2;
import b.a.f.g_2;
import b.a.k_2;
import b.a.p;

import com.calrino.util.NetUtil;

import org.a.b_2;
import org.a.d_2;

public class RxSchedulers {
    public static <T> p<T, T> io_main(final Context mContext) {
        return new p<T, T>() {
            @Override
            public b_2<T> apply(@NonNull k_2<T> upstream) {
                return upstream.c(b.a.m.a_2.b())
                        .h(new g_2<d_2>() {
                            @Override
                            public void accept(@NonNull d_2 disposable) throws Exception {
                                if (!NetUtil.isNetworkConnected(mContext)) {
                                    Toast.makeText(mContext, "\u65e0\u7f51\u7edc\u8fde\u63a5", Toast.LENGTH_SHORT).show();
                                    disposable.a();
                                }
                            }
                        })
                        .a(a_2.a());
            }
        };
    }

    public static <T> p<T, T> io_main(final Context mContext, final Dialog mDialog) {
        return new p<T, T>() {
            @Override
            public b_2<T> apply(@NonNull k_2<T> upstream) {
                return upstream.c(b.a.m.a_2.b())
                        .h(new g_2<d_2>() {
                            @Override
                            public void accept(@NonNull final d_2 disposable) throws Exception {
                                if (!NetUtil.isNetworkConnected(mContext)) {
                                    disposable.a();
                                } else if (mDialog != null) {
                                    mDialog.setCanceledOnTouchOutside(false);
                                    mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            disposable.a();
                                        }
                                    });
                                    mDialog.show();
                                }
                            }
                        })
                        .a(a_2.a());
            }
        };
    }
}
