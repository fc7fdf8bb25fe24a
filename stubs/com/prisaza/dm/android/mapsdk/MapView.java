package com.prisaza.dm.android.mapsdk;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.prisaza.dm.android.routing.MapRouteInfo;
import com.prisaza.dm.android.routing.Route;
import com.prisaza.dm.android.routing.Router;
import com.prisaza.dm.android.utils.DeepMap;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the indoor-map SDK's OpenGL map view (com.prisaza DeepMap SDK), a renderer: it
 * draws nothing and knows no map features (the renderer reads them from the map package); it keeps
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

    /** Finds map features; the stand-in has none, so every id is 0 (no feature). */
    public static class Locator {
        public long getFeatureIdByOriginalSerial(String originalSerial) {
            return 0L;
        }

        public Feature getFeatureById(long featureId) {
            return null;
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

    /** The stand-in shows no features, so there is nothing to tap. */
    public void setFeatureClickDelegate(FeatureClickDelegate featureClickDelegate) {
    }

    public Locator getLocator() {
        return locator;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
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
