/*
 * Serialises an outgoing Retrofit body to JSON. The adapter writes the value through a Gson
 * JsonWriter into an in-memory okio buffer as UTF-8. The buffered bytes then become a RequestBody
 * typed application/json.
 */
package com.calrino.convert;

import com.google.gson.stream.JsonWriter;
import com.google.gson.Gson;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import retrofit2.Converter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private final Gson gson;
    private final com.google.gson.TypeAdapter<T> adapter;

    /** Request media type: application/json; charset=UTF-8 */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    /** Charset for request media to be encoded as. */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    GsonRequestBodyConverter(Gson gson, com.google.gson.TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }


    public RequestBody convert(T value) throws IOException {
        okio.Buffer buffer = new okio.Buffer();
        Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
        // newJsonWriter applies the Gson instance's settings, such as pretty printing and writing
        // nulls, to this output.
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing flushes the writer chain into the buffer. Reading the bytes before this could
        // miss characters still held in the OutputStreamWriter.
        jsonWriter.close();
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
    }
}
