package com.calrino.convert;

import com.google.a.f_2;
import com.google.a.x;

import e.ad;
import e.af;

import g.e_2;
import g.n;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * 数据解析的工厂类
 */

public class GsonConverterFactory extends e_2.a_2 {

    private final f_2 gson;

    public static GsonConverterFactory create() {
        return create(new f_2());
    }

    public static GsonConverterFactory create(f_2 gson) {
        return new GsonConverterFactory(gson);
    }

    private GsonConverterFactory(f_2 gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public e_2<af, ?> a(Type type, Annotation[] annotations, n retrofit) {
        x<?> adapter = gson.a(com.google.a.c.a_2.b(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }

    @Override
    public e_2<?, ad> a(Type type, Annotation[] parameterAnnotations,
                                                    Annotation[] methodAnnotations, n retrofit) {
        x<?> adapter = gson.a(com.google.a.c.a_2.b(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }
}
