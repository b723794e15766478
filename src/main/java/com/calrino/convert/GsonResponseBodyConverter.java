/*
 * Converts a Retrofit response body in two passes. First the whole body is read into a string and
 * parsed with org.json to check its respCode field. Only when respCode equals "00" is the same
 * text re-read through Gson's adapter into the target type. Any other code, including a missing
 * field or a body that is not a JSON object, raises ApiException with that code and a message.
 */
package com.calrino.convert;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }


    public T convert(ResponseBody value) throws IOException {
        // 首先获取数据
        String responseString = value.string();
        // These defaults stay if parsing fails, so a non-JSON body ends with code "" and fails the
        // check below.
        String tempCode = "";
        String tempMessage = "";
        try {
            JSONObject mJsonObject = new JSONObject(responseString);
            // 想要的数据结构为：{"respCode":"xx", "respMsg": "", ...}
            tempCode = mJsonObject.optString("respCode");
            // optString returns "" when respCode is absent, so such a body counts as a failure.
            // The second argument is the message used when respMsg is missing.
            tempMessage = mJsonObject.optString("respMsg", "\u670d\u52a1\u5668\u672a\u8fd4\u56de\u8bf7\u6c42\u7684\u6570\u636e!");
        } catch (JSONException e) {
            e.printStackTrace();
            // Message used when the body is not a JSON object, for example plain text or a
            // top-level array.
            tempMessage = "\u670d\u52a1\u5668\u8fd4\u56de\u7684\u6570\u636e\u683c\u5f0f\u4e0d\u6b63\u786e!";
        }

        // Example: {"respCode":"00","data":1} goes on to Gson parsing, while
        // {"respCode":"01","respMsg":"x"} throws ApiException with code "01" and message "x".
        if (!"00".equals(tempCode)) {
            //返回码处理失败，不在进行数据解析，直接抛出异常，由客户端控制交互
            value.close();
            throw new ApiException(tempCode, tempMessage);
        } else {
            okhttp3.MediaType contentType = value.contentType();
            // The body was already decoded by string(). It is re-encoded with the declared
            // charset, or UTF-8 when none is given, and decoded with that same charset so the text
            // round-trips unchanged.
            Charset charset = contentType != null ? contentType.charset(Charset.forName("UTF-8")) : Charset.forName("UTF-8");
            InputStream inputStream = new ByteArrayInputStream(responseString.getBytes(charset));
            Reader reader = new InputStreamReader(inputStream, charset);
            com.google.gson.stream.JsonReader jsonReader = gson.newJsonReader(reader);

            try {
                return adapter.read(jsonReader);
            } finally {
                // The body is closed on this path too, even when the adapter throws.
                value.close();
            }
        }
    }
}
