/*
 * Builds and holds the app's Retrofit service proxy as a lazily created singleton. init records
 * the API interface and optional TokenManager, then creates the instance once, or again whenever a
 * custom OkHttpClient is passed. The constructor builds Retrofit with a scalars converter, the
 * result-code-checking Gson converter, the RxJava2 call adapter, and either the given client or a
 * shared default. The default client keeps cookies per host in a static map and adds logging and
 * token interceptors. The Gson instance is also built once and shared.
 */
package com.calrino.rx;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calrino.adapter.DoubleTypeAdapter;
import com.calrino.adapter.FloatTypeAdapter;
import com.calrino.adapter.IntegerTypeAdapter;
import com.calrino.adapter.LongTypeAdapter;
import com.calrino.adapter.NullSafeTypeAdapterFactory;
import com.calrino.adapter.StringTypeAdapterFactory;
import com.calrino.convert.GsonConverterFactory;
import com.calrino.rx.interceptor.LoggingInterceptor;
import com.calrino.rx.interceptor.TokenInterceptor;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.Retrofit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 间接单例模式
 */
public class RetrofitManager {

    private static final String TAG = "RetrofitManager";
    private static final String BASE_URL_HTTP = "http://www.service.example/";

    /**
     * volatile so that a thread reading instance sees an object fully constructed by another
     * thread.
     */
    private static volatile RetrofitManager instance = null;
    /**
     * Static, so the default client, and the TokenManager it captured when built, is reused by
     * later instances even if init receives a different TokenManager.
     */
    private static OkHttpClient client = null;
    /**
     * Set by every init call before construction; the proxy is created from this interface.
     */
    private static Class mApiManagerClass;
    private static Object mApiManger;
    private static Gson gson = null;
    /**
     * Cookies keyed by host name, in a ConcurrentHashMap because OkHttp calls the cookie jar from
     * its own threads.
     */
    private static Map<String, List<Cookie>> mCookieStore = new ConcurrentHashMap<>();
    private static TokenManager mTokenManager = null;

    private Retrofit mRetrofit = null;

    private RetrofitManager(Context context, OkHttpClient mClient) {
        try {
            // Any failure while building, such as an apiClass that is not an interface, is only
            // logged, and the proxy keeps its previous value (null on the first call).
            mClient = mClient == null ? obtainClient(context) : mClient;
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL_HTTP)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(obtainGson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(mClient)
                    .build();
            mApiManger = mRetrofit.create(mApiManagerClass);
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

    public static RetrofitManager init(Context context, OkHttpClient client, Class apiClass, TokenManager tokenManager) {
        // These statics are overwritten on every call, even when the existing instance is
        // returned, so the next constructed instance uses the latest values.
        mTokenManager = tokenManager;
        mApiManagerClass = apiClass;
        // Example: calling init(context, Api.class) twice builds one instance, while each call
        // with a non-null client builds a new one.
        if (instance == null || client != null) {
            synchronized (RetrofitManager.class) {
                instance = new RetrofitManager(context, client);
            }
        }
        return instance;
    }


    public OkHttpClient obtainClient(Context context) {
        if (client == null) {
            okhttp3.CookieJar mCookieJar = new okhttp3.CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    // Each response replaces the whole stored list for its host rather than
                    // merging it with earlier cookies.
                    mCookieStore.put(url.host(), cookies);
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    List<Cookie> cookies = mCookieStore.get(url.host());
                    // A host with no stored cookies gets an empty list, since the cookie jar
                    // contract expects a list, not null.
                    return cookies != null
                            ? cookies
                            : new ArrayList<>();
                }
            };

            // The token interceptor is a network interceptor, so it sees every request actually
            // sent, including redirects and retries. The logging interceptor runs once per call.
            // Failed connections are retried automatically.
            client = new OkHttpClient.Builder()
                    .cookieJar(mCookieJar)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(new LoggingInterceptor())//这里创建了一个Log拦截器,用于输出返回的Log数据。
                    .addNetworkInterceptor(new TokenInterceptor(context, mTokenManager))//这里创建了一个Token拦截器
                    .connectTimeout(15L, TimeUnit.SECONDS)//这里设置了网络链接超时时间为15s
                    .build();
        }
        return client;
    }

    /**
     * Reads the same per-host cookie store the cookie jar uses; an unknown host yields an empty
     * list.
     */
    public static List<Cookie> getSessionId(HttpUrl url) {
        List<Cookie> cookies = mCookieStore.get(url.host());
        return cookies != null
                ? cookies
                : new ArrayList<Cookie>();
    }

    /**
     * 获取gson实例，TypeAdapter用于不能转换的数据
     *
     * @return
     */
    private static Gson obtainGson() {
        // Built on first use and then reused by every RetrofitManager instance.
        if (gson == null) {
            gson = new GsonBuilder()
                    .serializeNulls()
                    .setDateFormat("yyyy-MM-dd")
                    .disableHtmlEscaping()
                    .setPrettyPrinting()
                    .registerTypeAdapterFactory(new NullSafeTypeAdapterFactory())
                    .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                    .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                    .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                    .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                    .registerTypeAdapter(Long.class, new LongTypeAdapter())
                    .registerTypeAdapter(long.class, new LongTypeAdapter())
                    .registerTypeAdapter(float.class, new FloatTypeAdapter())
                    .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                    .registerTypeAdapterFactory(new StringTypeAdapterFactory())
                    .create();
        }
        return gson;
    }

    /**
     * Returns the proxy as Object. Because the field is static, this is the proxy created by the
     * most recent successful construction.
     */
    public Object  obtainApi() {
        return mApiManger;
    }
}
