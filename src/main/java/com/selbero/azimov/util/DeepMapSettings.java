/*
 * Lazily builds one shared set of deep map settings by parsing the JSON string from
 * CONFIG.deepMap() once, in the constructor. Parsing fills the enabled flag, the floor levels, the
 * default zoom, per-key label visibility and the region list, and fills type values grouped by
 * type from CONFIG.deepMapShowTypes(). When the config string is empty, enabled instead mirrors
 * isMeridianAvailable(). isDeepMapEnabled() checks the registered map creators first and only then
 * this flag, and resetInstance() drops the instance so the next getInstance() reparses the current
 * config.
 */
package com.selbero.azimov.util;

import android.text.TextUtils;
import android.util.SparseArray;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.pritelor.screen.map.DeepMapCreator;
import com.pritelor.screen.map.MapComponent;
import com.pritelor.screen.map.MapCreator;
import com.selbero.azimov.interfaces.InterfaceRegion;
import com.selbero.azimov.model.DeepMapRegion;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.OnlyDeepMapRegion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration settings for deep maps.
 */
@Deprecated
public class DeepMapSettings {
    private static DeepMapSettings instance;

    /**
     * True only when the config sets enabled to 1 and MapRegion reports a deep map column, or,
     * with no config string, when Meridian maps are available.
     */
    private boolean enabled = false;
    /**
     * Keeps 5 only if the config string is empty or fails to parse; otherwise optInt sets it to 0
     * when groundFloor is missing.
     */
    private int groundFloor = 5;
    /**
     * Keyed by the integer type; each key holds every show-type entry with that type, in config
     * order.
     */
    private SparseArray<List<DeepMapTypeValues>> typeValues = new SparseArray<>();

    /**
     * Default start floor level (a negative value defaults to {@link #groundFloor}).
     */
    private int startFloor;

    /**
     * Default zoom level.
     */
    private int defaultOutZoom;

    /**
     * All regions defined.
     */
    private List<InterfaceRegion> regions;

    private SparseArray<Integer> labelVisibility = new SparseArray<>();

    private static final Integer defaultLabelValue = 6000;

    /**
     * Has defined a custom region list?
     */
    private boolean hasRegionList;

    private DeepMapSettings() {
        String str = CONFIG.deepMap();

        // Created before any parsing so getRegions() returns a list even when the config is empty
        // or malformed.
        this.regions = new ArrayList<>();

        if (!TextUtils.isEmpty(str)) {
            try {
                // A malformed string throws here, leaving enabled false and the other fields at
                // their defaults.
                JSONObject json = new JSONObject(str);

                enabled = json.optInt("enabled") == 1;
                // Enabling in config is not enough: the map data must also expose the deep map
                // column.
                enabled &= MapRegion.hasDeepMapColumn();
                boolean routingEnabled = json.optInt("routingEnabled") == 1;
                boolean routeFromBlueDot = json.optInt("routeFromBlueDot") == 1;
                boolean enableUserTilt = json.optInt("enableUserTilt") == 1;
                groundFloor = json.optInt("groundFloor");
                startFloor = json.optInt("startFloorLevel");

                // A negative start level falls back to the ground floor, so startFloorLevel -1
                // with groundFloor 5 gives 5; a missing key gives 0, which is kept.
                if (startFloor < 0) {
                    startFloor = groundFloor;
                }

                int defaultRotation = json.optInt("default3DRotationDegrees");
                int defaultInScale = json.optInt("defaultOutScale");
                defaultOutZoom = json.optInt("defaultOutZoom");
                int showRoomDistance = json.optInt("showRoomDistance_android", 4000);
                int hideRoomDistance = json.optInt("hideRoomDistance_android", 5000);
                JSONArray jsonRegions = json.optJSONArray("regions");
                boolean findMeEnabled = json.optInt("findMeEnabled", 0) == 1;
                int findMeZoomLevel = json.optInt("findMeZoomLevel", 8);
                boolean showFindMeOnlyWithBeacons = json.optInt("showFindMeOnlyWithBeacons", 0) == 1;
                int version = json.optInt("version");
                int findMeTimeFrame = json.optInt("findMeTimeFrame", 5 * 60);
                int findMeTimeInterval = json.optInt("findMeTimeInterval", 30);
                int locationRadius = json.optInt("locationRadius", 50);

                JSONObject visibilityLabels = json.optJSONObject("visibilityLabel");
                if (null != visibilityLabels) {
                    Iterator<String> it = visibilityLabels.keys();
                    String k;

                    while (it.hasNext()) {
                        k = it.next();
                        // Keys and values must both parse as integers; a pair that fails is logged
                        // and skipped, so "3":"7000" is stored under 3 while "x":"1" is dropped.
                        try {
                            labelVisibility.put(Integer.parseInt(k), Integer.parseInt(visibilityLabels.getString(k)));
                        } catch (NumberFormatException ignored) {
                            Log.verbose("DeepMapSettings", "visibility label exception", ignored);
                        }
                    }
                }

                // When no pair was stored, keys 0, 2 and 5 default to 6000.
                if (labelVisibility.size() == 0) {
                    labelVisibility.put(0, defaultLabelValue);
                    labelVisibility.put(2, defaultLabelValue);
                    labelVisibility.put(5, defaultLabelValue);
                }

                if (null != jsonRegions && jsonRegions.length() > 0) {
                    hasRegionList = true;
                }

                // A null array still yields one region in parseRegions, while an empty one yields
                // none.
                parseRegions(jsonRegions);
                initTypeMap();
            } catch (JSONException ex) {
                Log.info("DeepMapSettings", "DeepMapSettings", ex);
            }
        } else {
            enabled = isMeridianAvailable();
        }
    }

    /**
     * Parse all region information.
     */
    private void parseRegions(JSONArray jsonRegions) {
        // With no regions array the list gets a single OnlyDeepMapRegion; otherwise each array
        // element becomes a DeepMapRegion.
        if (null == jsonRegions) {
            regions.add(new OnlyDeepMapRegion(""));
        } else {
            JSONObject jsonRegion;

            for (int i = 0; i < jsonRegions.length(); i++) {
                // Elements that are not JSON objects, or that DeepMapRegion rejects with a
                // JSONException, are logged and skipped without stopping the loop.
                try {
                    jsonRegion = jsonRegions.getJSONObject(i);
                    DeepMapRegion r = new DeepMapRegion(jsonRegion);
                    regions.add(r);
                } catch (JSONException ignored) {
                    Log.verbose("DeepMapSettings", "region json exception", ignored);
                }
            }
        }
    }

    /**
     * The next getInstance() builds a new instance from the current CONFIG values.
     */
    public static void resetInstance() {
        instance = null;
    }

    public static synchronized DeepMapSettings getInstance() {
        if (null == instance) {
            instance = new DeepMapSettings();
        }
        return instance;
    }


    /**
     * Read the list of map types.
     */
    private void initTypeMap() {
        DeepMapTypeValues vals;
        int type;
        int subtype;
        int value;
        int minValue;

        JSONArray showTypes = CONFIG.deepMapShowTypes();
        List<DeepMapTypeValues> tmp;

        // Entries missing type or value make getInt throw and are skipped, while subtype and
        // min_value default to 0; {type 3, value 10} and {type 3, subtype 1, value 20} both land
        // in the list under key 3.
        for (int i = 0; i < showTypes.length(); i++) {
            try {
                JSONObject obj = showTypes.getJSONObject(i);
                type = obj.getInt("type");
                subtype = obj.optInt("subtype", 0);
                value = obj.getInt("value");
                minValue = obj.optInt("min_value", 0);

                tmp = typeValues.get(type);

                if (null == tmp) {
                    tmp = new ArrayList<>();
                    typeValues.put(type, tmp);
                }

                tmp.add(new DeepMapTypeValues(subtype, value, minValue));

            } catch (JSONException e) {
                Log.verboseFor(this, "initTypeMap() JSON ERROR");
            }
        }
    }


    /**
     * Get default out zoom value.
     */
    public int getDefaultOutZoom() {
        return defaultOutZoom;
    }

    /**
     * Get all regions.
     */
    public List<InterfaceRegion> getRegions() {
        return regions;
    }

    /**
     * True only when the Meridian config flag is on, the MeridianMapFragment class loads by
     * reflection, and MapRegion reports a Meridian map column.
     */
    public boolean isMeridianAvailable() {
        if (CONFIG.meridianMapsEnabled()) {
            try {
                Class.forName("com.pritelor.arubabeacons.map.MeridianMapFragment");
                return MapRegion.hasMeridianMapColumn();
            } catch (ClassNotFoundException e) {
                return false;
            }
        }

        return false;
    }

    /**
     * Is the deep map enabled?
     *
     * @return true if a deep map creator is registered, or if enabled and deep map information is available
     */
    public boolean isDeepMapEnabled() {
        // Any registered DeepMapCreator makes the deep map enabled, whatever the config flag says.
        List<MapCreator> creators = Product.getInstance().getScreenComponent(MapComponent.class).getMapCreatorRegistry().getAll();
        for (MapCreator creator : creators) {
            if (creator instanceof DeepMapCreator) {
                return true;
            }
        }

        // Otherwise the config flag must be set and Meridian must still be available at call time.
        if (enabled) {
            return isMeridianAvailable();
        }

        return false;
    }

    /**
     * Returns true if we have regions
     */
    public boolean hasRegions() {
        return hasRegionList;
    }

}
