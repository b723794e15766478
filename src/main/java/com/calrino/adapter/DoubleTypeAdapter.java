/*
 * Converts JSON values to and from Double for Gson. deserialize maps an empty string or the
 * literal text "null" to defaultValue and otherwise parses the element as a double. serialize
 * wraps the value in a JSON primitive.
 */
package com.calrino.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class DoubleTypeAdapter implements JsonDeserializer<Double>, JsonSerializer<Double> {
    /**
     * Returned for "" or "null" input; it stays 0 because nothing here changes it.
     */
    private double defaultValue = 0d;

    public DoubleTypeAdapter() {
    }

    public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsString can throw for some element kinds; that exception is swallowed so the element
        // still reaches getAsDouble below.
        try {
            if (json.getAsString().equals("") || json.getAsString().equals("null")) {//定义为double类型,如果后台返回""或者""null"",则返回defaultValue指定的值
                return defaultValue;
            }
        } catch (Exception ignore) {
        }
        try {
            return json.getAsDouble();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
