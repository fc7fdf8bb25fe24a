package com.dorralio.livesafesdk.rest.converters;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.dorralio.livesafesdk.tip.TipType;

import java.lang.reflect.Type;

/**
 * Sends a tip type as its bare id, the eventTypeId the server knows it by.
 */
public final class TipTypeSerializer implements JsonSerializer<TipType> {

    @Override
    public JsonElement serialize(TipType tipType, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(tipType.getValue());
    }
}
