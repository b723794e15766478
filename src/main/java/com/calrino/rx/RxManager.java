package com.calrino.rx;

import android.support.v4.util.ArrayMap;

import b.a.c.b_2;
import b.a.c.c_2;

public class RxManager {
    private static ArrayMap<String, b_2> netManager = new ArrayMap<>();

    /**
     * 添加订阅关系
     * @param key
     * @param disposable
     */
    public static void add(String key, c_2 disposable) {
        if( netManager.containsKey(key)){
            netManager.get(key).a(disposable);
        }else {
            b_2 compositeDisposable = new b_2();
            compositeDisposable.a(disposable);
            netManager.put(key, compositeDisposable);
        }
    }

    /**
     *解除订阅关系
     * @param key activity上下文关键字
     */
    public static void remove(String key) {
        if( netManager.containsKey(key)){
            netManager.get(key).a();
        }
    }
}
