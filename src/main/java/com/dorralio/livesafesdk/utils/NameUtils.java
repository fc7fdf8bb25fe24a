package com.dorralio.livesafesdk.utils;

import android.text.TextUtils;

public final class NameUtils {

    /**
     * The upper-case first letters of the first and last words: "jane q doe" gives "JD", "Jane"
     * gives "J", an empty name gives "".
     */
    public static String getInitials(String name) {
        if (TextUtils.isEmpty(name) || name.trim().isEmpty()) {
            return "";
        }
        String[] words = name.trim().split("\\s+");
        String initials = words[0].substring(0, 1);
        if (words.length > 1) {
            initials += words[words.length - 1].substring(0, 1);
        }
        return initials.toUpperCase();
    }
}
