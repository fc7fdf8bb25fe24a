/*
 * Converts objects to and from JSON through one lazily created shared mapper that maps property
 * names to lower case with underscores. Any failure is wrapped in a ProximityException, with
 * separate error codes for serializing and parsing.
 */
package com.ralrelix.proximity.support;

import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.internal.json.LowerCaseWithUnderscoresPropertyNameMapper;
import com.ralrelix.proximity.core.error.ProximityErrorCode;
import com.ralrelix.proximity.core.error.ProximityException;


public final class ProximityJson {

    private static JsonMapper mapper;

    /**
     * Synchronized so that concurrent first calls create and configure only one mapper.
     */
    private static synchronized JsonMapper getMapper() {
        if (mapper == null) {
            mapper = new JsonMapper();
            mapper.addPropertyNameMapper(new LowerCaseWithUnderscoresPropertyNameMapper(), new Class[0]);
            
        }
        return mapper;
    }

    public static <T> String toJson(T obj) {
        try {
            return getMapper().toJson(obj);
        } catch (Exception e) {
            throw new ProximityException(ProximityErrorCode.PROXIMITY_INTERNAL_JSONIFY_ERROR, e);
        }

    }

    public static <T> T fromJson(String jsonString, Class<T> clazz) {
        try {
            // The mapper takes the class first, the reverse of this method's argument order.
            return getMapper().fromJson(clazz, jsonString);
        } catch (Exception e) {
            throw new ProximityException(ProximityErrorCode.PROXIMITY_INTERNAL_JSON_PARSE_ERROR, e);
        }
    }
}
