package com.selbero.azimov.pojo.validators;

import android.text.TextUtils;

import com.selbero.azimov.interfaces.AccessRestrictionValidator;
import com.selbero.azimov.pojo.EventWithRestriction;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Checks if a required permission in the list of granted permissions
 */
public class UserPermissionValidator extends AccessRestrictionValidator {

    /**
     * List of permissions
     */
    private final Set<String> permissions = new HashSet<>(Sync.getPermissions());

    @Override
    protected boolean isRestricted(EventWithRestriction item) {
        String restrictionRequired = item.getName();

        if (TextUtils.isEmpty(restrictionRequired)) {
            return true;
        }

        //Check if the restriction is JSON data (an object or an array) and verify it.
        try {
            Object requiredData = new JSONTokener(restrictionRequired).nextValue();

            if (requiredData instanceof JSONObject) {
                return hasPermittedKey((JSONObject) requiredData);
            }
            if (requiredData instanceof JSONArray) {
                return hasPermittedItem((JSONArray) requiredData);
            }
        } catch (JSONException e) {
            Log.verbose("SimpleValidator", e.toString());
        }

        //This is not a JSON format so we should check if any of the permissions in the list matches our
        //needed restriction
        for(String restriction : restrictionRequired.split(",")) {
            for(String permission : permissions) {
                if(permission.equalsIgnoreCase(restriction.trim())) {
                    return true;
                }
            }
        }

        //Check if the whole restriction value is one of the granted permissions
        return permissions.contains(restrictionRequired);
    }

    /**
     * Determine if the JSON object has a key set to 1 that is a granted permission
     * @param jsonObject jsonObject
     * @return True if the object is empty or such a key is found
     */
    private boolean hasPermittedKey(JSONObject jsonObject) {
        if (jsonObject.length() == 0) {
            return true;
        }

        Iterator<String> iter = jsonObject.keys();

        while (iter.hasNext()) {
            String role = iter.next();
            if (jsonObject.optInt(role) == 1 && permissions.contains(role)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Determine if the JSON array contains a granted permission
     * @param jsonArray jsonArray
     * @return True if the array is empty or such an item is found
     * @throws JSONException occurs when parsing the JSON data
     */
    private boolean hasPermittedItem(JSONArray jsonArray) throws JSONException {
        int rolesCount = jsonArray.length();

        if (rolesCount == 0) {
            return true;
        }

        for (int i = 0; i < rolesCount; i++) {
            String role = jsonArray.getString(i);

            if (permissions.contains(role)) {
                return true;
            }
        }

        return false;
    }

}
