package com.calrino.rx.interceptor;

import com.orhanobut.logger.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each request (method, URL, body) and its response (code, body) and returns the response
 * unchanged.
 */
public class LoggingInterceptor implements Interceptor {

    /**
     * At most this many bytes of a response body are logged.
     */
    private static final long MAX_BODY_BYTES = 1024 * 1024;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String body = "";
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            body = buffer.readUtf8();
        }
        Logger.d("request: " + request.method() + " " + request.url() + " " + body);
        Response response = chain.proceed(request);
        Logger.d("response: " + response.code() + " " + request.url() + " "
                + response.peekBody(MAX_BODY_BYTES).string());
        return response;
    }
}
