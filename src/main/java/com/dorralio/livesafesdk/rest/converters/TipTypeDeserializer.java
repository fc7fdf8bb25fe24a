/*
 * Turns the JSON for a tip type into a TipType for Gson. A full object with displayName is built
 * straight from its fields. An object with only eventTypeId, or a bare number, is looked up by id
 * in the local TipTypeTable; when the table has no row, the result is an empty-text TipType with
 * that id. Any other JSON shape is logged and becomes a placeholder with id -1.
 */
package com.dorralio.livesafesdk.rest.converters;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.base.TipTypeTable;
import com.dorralio.livesafesdk.tip.TipType;

import java.lang.reflect.Type;

public final class TipTypeDeserializer implements JsonDeserializer<TipType> {
    private final String TAG = TipTypeDeserializer.class.getSimpleName();


    /**
     * The table is opened with the context held by ZensaRixSDK. For example, id 7 with no stored
     * row returns TipType(7, "", "", "", "", "").
     */
    private TipType getFromDB(int tipTypeId) {
        TipTypeTable tipTypeTable = TipTypeTable.init(ZensaRixSDK.getInstance().getContext());
        TipType tipType = tipTypeTable.get(tipTypeId);
        if(tipType == null) {
            tipType = new TipType(tipTypeId, "", "", "", "", "");
        }
        return tipType;
    }

    @Override
    public TipType deserialize(JsonElement element, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        if(element.isJsonObject()) {
            JsonObject jsonObject = element.getAsJsonObject();
            // eventTypeId is read first because both object forms need it.
            int eventTypeId = jsonObject.getAsJsonPrimitive("eventTypeId").getAsInt();
            if(jsonObject.has("displayName")) {
                String displayName = jsonObject.getAsJsonPrimitive("displayName").getAsString();
                String imageName = jsonObject.getAsJsonPrimitive("imageName").getAsString();
                String mapImageName = jsonObject.getAsJsonPrimitive("mapImageName").getAsString();
                String hintText = "";
                String chatText = "";
                // chatText is read only when hintText is present, so the two are expected to
                // arrive together; otherwise both stay empty.
                if(jsonObject.has("hintText")) {
                    hintText = jsonObject.getAsJsonPrimitive("hintText").getAsString();
                    chatText = jsonObject.getAsJsonPrimitive("chatText").getAsString();
                }

                JsonPrimitive anonymousDisabledPrimitive = jsonObject.getAsJsonPrimitive("isAnonymousDisabled");
                JsonPrimitive visiblePrimitive = jsonObject.getAsJsonPrimitive("visible");

                // Missing flags fall back to anonymous reporting allowed and the type shown: an
                // object without isAnonymousDisabled and visible gives false and true.
                boolean isAnonymousDisabled = false;
                boolean isVisible = true;
                if (anonymousDisabledPrimitive != null){
                    isAnonymousDisabled = anonymousDisabledPrimitive.getAsBoolean();

                }
                if (visiblePrimitive != null){
                    isVisible = visiblePrimitive.getAsBoolean();
                }
                return new TipType(eventTypeId, displayName, imageName, mapImageName, hintText, chatText, isAnonymousDisabled, isVisible);
            } else {
                return getFromDB(eventTypeId);
            }
        } else if(element.isJsonPrimitive()) {
            int eventTypeId = element.getAsJsonPrimitive().getAsInt();
            return getFromDB(eventTypeId);
        } else {
            // some error occurred
            Log.e(TAG, "invalid TipType response! " + element.toString());
            TipType tipType = new TipType(-1, "", "", "", "", "");

            return tipType;
        }
    }
}
