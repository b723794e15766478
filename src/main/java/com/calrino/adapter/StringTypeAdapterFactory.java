package com.calrino.adapter;

import com.google.a.c.a_2;
import com.google.a.f_2;
import com.google.a.x;
import com.google.a.y;

public class StringTypeAdapterFactory<T> implements y {
    @Override
    public <T> x<T> a(f_2 gson, a_2<T> type) {
        Class<T> rawType = (Class<T>) type.a();
        if (rawType != String.class) {
            return null;
        }

        return (x<T>) new StringTypeAdapter();
    }
}
