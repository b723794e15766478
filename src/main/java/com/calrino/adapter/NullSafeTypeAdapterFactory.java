package com.calrino.adapter;

import com.google.a.d.d_2;
import com.google.a.v;
import com.google.a.x;
import com.google.a.y;

import java.io.IOException;

public class NullSafeTypeAdapterFactory<T> implements y {

    @Override
    public x a(com.google.a.f_2 gson, com.google.a.c.a_2 typeToken) {

        final x delegate = gson.a(this, typeToken);
        return new x() {

            @Override
            public void a(d_2 out, Object value) throws IOException {
                try {
                    delegate.a(out, value);
                } catch (IOException e) {
                    delegate.a(out, null);
                }
            }

            @Override
            public T b(com.google.a.d.a_2 in) throws IOException {
                T result = null;
                try {
                    result = (T) delegate.b(in);
                } catch (IOException | IllegalStateException e) {
                    in.n();
                } catch (v e) {
                    in.n();
                    if (typeToken.b() instanceof Class) {
                        try {
                            return ((Class<T>) typeToken.b()).newInstance();
                        } catch (Exception ex) {

                        }
                    }
                }
                return result;
            }
        };
    }
}
