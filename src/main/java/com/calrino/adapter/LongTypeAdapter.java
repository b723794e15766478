package com.calrino.adapter;

import com.google.a.j;
import com.google.a.k;
import com.google.a.l;
import com.google.a.p;
import com.google.a.r;
import com.google.a.s;
import com.google.a.t;
import com.google.a.v;

import java.lang.reflect.Type;

public class LongTypeAdapter implements k, t<Long> {
    private long defaultValue = 0L;

    @Override
    public Object b(l json, Type typeOfT, j context) throws p {
        return deserialize(json, typeOfT, context);
    }

    public LongTypeAdapter() {
    }

    public Long deserialize(l json, Type typeOfT, j context) throws p {
        try {
            if (json.d().equals("") || json.d().equals("null")) {//定义为long类型,如果后台返回""或者""null"",则返回defaultValue指定的值
                return defaultValue;
            }
        } catch (Exception ignore) {
        }
        try {
            return json.i();
        } catch (NumberFormatException e) {
            throw new v(e);
        }
    }

    @Override
    public l a(Long src, Type typeOfSrc, s context) {
        return new r(src);
    }
}
