package com.calrino.adapter;

import com.google.a.d.a_2;
import com.google.a.d.c_2;
import com.google.a.d.d_2;
import com.google.a.x;

import java.io.IOException;

class StringTypeAdapter extends x {
    @Override
    public void a(d_2 out, Object value) throws IOException {
        writeString(out, (String) value);
    }

    @Override
    public Object b(a_2 in) throws IOException {
        return readString(in);
    }

    public String readString(a_2 reader) throws IOException {
        if (reader.f() == c_2.NULL) {//如果后台返回null,则返回空字符串
            reader.j();
            return "";
        } else {
            return reader.h();
        }
    }

    public void writeString(d_2 writer, String value) throws IOException {
        if (value == null) {
            writer.f();
            return;
        }
        writer.b(value);
    }
}
