package com.calrino.rx;

import android.content.Context;
import android.util.Log;

import com.google.a.f_2;
import com.google.a.g_2;
import com.calrino.adapter.DoubleTypeAdapter;
import com.calrino.adapter.FloatTypeAdapter;
import com.calrino.adapter.IntegerTypeAdapter;
import com.calrino.adapter.LongTypeAdapter;
import com.calrino.adapter.NullSafeTypeAdapterFactory;
import com.calrino.adapter.StringTypeAdapterFactory;
import com.calrino.convert.GsonConverterFactory;
import com.calrino.rx.interceptor.LoggingInterceptor;
import com.calrino.rx.interceptor.TokenInterceptor;

import e.m;
import e.v;
import e.z;

import g.a.a.h;
import g.b.b.c_2;
import g.n;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 间接单例模式
 */
public class RetrofitManager {

    private static final String TAG = "RetrofitManager";
    private static final String BASE_URL_HTTP = "http://www.service.example/";

    private static volatile RetrofitManager instance = null;
    private static z client = null;
    private static Class mApiManagerClass;
    private static Object mApiManger;
    private static f_2 gson = null;
    private static Map<String, List<m>> mCookieStore = new HashMap<>();
    private static TokenManager mTokenManager = null;

    private n mRetrofit = null;

    private RetrofitManager(Context context, z mClient) {
        try {
            mClient = mClient == null ? obtainClient(context) : mClient;
            mRetrofit = new n.a_2()
                    .a(BASE_URL_HTTP)
                    .a(c_2.a())
                    .a(GsonConverterFactory.create(obtainGson()))
                    .a(h.a())
                    .a(mClient)
                    .a();
            mApiManger = mRetrofit.a(mApiManagerClass);
        } catch (Exception e) {
            Log.d(TAG, "RetrofitManager \u5b9e\u4f8b\u5316\u5f02\u5e38:" + e.getMessage());
        }
    }

    public static RetrofitManager init(Context context, Class apiClass) {
        return init(context, null, apiClass, null);
    }

    public static RetrofitManager init(Context context, Class apiClass, TokenManager tokenManager){
        return init(context, null, apiClass, tokenManager);
    }

    public static RetrofitManager init(Context context, z client, Class apiClass, TokenManager tokenManager) {
        mTokenManager = tokenManager;
        mApiManagerClass = apiClass;
        if (instance == null || client != null) {
            synchronized (RetrofitManager.class) {
                instance = new RetrofitManager(context, client);
            }
        }
        return instance;
    }


    public z obtainClient(Context context) {
        if (client == null) {
            e.n mCookieJar = new e.n() {
                @Override
                public void saveFromResponse(v url, List<m> cookies) {
                    mCookieStore.put(url.i(), cookies);
                }

                @Override
                public List<m> loadForRequest(v url) {
                    List<m> cookies = mCookieStore.get(url.i());
                    return cookies != null
                            ? cookies
                            : new ArrayList<>();
                }
            };

            client = new z.a_2()
                    .a(mCookieJar)
                    .c(true)
                    .a(new LoggingInterceptor())//这里创建了一个Log拦截器,用于输出返回的Log数据。
                    .b(new TokenInterceptor(context, mTokenManager))//这里创建了一个Token拦截器
                    .a(15L, TimeUnit.SECONDS)//这里设置了网络链接超时时间为15s
                    .c();
        }
        return client;
    }

    public static List<m> getSessionId(v url) {
        List<m> cookies = mCookieStore.get(url.i());
        return cookies != null
                ? cookies
                : new ArrayList<m>();
    }

    /**
     * 获取gson实例，TypeAdapter用于不能转换的数据
     *
     * @return
     */
    private static f_2 obtainGson() {
        if (gson == null) {
            gson = new g_2()
                    .c()
                    .a("yyyy-MM-dd")
                    .h()
                    .f()
                    .a(new NullSafeTypeAdapterFactory())
                    .a((Type) Integer.class, (Object) new IntegerTypeAdapter())
                    .a((Type) int.class, (Object) new IntegerTypeAdapter())
                    .a((Type) Double.class, (Object) new DoubleTypeAdapter())
                    .a((Type) double.class, (Object) new DoubleTypeAdapter())
                    .a((Type) Long.class, (Object) new LongTypeAdapter())
                    .a((Type) long.class, (Object) new LongTypeAdapter())
                    .a((Type) float.class, (Object) new FloatTypeAdapter())
                    .a((Type) Float.class, (Object) new FloatTypeAdapter())
                    .a(new StringTypeAdapterFactory())
                    .j();
        }
        return gson;
    }

    public Object  obtainApi() {
        return mApiManger;
    }
}
