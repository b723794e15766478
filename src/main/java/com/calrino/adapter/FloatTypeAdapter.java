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

public class FloatTypeAdapter implements k, t<Float> {
    private float defaultValue = 0f;
    @Override
    public Object b(l json, Type typeOfT, j context) throws p {
        return deserialize(json, typeOfT, context);
    }

    public FloatTypeAdapter() {
    }

    public Float deserialize(l json, Type typeOfT, j context) throws p {
        try {
            if (json.d().equals("") || json.d().equals("null")) {//定义为float类型,如果后台返回""或者""null"",则返回defaultValue指定的值
                return defaultValue;
            }
        } catch (Exception ignore) {
        }
        try {
            return json.h();
        } catch (NumberFormatException e) {
            throw new v(e);
        }
    }

    @Override
    public l a(Float src, Type typeOfSrc, s context) {
        return new r(src);
    }
}
