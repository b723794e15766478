/*
 * Base fragment that turns user-visibility hints into onVisible and onInvisible calls, with
 * onVisible running the subclass's lazyLoad. Rx subscriptions are stored in RxManager under a
 * per-instance key, and onDestroy removes and disposes them.
 */
package com.calrino.base;

import android.support.v4.app.Fragment;

import io.reactivex.disposables.Disposable;

import com.calrino.rx.RxManager;

public abstract class BaseFragment extends Fragment {
    protected boolean isVisible;

    /**
     * This is only work for viewpage
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is read back after super stores it, so isVisible mirrors the stored state. Each
        // true call runs lazyLoad again.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * @param visibleForUser
     */
    public void setVisibleForUser(boolean visibleForUser) {
        // Only updates the flag; unlike setUserVisibleHint it calls neither onVisible nor
        // onInvisible.
        isVisible = visibleForUser;
    }

    protected void onVisible() {
        lazyLoad();
    }

    protected abstract void lazyLoad();

    protected void onInvisible() {
    }

    protected String getDisposableKey(){
        // The hash code makes the key differ per instance, so two fragments of the same class keep
        // separate subscription groups. getContext must be non-null when this runs.
        return getContext().getPackageName()+"."+getClass().getSimpleName()+"@"+hashCode();
    }

    /**
     * 添加订阅
     * @param d
     */
    protected void addDisposable(Disposable d){
        RxManager.add(getDisposableKey(),d);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Uses the same key as addDisposable, so every subscription added through it is disposed
        // here.
        RxManager.remove(getDisposableKey());
    }
}
