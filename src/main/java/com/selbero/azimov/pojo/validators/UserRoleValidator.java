package com.selbero.azimov.pojo.validators;

import android.text.TextUtils;

import com.selbero.azimov.interfaces.AccessRestrictionValidator;
import com.selbero.azimov.pojo.EventWithRestriction;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.Log;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks if a required role in the list of granted roles
 */
public class UserRoleValidator extends AccessRestrictionValidator {

    /**
     * List of roles
     */
    private List<String> roles = Sync.getUserRoles();

    /**
     * Determine if the JSON object has a key set to 1 that is one of our roles
     * @param jsonObject jsonObject
     * @return True if the object is empty or such a key is found
     */
    private boolean hasRoleKey(JSONObject jsonObject) {
        if (jsonObject.length() == 0) {
            return true;
        }

        Iterator<String> iter = jsonObject.keys();

        //Iterate through all the items in the JSON object and check if it is in our role list
        while (iter.hasNext()) {
            String role = iter.next();
            if (jsonObject.optInt(role) == 1 && roles.contains(role)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected boolean isRestricted(EventWithRestriction item) {
        if(item == null) {
            return true;
        }

        String roleRequiredData = item.getName();

        if (TextUtils.isEmpty(roleRequiredData)) {
            return true;
        }

        try {
            JSONArray requiredRoles = new JSONArray(roleRequiredData);

            int rolesCount = requiredRoles.length();

            if (rolesCount == 0) {
                return true;
            }

            for (int i = 0; i < rolesCount; i++) {
                String role = requiredRoles.getString(i);

                if (roles.contains(role)) {
                    return true;
                }
            }

            return false;
        } catch (JSONException e) {
            //This is technically not an Array, so let's go with object.
            Log.verbose("UserRoleValidator", e.toString());
        }

        try {
            //Try to parse this as a key
            return hasRoleKey(new JSONObject(roleRequiredData));
        }catch(JSONException e) {
            //This is technically not an object, so let's fallback on a simple string match instead.
            Log.verbose("UserRoleValidator", e.toString());
        }

        //Fallback on a simple string match.
        for(String restriction : roleRequiredData.split(",")) {
            for(String role : roles) {
                if(role.equalsIgnoreCase(restriction.trim())) {
                    return true;
                }
            }
        }

        return false;
    }
}
