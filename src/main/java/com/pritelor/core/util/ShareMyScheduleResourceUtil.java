/*
 * Looks up share-schedule text in SEMANTICS by key first; only if that gives an empty string is a
 * product-specific resource used instead.
 */
package com.pritelor.core.util;

import android.text.TextUtils;

import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.selbero.azimov.model.Reflect;

public class ShareMyScheduleResourceUtil {

    public static int getProductResourceId(String type, String key) {
        // For key "title" and source key "x", the resource name looked up is "title_x".
        return Reflect.getIdentifier(type, key + "_" +
                Product.getInstance().getShareScheduleSource().getKey());
    }

    public static String getLocalizedString(String key) {
        String localized = SEMANTICS.stringForKeyWithDefault(key, "");
        if (TextUtils.isEmpty(localized)) {
            localized = SEMANTICS.stringForKey(key, getProductResourceId("string", key));
        }
        return localized;

    }
}
