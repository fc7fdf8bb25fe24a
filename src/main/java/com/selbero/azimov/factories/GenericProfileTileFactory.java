/*
 * Builds the list of profile tiles from the JSON array returned by CONFIG.myProfileTile(), and
 * falls back to a fixed default set when that string is empty or cannot be parsed. getProfileTiles
 * turns each array element into a tile through createTile. createTile resolves a Type from the
 * "type" field or, failing that, from the tile's URL, then applies title color, icon, login flag
 * and size. Both paths drop tiles whose isAvailable check fails, and height and column span
 * default to the Theme values 130 and 1.
 */
package com.selbero.azimov.factories;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.google.zxing.BarcodeFormat;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.ProfileTile;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.tile.BarcodeViewerTile;
import com.selbero.azimov.model.tile.InboxTile;
import com.selbero.azimov.model.tile.NoteTile;
import com.selbero.azimov.model.tile.RolesTile;
import com.selbero.azimov.model.tile.SettingTile;
import com.selbero.azimov.model.tile.WebsiteTile;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A factory that will create the profile tiles based on configuration, or the default ones.
 */
public class GenericProfileTileFactory implements ProfileTileFactory {

    /**
     * Tile kinds accepted in the "type" field, matched case-insensitively by name; QR_VIEWER and
     * BARCODE_CODE_39 are shorthands that build a fixed barcode viewer URL.
     */
    public enum Type {

        NOTES,
        INBOX,
        SETTINGS,
        WEBSITE,
        BARCODE_VIEWER,
        QR_VIEWER,
        BARCODE_CODE_39,
        ROLES,
    }

    @Override
    public List<ProfileTile> getProfileTiles() {
        String jsonString = CONFIG.myProfileTile();
        List<ProfileTile> profileTiles = null;
        if (!TextUtils.isEmpty(jsonString)) {
            List<ProfileTile> parsedTiles = new ArrayList<ProfileTile>();
            try {
                // A parse error here or on any element, such as a number where an object is
                // expected, jumps to the catch, and the defaults are returned instead of a partial
                // list. A valid array whose tiles are all unavailable yields an empty list, not
                // the defaults.
                JSONArray tileArray = new JSONArray(jsonString);
                for (int i = 0; i < tileArray.length(); i++) {
                    JSONObject tile = tileArray.getJSONObject(i);
                    ProfileTile profileTile = createTile(tile);
                    if (profileTile != null && profileTile.isAvailable(Controller.getAppContext())) {
                        parsedTiles.add(profileTile);
                    }
                }
                // only use the parsed tiles when the whole configuration could be read
                profileTiles = parsedTiles;
            } catch (JSONException e) {
                Log.info("ProfileTileFactory", "getMyProfileTiles", e);
            }
        }

        return (profileTiles == null) ? createDefaultTiles() : profileTiles;
    }

    protected List<ProfileTile> createDefaultTiles() {
        final List<ProfileTile> profileTiles = new ArrayList<ProfileTile>();

        final int colSpan = Theme.getIntOrDefault("my_profile_tile_default_tile_col_span", 1);
        final int height = Theme.getIntOrDefault("my_profile_tile_default_tile_height", 130);

        Context context = Controller.getInstance();

        // creat a list of all profile tiles by default.
        final List<ProfileTile> defaultProfileTiles = new ArrayList<ProfileTile>();

        defaultProfileTiles.add(new NoteTile(context.getString(R.string.attendee_my_profile_notes)));
        defaultProfileTiles.add(new InboxTile(context.getString(R.string.attendee_my_profile_inbox)));

        boolean showSettings = CONFIG.myProfileShowSettings();
        boolean isSettingsInTopBar = CONFIG.myProfileShowSettingsInTopBar();

        if (showSettings && !isSettingsInTopBar) {
            // add the settings if the settings is not supposed to be in the topbar
            defaultProfileTiles.add(new SettingTile(context.getString(R.string.attendee_my_profile_settings)));
        }

        // filter based on what is available
        for (ProfileTile profileTile : defaultProfileTiles) {
            if (profileTile.isAvailable(context)) {
                profileTiles.add(profileTile);
            }

            // Size is set on every default tile, including ones filtered out above; only the
            // available ones reach the returned list.
            profileTile.setHeight(height);
            profileTile.setColumnSpan(colSpan);
        }

        return profileTiles;
    }

    protected ProfileTile createTile(JSONObject jsonTile) throws JSONException {

        final int colSpan = Theme.getIntOrDefault("my_profile_tile_default_tile_col_span", 1);
        final int height = Theme.getIntOrDefault("my_profile_tile_default_tile_height", 130);

        String title = jsonTile.optString("title");
        String typeString = jsonTile.optString("type");
        Type type = null;
        ProfileTile profileTile = null;

        try {
            if (typeString != null) {
                // optString returns "" for a missing key, so typeString is not null here. An empty
                // or unknown name makes valueOf throw and leaves type null, which hands the
                // decision to the URL below. Locale.ROOT keeps the upper-casing independent of the
                // device language.
                type = Type.valueOf(typeString.toUpperCase(Locale.ROOT));
            }
        } catch (IllegalArgumentException ex) {
            type = null;
        }

        // link_url takes precedence; url is read only when link_url is missing or empty.
        String url = jsonTile.optString("link_url");
        if (TextUtils.isEmpty(url)) {
            url = jsonTile.optString("url");
        }

        // Reached only without a valid type. For example,
        // {"url":"/barcode_viewer?barcode_format=CODE_128"} passes the prefix test and becomes
        // BARCODE_VIEWER with that URL passed through. {"url":""} falls through to WEBSITE and is
        // then rejected by the empty-url check in the switch.
        if (type == null && url != null) {
            // this could be a website link
            if (url.equals("/inbox")) {
                type = Type.INBOX;
            } else if (url.equals("/notes")) {
                type = Type.NOTES;
            } else if (url.equals("/qr_viewer")) {
                type = Type.QR_VIEWER;
            } else if (url.startsWith("/barcode_viewer")) {
                type = Type.BARCODE_VIEWER;
            } else if (url.equals("/settings")) {
                type = Type.SETTINGS;
            } else {
                type = Type.WEBSITE;
            }
        }

        if (type == null) {
            Log.warn("ProfileTileFactory", "Invalid profile tile type: " + typeString);
            return null;
        }

        switch (type) {

            case NOTES:
                profileTile = new NoteTile(title);
                break;
            case INBOX:
                profileTile = new InboxTile(title);
                break;
            case SETTINGS:
                profileTile = new SettingTile(title);
                break;
            case QR_VIEWER:
                // Builds the viewer URL from the zxing format name, giving
                // "/barcode_viewer?barcode_format=QR_CODE&width=512&height=512"; the Code 39 case
                // below asks for a 512x256 area instead.
                profileTile = createBarcodeTile(title, "/barcode_viewer?barcode_format=" + BarcodeFormat.QR_CODE + "&width=512&height=512");
                break;
            case BARCODE_CODE_39:
                profileTile = createBarcodeTile(title, "/barcode_viewer?barcode_format=" + BarcodeFormat.CODE_39 + "&width=512&height=256");
                break;
            case BARCODE_VIEWER:
                profileTile = createBarcodeTile(title, url);
                break;
            case WEBSITE:
                if (TextUtils.isEmpty(url)) {
                    // have to have an url to show this
                    return null;
                }
                profileTile = new WebsiteTile(title, url);
                break;
            case ROLES:
                profileTile = new RolesTile(title);
                break;
        }

        String titleColor = jsonTile.optString("titleColor");
        if (!TextUtils.isEmpty(titleColor)) {
            // A color string that ViewUtil.parseHexColor cannot read yields null and leaves the
            // tile's existing text color unchanged.
            Integer color = ViewUtil.parseHexColor(titleColor);
            if (color != null) {
                profileTile.setTextColor(color);
            }
        }

        String thumbUrl = jsonTile.optString("thumb-android");
        if (!TextUtils.isEmpty(thumbUrl)) {
            profileTile.setIconName(thumbUrl);
        }

        boolean needsLogin;
        try {
            // getBoolean accepts JSON booleans and the strings "true" and "false". A missing key
            // throws, and optInt's default 0 then gives false.
            needsLogin = jsonTile.getBoolean("needs_login");
        } catch (JSONException e) {
            // the flag may also be given as 0 or 1
            needsLogin = jsonTile.optInt("needs_login", 0) == 1;
        }

        profileTile.setRequiresActivation(needsLogin);
        // Per-tile "height" and "column_span" values override the Theme defaults read at the top
        // of this method.
        profileTile.setHeight(jsonTile.optInt("height", height));
        profileTile.setColumnSpan(jsonTile.optInt("column_span", colSpan));

        return profileTile;
    }

    /**
     * Used by all three barcode cases; subclasses can override it to return a different
     * BarcodeViewerTile for the given title and URL.
     */
    protected BarcodeViewerTile createBarcodeTile(String title, String url) {
        return new BarcodeViewerTile(title, url);
    }

}
