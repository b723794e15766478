package com.calrino.convert;

import com.google.a.d.d_2;
import com.google.a.f_2;

import e.ad;
import e.x;

import g.e_2;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

final class GsonRequestBodyConverter<T> implements e_2 {
    private final f_2 gson;
    private final com.google.a.x<T> adapter;

    /** Request media type: application/json; charset=UTF-8 */
    private static final x MEDIA_TYPE = x.a("application/json; charset=UTF-8");
    /** Charset for request media to be encoded as. */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    GsonRequestBodyConverter(f_2 gson, com.google.a.x<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public Object b(Object value) throws IOException {
        return convert((T) value);
    }

    public ad convert(T value) throws IOException {
        f.c_2 buffer = new f.c_2();
        Writer writer = new OutputStreamWriter(buffer.d(), UTF_8);
        d_2 jsonWriter = gson.a(writer);
        adapter.a(jsonWriter, value);
        jsonWriter.close();
        return ad.a(MEDIA_TYPE, buffer.s());
    }
}
