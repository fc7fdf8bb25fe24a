/*
 * Decides whether content is accessible by matching restriction strings against the permission
 * names from Sync.getPermissions. A restriction is either a JSON object whose keys are permission
 * names with value 1, or a bare permission name; getEventStatus turns a failed check into a hidden
 * or disabled status. MakeJsonRestrictions builds such JSON from the Permission enum, turning
 * underscores into dots.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.util.Log;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Restrictions {

    private static Restrictions instance;

    public enum Permission {
        attendee_list, attendee_messaging_instant, attendee_messaging_email, attendee_stream, attendee_polls,
        custom_p1, custom_p2, custom_p3, custom_p4, custom_p5, custom_p6, custom_p7, custom_p8,
        media_video, action_connections
    }

    public enum EventRestrictionStatus {
        HIDDEN, DISABLED, NORMAL
    }

    protected Restrictions() {
    }

    public static Restrictions getInstance() {

        if (instance == null) {
            instance = new Restrictions();
        }

        return instance;
    }

    /**
     * Checks the restrictions of the specified session and returns its status
     *
     * @param context      Context
     * @param restrictions restrictions as JSON
     * @param visibility   visibility of the session when it is restricted
     * @return status
     */
    public EventRestrictionStatus getEventStatus(final Context context, final String restrictions, final String visibility) {

        // Only a restriction that is set, a visibility that is set and a failed check change the
        // status: "enabled" gives DISABLED, "visible" and "hidden" both give HIDDEN, and any other
        // visibility stays NORMAL.
        if (!TextUtils.isEmpty(restrictions) && !TextUtils.isEmpty(visibility)) {
            if (!isAllowed(context, restrictions)) {
                if (visibility.equals("enabled")) {
                    return EventRestrictionStatus.DISABLED;
                }
                if (visibility.equals("visible") || visibility.equals("hidden")) {
                    return EventRestrictionStatus.HIDDEN;
                }
            }
        }

        return EventRestrictionStatus.NORMAL;
    }

    public boolean isAllowed(final Context context, final String restrictions) {
        // An empty or null restriction allows access.
        if (!TextUtils.isEmpty(restrictions)) {

            try {
                JSONObject json = new JSONObject(restrictions);

                return matchesRestrictions(json);
            } catch (JSONException ignored) {
                // Not JSON: treat the string as a single permission name
                return Sync.getPermissions().contains(restrictions);
            }
        }

        return true;
    }

    public boolean matchesRestrictions(final JSONObject json) {
        final List<String> permissions = Sync.getPermissions();
        if (null != json) {
            for (final Iterator<String> it = json.keys(); it.hasNext(); ) {
                final String key = it.next();
                // optInt gives 0 for a missing or non-numeric value and converts numeric strings,
                // so the "1" written by addKey counts. For example
                // {"attendee.list":"1","media.video":0} with permissions [attendee.list] returns
                // true.
                final int permission = json.optInt(key);
                if (permission == 1
                        && permissions.contains(key)) {
                    return true;
                }
            }

            // An empty object grants nothing, as does a null one below.
            return false;
        }


        return false;
    }

    public boolean isPermitted(final Permission permission) {
        JSONObject json = MakeJsonRestrictions.forPermission(permission).build();
        return matchesRestrictions(json);
    }

    public static class MakeJsonRestrictions {
        JSONObject json;

        public MakeJsonRestrictions() {
            json = new JSONObject();
        }

        /**
         * Begins building restrictions with a permission chosen from {@link Restrictions.Permission}
         *
         * @return the restrictions builder
         */
        public static MakeJsonRestrictions forPermission(final Permission permission) {
            MakeJsonRestrictions restrictionsBuilder = new MakeJsonRestrictions();
            restrictionsBuilder.addPermission(permission);
            return restrictionsBuilder;
        }

        public MakeJsonRestrictions addPermission(final Permission permission) {
            // Enum names use underscores and permission keys dots, e.g. attendee_messaging_email
            // becomes attendee.messaging.email.
            addKey(permission.toString().replaceAll("_", "."));
            return this;
        }

        public MakeJsonRestrictions addKey(String key) {
            try {
                // Stored as the string "1", which matchesRestrictions reads back through optInt.
                json.put(key, "1");
            } catch (JSONException e) {
                Log.error("Restriction", "add", e);
            }
            return this;
        }

        public JSONObject build() {
            return json;
        }
    }
}
