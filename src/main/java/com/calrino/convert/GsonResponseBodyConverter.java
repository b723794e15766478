package com.calrino.convert;

import com.google.a.f_2;
import com.google.a.x;

import e.af;

import g.e_2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

final class GsonResponseBodyConverter<T> implements e_2 {
    private final f_2 gson;
    private final x<T> adapter;

    GsonResponseBodyConverter(f_2 gson, x<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public Object b(Object value) throws IOException {
        return convert((af) value);
    }

    public T convert(af value) throws IOException {
        // 首先获取数据
        String responseString = value.g();
        String tempCode = "";
        String tempMessage = "";
        try {
            JSONObject mJsonObject = new JSONObject(responseString);
            // 想要的数据结构为：{"respCode":"xx", "respMsg": "", ...}
            tempCode = mJsonObject.optString("respCode");
            tempMessage = mJsonObject.optString("respMsg", "\u670d\u52a1\u5668\u672a\u8fd4\u56de\u8bf7\u6c42\u7684\u6570\u636e!");
        } catch (JSONException e) {
            e.printStackTrace();
            tempMessage = "\u670d\u52a1\u5668\u8fd4\u56de\u7684\u6570\u636e\u683c\u5f0f\u4e0d\u6b63\u786e!";
        }

        if (!"00".equals(tempCode)) {
            //返回码处理失败，不在进行数据解析，直接抛出异常，由客户端控制交互
            value.close();
            throw new ApiException(tempCode, tempMessage);
        } else {
            e.x contentType = value.a();
            Charset charset = contentType != null ? contentType.a(e.a.c_2.e_4) : e.a.c_2.e_4;
            InputStream inputStream = new ByteArrayInputStream(responseString.getBytes());
            Reader reader = new InputStreamReader(inputStream, charset);
            com.google.a.d.a_2 jsonReader = gson.a(reader);

            try {
                return adapter.b(jsonReader);
            } finally {
                value.close();
            }
        }
    }
}
