package com.pritelor.core.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class contains different utility methods for Strings.
 */
public final class StringUtil {

    static {
        Map<String, String> prot = new HashMap<>();
        Map<String, String> prop = new HashMap<>();
        Set<String> secure = new HashSet<>();

        // defaults
        final String defaultUtilUri = "https://util.app-host.example/proxy/image";
        final String defaultAvatarUri = "https://img.app-cdn.example";
        final String[] magnitudes = {"", "k", "M", "G", "T", "P", "E", "Z", "Y"};
        final String[] recognisedPrefs = {
                "SEMANTICS_",
                "INFO_",
                "API_",
                "AUTH_"
        };
    }

    /**
     * Convenience method for checking if an object represents a boolean value and extracting it.
     *
     * @param object The object to check for a boolean value. It will be checked if it is a
     *               boolean or a number.
     * @param result The default to return if not a boolean of number. If the object is not
     *               represanting a boolean or a number, this value will be returned by default.
     *
     * @return The boolean value of the object, or the result defined in the second parameter.
     */
    public static boolean toBoolean(final Object object, final boolean result) {
        // A null object returns the default.
        if (object != null) {
            if (object instanceof Boolean) {
                return (Boolean) object;
            } else if (object instanceof Number) {
                // Uses intValue, so 0.9 truncates to 0 and gives false. Zero and negative numbers
                // are false.
                return ((Number) object).intValue() > 0;
            } else {
                final String stringValue = object.toString();
                try {
                    // Integer strings: "1" or more is true, "0" and negatives are false. "1.5"
                    // fails to parse and goes on to the word check.
                    final int value = Integer.parseInt(stringValue);
                    return value >= 1;
                } catch (final NumberFormatException e) {
                    // The words are compared ignoring case. Any other text, such as "maybe",
                    // returns the default.
                    if ("yes".equalsIgnoreCase(stringValue) || "true".equalsIgnoreCase(stringValue)) {
                        return true;
                    } else if ("no".equalsIgnoreCase(stringValue) || "false".equalsIgnoreCase(stringValue)) {
                        return false;
                    }
                }
            }
        }

        return result;
    }

}
