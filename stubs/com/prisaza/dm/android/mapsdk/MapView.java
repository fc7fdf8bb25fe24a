package com.prisaza.dm.android.mapsdk;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prisaza.dm.android.routing.MapRouteInfo;
import com.prisaza.dm.android.routing.Route;
import com.prisaza.dm.android.routing.Router;
import com.prisaza.dm.android.utils.DeepMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the indoor-map SDK's OpenGL map view (com.prisaza DeepMap SDK), a renderer: it
 * reads the map package's levels and features (map.json: its level names, lowest first; each
 * feature's original serial, name, longitude, latitude, level), lists the levels and shows each
 * feature of the current level as a plain label, a tap on which is a tap on the feature; it keeps
 * the map and level that the app sets, reports ready once a map is set, and routes in a straight
 * line between two points. Camera, selection, highlight and user-location calls are accepted.
 */
public class MapView extends FrameLayout {

    /** How the camera follows the user along a route. */
    public enum HDMUserTrackingMode { HDMUserTrackingModeNone, HDMUserTrackingModeFollow }

    /** Told when a map set with {@link #setData(DeepMap)} is loaded. */
    public interface ReadyDelegate {
        void onMapReady();
    }

    /** Told when the user taps a map feature. */
    public interface FeatureClickDelegate {
        void onFeatureClicked(long featureId, String originalSerial);
    }

    /** A map feature: its centre and attributes. */
    public static class Feature {
        private final HDMVec3 center;
        private final Map<String, String> attributes;

        public Feature(HDMVec3 center, Map<String, String> attributes) {
            this.center = center;
            this.attributes = attributes;
        }

        public HDMVec3 getCenter() {
            return center;
        }

        public Map<String, String> getAttributes() {
            return attributes;
        }
    }

    /** Finds the map's features; a feature's id is its place in map.json plus one, 0 is no feature. */
    public class Locator {
        public long getFeatureIdByOriginalSerial(String originalSerial) {
            for (int i = 0; i < features.size(); i++) {
                if (features.get(i).getAttributes().get("original_serial").equals(originalSerial)) {
                    return i + 1;
                }
            }
            return 0L;
        }

        public Feature getFeatureById(long featureId) {
            return featureId > 0 && featureId <= features.size() ? features.get((int) featureId - 1) : null;
        }
    }

    /** A route laid on the map. */
    public static class RoutingPathFeature {
        private final MapRouteInfo mapRouteInfo;

        RoutingPathFeature(MapRouteInfo mapRouteInfo) {
            this.mapRouteInfo = mapRouteInfo;
        }

        public MapRouteInfo getMapRouteInfo() {
            return mapRouteInfo;
        }
    }

    private final Locator locator = new Locator();
    private final List<Feature> features = new ArrayList<>();
    private final List<Integer> levels = new ArrayList<>();
    private FeatureClickDelegate featureClickDelegate;
    private DeepMap data;
    private boolean nativeInitialized;
    private ReadyDelegate readyDelegate;
    private int level;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in keeps no native state, so any number of views may live side by side. */
    public static void setUseMultiInstance(boolean multiInstance) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        readyDelegate = null;
    }

    public DeepMap getData() {
        return data;
    }

    /** Loads the map; the ready delegate is told once it is loaded. */
    public void setData(DeepMap map) {
        data = map;
        nativeInitialized = false;
        features.clear();
        levels.clear();
        // the package's folder once installed (a map listed before its install names the download folder)
        File installed = new File(DeepMap.getMapFilesPath(getContext()), map.customerName + File.separator + map.projectName
                + File.separator + map.creationDate);
        try (Reader reader = new FileReader(new File(installed, "map.json"))) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (int i = 0; json.has("levels") && i < json.getAsJsonArray("levels").size(); i++) {
                levels.add(i);
            }
            for (JsonElement e : json.has("features") ? json.getAsJsonArray("features") : new JsonArray()) {
                JsonObject f = e.getAsJsonObject();
                Map<String, String> attributes = new HashMap<>();
                for (String key : new String[] {"original_serial", "name", "level"}) {
                    attributes.put(key, f.get(key).getAsString());
                }
                features.add(new Feature(new HDMVec3(f.get("longitude").getAsDouble(), f.get("latitude").getAsDouble(),
                        f.get("level").getAsInt() * getMapLevelHeight()), attributes));
            }
        } catch (IOException | RuntimeException e) {
            // a package without features shows none
        }
        showLabels();
        post(() -> {
            nativeInitialized = data != null;
            if (nativeInitialized && readyDelegate != null) {
                readyDelegate.onMapReady();
            }
        });
    }

    public boolean isNativeInitialized() {
        return nativeInitialized;
    }

    public void setReadyDelegate(ReadyDelegate readyDelegate) {
        this.readyDelegate = readyDelegate;
    }

    public void setFeatureClickDelegate(FeatureClickDelegate featureClickDelegate) {
        this.featureClickDelegate = featureClickDelegate;
    }

    /** One label a feature of the current level; a tap on it is told to the feature click delegate. */
    private void showLabels() {
        removeAllViews();
        for (int i = 0; i < features.size(); i++) {
            Map<String, String> attributes = features.get(i).getAttributes();
            if (String.valueOf(level).equals(attributes.get("level"))) {
                TextView label = new TextView(getContext());
                label.setText(attributes.get("name"));
                long featureId = i + 1;
                label.setOnClickListener(v -> {
                    if (featureClickDelegate != null) {
                        featureClickDelegate.onFeatureClicked(featureId, attributes.get("original_serial"));
                    }
                });
                addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
                label.setTranslationY(getChildCount() * 48);
            }
        }
    }

    public Locator getLocator() {
        return locator;
    }

    /** The loaded map's levels, from 0 (the first level that map.json names) up. */
    public List<Integer> getLevels() {
        return new ArrayList<>(levels);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
        showLabels();
    }

    /** Height of one level in metres. */
    public double getMapLevelHeight() {
        return 4.0;
    }

    public void set3DMode(boolean enabled, boolean animated) {
    }

    public void selectFeatureWithId(long featureId) {
    }

    public void moveToFeature(long featureId, boolean animated) {
    }

    public void moveToPosition(double longitude, double latitude, double height, double radius, boolean animated) {
    }

    public void stopAllCameraAnimations() {
    }

    /** The display's coordinates are the API's (longitude, latitude, level). */
    public HDMVec3 projectDisplayToApiCoordinate(HDMVec3 display) {
        return new HDMVec3(display.x, display.y, display.z);
    }

    public void highlightFeatureWithOriginalSerial(String originalSerial) {
    }

    public void unHighlightFeatureWithOriginalSerial(String originalSerial) {
    }

    public void updateLocation(Location location) {
    }

    public void showUserLocation(boolean show) {
    }

    /** A straight walk from one point to the other, as one route part. */
    public RoutingPathFeature CalculateRouteBetweenPoints(HDMVec3 from, HDMVec3 to) {
        Location start = new Location("");
        start.setLongitude(from.x);
        start.setLatitude(from.y);
        Location end = new Location("");
        end.setLongitude(to.x);
        end.setLatitude(to.y);
        int fromFloor = (int) Math.round(from.z / getMapLevelHeight());
        int toFloor = (int) Math.round(to.z / getMapLevelHeight());

        Route.RoutePart part = new Route.RoutePart();
        part.addPoint(new Router.Point(from.x, from.y, fromFloor));
        part.addPoint(new Router.Point(to.x, to.y, toFloor));
        part.setWeight(start.distanceTo(end));
        part.setLeaveFloorId(fromFloor);
        part.setEnterFloorId(toFloor);
        return new RoutingPathFeature(new MapRouteInfo(new Route(Collections.singletonList(part))));
    }

    public void navigateWithPath(RoutingPathFeature path, HDMUserTrackingMode trackingMode) {
    }

    public void cancelNavigation() {
    }
}
