package com.calrino.rx.interceptor;

import android.content.Context;

import com.calrino.rx.TokenManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the session token, when there is one, to every request.
 */
public class TokenInterceptor implements Interceptor {

    private final Context context;
    private final TokenManager tokenManager;

    /**
     * @param tokenManager may be null: then no header is added
     */
    public TokenInterceptor(Context context, TokenManager tokenManager) {
        this.context = context;
        this.tokenManager = tokenManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (tokenManager != null && tokenManager.isExist(context)) {
            request = request.newBuilder()
                    .header(TokenManager.HEADERS_TOKEN_KEY, tokenManager.getToken(context))
                    .build();
        }
        return chain.proceed(request);
    }
}
