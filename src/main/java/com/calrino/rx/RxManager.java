/*
 * Static registry that groups Rx disposables by a string key, such as one per screen, so a whole
 * group can be disposed at once.
 */
package com.calrino.rx;

import android.support.v4.util.ArrayMap;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class RxManager {
    private static ArrayMap<String, CompositeDisposable> netManager = new ArrayMap<>();

    /**
     * 添加订阅关系
     * @param key
     * @param disposable
     */
    public static void add(String key, Disposable disposable) {
        // The first disposable for a key creates its CompositeDisposable; later ones join that
        // group.
        if( netManager.containsKey(key)){
            netManager.get(key).add(disposable);
        }else {
            CompositeDisposable compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(disposable);
            netManager.put(key, compositeDisposable);
        }
    }

    /**
     *解除订阅关系
     * @param key activity上下文关键字
     */
    public static void remove(String key) {
        if( netManager.containsKey(key)){
            // clear disposes every member of the removed group; a later add with the same key
            // starts a new group. An unknown key does nothing.
            netManager.remove(key).clear();
        }
    }
}
