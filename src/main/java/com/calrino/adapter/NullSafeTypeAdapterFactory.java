/*
 * Wraps the adapter Gson would otherwise use for a type in one that recovers from read failures.
 * Reads and writes go to that delegate. When a read fails, the bad JSON value is skipped and null
 * is returned. For a JSON syntax error it instead tries a fresh instance made by the class's
 * no-argument constructor.
 */
package com.calrino.adapter;

import com.google.gson.stream.JsonWriter;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import java.io.IOException;

public class NullSafeTypeAdapterFactory<T> implements TypeAdapterFactory {

    @Override
    public TypeAdapter create(com.google.gson.Gson gson, com.google.gson.reflect.TypeToken typeToken) {

        // getDelegateAdapter skips this factory, so the delegate is the adapter chosen without it
        // and the wrapper does not wrap itself.
        final TypeAdapter delegate = gson.getDelegateAdapter(this, typeToken);
        return new TypeAdapter() {

            @Override
            public void write(JsonWriter out, Object value) throws IOException {
                // If the delegate throws IOException, the write is retried with null.
                try {
                    delegate.write(out, value);
                } catch (IOException e) {
                    delegate.write(out, null);
                }
            }

            @Override
            public T read(com.google.gson.stream.JsonReader in) throws IOException {
                T result = null;
                try {
                    result = (T) delegate.read(in);
                } catch (IOException | IllegalStateException e) {
                    // skipValue consumes the value that failed so the reader stays positioned for
                    // the next token; result stays null.
                    in.skipValue();
                } catch (JsonSyntaxException e) {
                    in.skipValue();
                    // Only a plain Class can be instantiated this way. A parameterized type such
                    // as List<String> is not a Class and yields null, as does any instantiation
                    // failure.
                    if (typeToken.getType() instanceof Class) {
                        try {
                            return ((Class<T>) typeToken.getType()).newInstance();
                        } catch (Exception ex) {

                        }
                    }
                }
                return result;
            }
        };
    }
}
