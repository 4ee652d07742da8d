/*
 * Gson adapter that writes Joda DateTime values as their ISO-8601 text and parses that text back.
 * Once registered for DateTime, it lets DateTime fields round-trip through JSON.
 */
package com.cyretra.essenzaapp.download;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.joda.time.DateTime;

import java.lang.reflect.Type;

public class DateTimeTypeAdapter implements JsonDeserializer<DateTime>, JsonSerializer<DateTime> {
    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.toString());
    }

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // The offset in the string fixes the instant, but the result is expressed in the default
        // time zone; a string that cannot be parsed throws IllegalArgumentException.
        return new DateTime(json.getAsString());
    }
}
