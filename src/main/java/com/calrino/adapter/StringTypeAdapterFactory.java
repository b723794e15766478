/*
 * Supplies StringTypeAdapter for the String type and returns null for every other type, which
 * tells Gson to try its other factories.
 */
package com.calrino.adapter;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

public class StringTypeAdapterFactory<T> implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Matching the raw type exactly is enough for String, since String is final and has no
        // subclasses.
        Class<T> rawType = (Class<T>) type.getRawType();
        if (rawType != String.class) {
            return null;
        }

        return (TypeAdapter<T>) new StringTypeAdapter();
    }
}
