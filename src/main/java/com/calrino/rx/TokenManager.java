/*
 * Abstract hooks for checking, reading and refreshing an auth token; RetrofitManager passes an
 * implementation to its token interceptor.
 */
package com.calrino.rx;

import android.content.Context;

public abstract class TokenManager {
    public static final String HEADERS_TOKEN_KEY = "Authorization";
    public static final String CONSTANT_TOKEN = "authorization_token";

    public abstract boolean isExist(Context mContext);

    public abstract String getToken(Context mContext);

    public abstract String refreshToken(String token);
}
