/*
 * Reads and writes Java strings for Gson. On read a JSON null becomes an empty string. On write a
 * null String becomes JSON null. read and write cast and forward to readString and writeString.
 */
package com.calrino.adapter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.TypeAdapter;

import java.io.IOException;

class StringTypeAdapter extends TypeAdapter {
    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        writeString(out, (String) value);
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        return readString(in);
    }

    public String readString(JsonReader reader) throws IOException {
        // Example: {"name":null} reads as "" rather than null. nextNull must consume the token
        // first, or the reader would stay on it.
        if (reader.peek() == JsonToken.NULL) {//如果后台返回null,则返回空字符串
            reader.nextNull();
            return "";
        } else {
            // nextString also accepts JSON numbers and returns them as text, so 12 reads as "12".
            return reader.nextString();
        }
    }

    public void writeString(JsonWriter writer, String value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.value(value);
    }
}
