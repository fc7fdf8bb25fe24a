/*
 * Gson deserializer for Organization: it parses the object with a separate Gson that knows the
 * TipType deserializer, then splits the tip types into a visible list, returned by getTipTypes,
 * and the complete list, returned by getAllTipTypes.
 */
package com.dorralio.livesafesdk.base;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.dorralio.livesafesdk.rest.converters.TipTypeDeserializer;
import com.dorralio.livesafesdk.tip.TipType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OrganizationDeSerializer implements JsonDeserializer<Organization> {
	
	@Override
	public Organization deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
		
		if(json.isJsonObject()) {

			// The object is turned back into text and parsed by a fresh Gson rather than through
			// the context, so this deserializer is not invoked again for the same Organization.
			final String organizationJson = json.getAsJsonObject().toString();
			final GsonBuilder builder = new GsonBuilder();
			builder.registerTypeAdapter(TipType.class, new TipTypeDeserializer());
			final Organization organization = builder.create().fromJson(organizationJson, Organization.class);
			final List<TipType> allTipTypes = organization.getTipTypes();
			final List<TipType> visibleTipTypes = new ArrayList<>();
			// Requires the JSON to contain the eventTypes array; the loop keeps the original
			// order.
			for (TipType tipType: allTipTypes) {
				if(tipType.isVisible()) {
					visibleTipTypes.add(tipType);
				}
			}
			organization.setTipTypes(visibleTipTypes);
			organization.setAllTipTypes(allTipTypes);
			return organization;
		}

		// A non-object element, such as JSON null, yields a null organization.
		return null;

	}

}
