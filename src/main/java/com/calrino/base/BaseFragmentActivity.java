/*
 * Base activity that keeps a reference to itself in mContext once created. It groups Rx
 * subscriptions in RxManager under a key built from the package and class name, and clears that
 * group in onDestroy. mContext is null until onCreate runs, so getDisposableKey needs onCreate
 * first.
 */
package com.calrino.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import io.reactivex.disposables.Disposable;

import com.calrino.rx.RxManager;

public class BaseFragmentActivity extends FragmentActivity {

    private final static String TAG = "BaseFragmentActivity";
    public Context mContext = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxManager.remove(getDisposableKey());
    }

    protected String getDisposableKey(){
        // The key has no instance part, so two live instances of the same activity class share one
        // subscription group, and destroying either one disposes the group.
        return mContext.getPackageName()+"."+mContext.getClass().getSimpleName();
    }

    /**
     * 添加订阅
     * @param d
     */
    protected void addDisposable(Disposable d){
        RxManager.add(getDisposableKey(),d);
    }
}
