/*
 * Parses the multi-event catalog JSON into the local caches. refreshCategoryListCache replaces the
 * category table from a "categories" array. cacheFeed accepts either a bare array of events or an
 * object holding "featured" and "events" arrays; it turns each entry into a Pid through parsePids
 * and parsePid and hands the lists to CachePidTable. Object feeds also pass "meta.cluster_group"
 * to the app's AppInfoProvider component. JSON errors are logged at verbose level rather than
 * thrown, and all methods are static with no shared state.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.baseDb.CachePidCategoryTable;
import com.selbero.azimov.model.baseDb.CachePidTable;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MultiEventCatalogUtil implements Serializable {

    /**
     * Clears old category list data and adds new categories after extracting
     * them from the supplied json.
     * */
    public static void refreshCategoryListCache(
            final Context context, final String raw) {
        // A null context or an empty payload returns before anything is touched, so the existing
        // category cache survives.
        if(context == null || TextUtils.isEmpty(raw)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(raw);
            // optJSONArray returns null when the key is missing or holds a non-array. In that case
            // the method skips both the delete and the add, so a payload without categories leaves
            // the old cache in place.
            final JSONArray cats = object.optJSONArray("categories");

            if(cats != null) {
                // The table is cleared first, so the cache ends up holding only the new list and
                // not a merge with stale rows.
                CachePidCategoryTable.getInstance(context).deleteAll();
                CachePidCategoryTable.getInstance(context).addCategories(cats);
            }
        } catch (JSONException ex) {
            // On malformed JSON the exception is thrown before deleteAll runs, so the old
            // categories are kept.
            Log.verbose("MultiEventCatalogUtil", "refreshCategoryListCache: " + ex.getMessage());
        }
    }

    /**
     * Validates json being a JSONArray or JSONObject with featured and events arrays
     * from cluster feed. For every found feed it cache pids.
     * */
    public static void cacheFeed(final Context context, final String raw) {
        if(context == null || TextUtils.isEmpty(raw)) {
            return;
        }

        // JSONTokener.nextValue decides the shape: an array, an object or a scalar. Any other
        // value, such as a number or bare string, matches neither branch below and nothing is
        // cached.
        final JSONTokener tokener = new JSONTokener(raw);

        Object json = null;
        try {
            json = tokener.nextValue();
        } catch (JSONException ex) {
            // After a parse failure json stays null, so both instanceof checks fail and the method
            // does nothing more.
            Log.verbose("MultiEventCatalogUtil", "JSON feed is invalid");
        }

        if(json instanceof JSONArray) {
            ArrayList<Pid> cats = parsePids((JSONArray) json);

            // A bare array carries no featured split, so every entry is saved with the second
            // argument 0, the same value used for the "events" list below.
            CachePidTable.getInstance(context).savePids(cats, 0);
        } else if(json instanceof JSONObject) {
            final JSONObject p = (JSONObject) json;

            final JSONArray featured  = p.optJSONArray("featured");
            if(featured != null) {
                final ArrayList<Pid> pids = parsePids(featured);
                // Featured entries are saved with 1 and events with 0. Each list is saved only
                // when its key holds an array.
                CachePidTable.getInstance(context).savePids(pids, 1);
            }

            final JSONArray events  = p.optJSONArray("events");
            if(events != null) {
                final ArrayList<Pid> pids = parsePids(events);
                CachePidTable.getInstance(context).savePids(pids, 0);
            }

            // This runs after the pids are saved and only for object feeds. A bare-array feed
            // leaves the stored cluster group unchanged.
            applyClusterGroup(p);
        }
    }

    /**
     * Returns an empty list, never null, for a null array. Each element is parsed on its own, so
     * one bad entry does not drop the rest.
     */
    private static ArrayList<Pid> parsePids(final JSONArray all){
        ArrayList<Pid> cats = new ArrayList<Pid>();

        if(all == null) {
            return cats;
        }

        Pid pid;
        for(int i=0; i < all.length(); i++) {
            try {
                // getJSONObject throws for a non-object element, for example a number. The catch
                // below skips only that index.
                pid = parsePid(all.getJSONObject(i));
                if(pid != null) {
                    cats.add(pid);
                }
            } catch (JSONException ex) {
                Log.verbose("MultiEventCatalogUtil", "getPidsFromJsonArray" + ex.getMessage());
            }
        }
        return cats;
    }

    /**
     * Returns null when the object is null or lacks a string-convertible "id". Callers drop those
     * entries.
     */
    private static Pid parsePid(final JSONObject obj) {
        if(obj == null) {
            return null;
        }
        try {
            Pid pid = new Pid();
            // "id" is the only required key. getString throws when it is absent, which sends
            // control to the catch and makes the whole entry null.
            pid.setId(obj.getString("id"));
            pid.setTitle(optNullableString(obj, "title"));
            // Missing "active" defaults to 1 and missing "category" to -1, matching the Pid
            // constructor and the pid table defaults.
            pid.setActive(obj.optInt("active", 1));
            pid.setTimeStart(optNullableString(obj, "start_date"));
            pid.setTimeStop(optNullableString(obj, "end_date"));
            pid.setStartDateTz(optNullableString(obj, "start_date_tz"));
            pid.setEndDateTz(optNullableString(obj, "end_date_tz"));
            pid.setTz(optNullableString(obj, "tz"));
            pid.setCity(optNullableString(obj, "city"));
            pid.setCountry(optNullableString(obj, "country"));
            pid.setGpsLat(optNullableString(obj, "gps_lat"));
            pid.setGpsLng(optNullableString(obj, "gps_lng"));
            pid.setPictureUrl(optNullableString(obj, "image_url"));
            pid.setDescription(optNullableString(obj, "description"));
            pid.setWebsite(optNullableString(obj, "website"));
            pid.setPictureThumb(optNullableString(obj, "thumb_image"));
            pid.setBackgroundImageUrl(optNullableString(obj, "background_image_url"));
            pid.setVenue(optNullableString(obj, "venue"));
            pid.setOriginalCode(optNullableString(obj, "original_code"));
            pid.setOriginalId(optNullableString(obj, "original_id"));
            pid.setRegistrationLink(optNullableString(obj, "registration_url"));
            final JSONObject storeLinks = obj.optJSONObject("store_links");
            if(storeLinks != null) {
                // Only store_links.android.launch is read. It uses optString directly, so a
                // missing "launch" becomes an empty string rather than null.
                JSONObject android = storeLinks.optJSONObject("android");
                if(android != null) {
                    pid.setStoreLink(android.optString("launch"));
                }
            }

            pid.setCategory(obj.optInt("category", -1));
            // cache password reset page url
            pid.setPasswordResetPageUrl(optNullableString(obj, "password_reset_page_url"));

            final JSONObject extra = obj.optJSONObject("extra");
            if (extra != null) {
                final String extraStr = extra.toString();
                boolean extraFound = false; // helps identifying runtime errors
                if (!TextUtils.isEmpty(extraStr)) {
                    extraFound = true;
                    pid.setExtra(extraStr);
                }
                if (CONFIG.multiDbPickerEnabled() && extraFound == false) {
                    Log.warn("MultiEventCatalogUtil", "WARNING - This is a Multi-Event app but the Extra JSON blob was either not set or parsed properly!");
                }

                // cache auth url
                pid.setAuthUrl(optNullableString(extra, "url"));
                // cache api token
                final String apiToken = optNullableString(extra, "apiToken");
                pid.setAuthToken(apiToken);
                // cache api_token ONLY if apiToken is not found
                // backward compatibility
                if (TextUtils.isEmpty(apiToken)) {
                    // Example: extra {"api_token":"t"} gives an empty "apiToken", so the token
                    // becomes "t". When both keys are present, "apiToken" wins.
                    pid.setAuthToken(optNullableString(extra, "api_token"));
                }
            }
            

            // The app-wide start-up login setting forces login for every pid. login_required 0
            // still yields true when AttendeeApi reports login required on start.
            final boolean mustLogin = (
                obj.optInt("login_required", 0) > 0 ||
                     AttendeeApi.isLoginRequiredOnStart(Controller.getAppContext())
            );

            pid.setLoginRequired(mustLogin);
            pid.setMagicLinkEnabled(obj.optInt("magic_link_enabled", 0) > 0);
            return pid;
        } catch (JSONException ex) {
            Log.verbose("MultiEventCatalogUtil", "buildPid: " + ex.getMessage());
        }
        return null;
    }

    private static void applyClusterGroup(final JSONObject json) {
        // When "meta" or "cluster_group" is missing, clusterGroup stays null and null is still
        // passed to setClusterGroup.
        String clusterGroup = null;
        try {
            final JSONObject meta = json.getJSONObject("meta");
            clusterGroup = meta.getString("cluster_group");
        } catch (JSONException ex) {
            Log.verbose("MultiEventCatalogUtil", "Unable to parse cluster guides 'meta' object");
        }

        // Cache the setting (if existing)
        Product.getInstance().getAppComponent(AppInfoProvider.class).setClusterGroup(clusterGroup);
    }

    /**
     * On Android's org.json, optString returns "" for a missing key and the text "null" for a JSON
     * null. This maps the literal "null" to Java null, so a missing key yields "" while an
     * explicit null yields null.
     */
    private static String optNullableString(final JSONObject parent, final String key) {
        final String str = parent.optString(key);
        
        return JSONObject.NULL.toString().equals(str) ? null : str;
    }
}
