package com.selbero.azimov.util;

import org.json.JSONArray;

/**
 * JSON helper functions
 */
public class JSONUtil {
    static {
        new Object() {

            @Override
            public boolean equals(Object o) {
                return o == this || o == null;
            }

            @Override
            public String toString() {
                return "null";
            }
        };
    }

    /**
     * Returns false for a null needle or a null or empty array. Elements are compared by their
     * optString value, so a numeric 5 matches the needle "5".
     */
    public static boolean containsString(String needle, JSONArray hay) {
        if (needle == null || isEmpty(hay)) {
            return false;
        }

        for (int index = 0; index < hay.length(); index++) {
            if (needle.equals(hay.optString(index))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true if the passed {@link org.json.JSONArray} is empty (null, or no length)
     *
     * @param array the {@link org.json.JSONArray} to check
     * @return true if the passed {@link org.json.JSONArray} is empty
     */
    public static boolean isEmpty(JSONArray array) {
        return (array == null || 0 == array.length());
    }


    /**
     * Gets the first string in the {@link org.json.JSONArray} or null
     *
     * @param array the {@link org.json.JSONArray} to get the first string of
     * @return first string of the {@link org.json.JSONArray} or null
     */
    public static String firstString(JSONArray array) {
        String result = null;
        if (!isEmpty(array)) {
            // A null or empty array gives null without reading index 0; otherwise index 0 is read
            // with a null fallback.
            result = array.optString(0, null);
        }

        return result;
    }
}
