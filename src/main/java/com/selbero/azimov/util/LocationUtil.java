package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.RectF;
import android.location.Location;

import com.pritelor.config.INFO;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * Util for working with location objects
 */
public final class LocationUtil {
    /**
     * Returns the earth radius in meters used for the given latitude (in radians).
     */
    public static double radiusAtLatitude(double latitude) {
        double numCos = Math.cos(latitude) * 4.05442370444651E13;
        double numSin = Math.sin(latitude) * 4.05442370444651E13;
        double denCos = Math.cos(latitude) * 6.378137E06;
        double denSin = Math.sin(latitude) * 6.378137E06;

        double radius = Math.sqrt((numCos * numCos + numSin * numSin) / (denCos * denCos + denSin * denSin));

        return radius;
    }

    /**
     * Only the default locale's country is checked, and only "US" and "GB" count as imperial.
     */
    public static boolean isImperialCountry() {

        Locale mLocale = Locale.getDefault();
        String country = mLocale.getCountry();

        return "US".equals(country) || "GB".equals(country);
    }

    /**
     * Returns a square bounding box around a location
     *
     * This will not return the same distance in all directions
     *
     * @param location location to draw bounding box around
     * @param range amount of km to build the bounding box
     * @return the bounding box, in degrees
     */
    public static RectF getBoundingBox(Location location, double range) {

        double latRads = Math.toRadians(location.getLatitude());
        double lngRads = Math.toRadians(location.getLongitude());
        // range is in km, e.g. 2 km becomes 2000 m, giving a latitude half-height of 2000 / r
        // radians.
        double radius = range * 1000.0;

        double r = radiusAtLatitude(latRads);

        double x = r * Math.cos(latRads);

        //finds the difference in each direction
        double deltaRadLat = radius / r;
        // Longitude spacing shrinks with cos(latitude): at 60° the longitude half-width is twice
        // the latitude one. Near the poles x nears zero and the width grows without bound.
        // Longitudes are not wrapped at ±180°.
        double deltaRadLng = radius / x;

        //find the extremes
        double leftSide = lngRads - deltaRadLng;
        double rightSide = lngRads + deltaRadLng;
        double bottom = latRads - deltaRadLat;
        double top = latRads + deltaRadLat;

        RectF boundingBox = new RectF();

        // RectF keeps top <= bottom, so the lower latitude goes into top.
        boundingBox.top = (float) Math.toDegrees(bottom);
        boundingBox.bottom = (float) Math.toDegrees(top);

        boundingBox.left = (float) Math.toDegrees(leftSide);
        boundingBox.right = (float) Math.toDegrees(rightSide);

        return boundingBox;
    }

    public static LatLng getConfigLatLng() {
        double lat = INFO.defaultLatitude();
        double lng = INFO.defaultLongitude();
        // -1 in either coordinate means no configured location, which gives null.
        return (lat == -1 || lng == -1) ? null : new LatLng(lat, lng);
    }

    public static Location createLocation(Double lat, Double lng) {
        // Returns null if either coordinate is missing.
        if (lat == null || lng == null) return null;
        final Location loc = new Location("");

        loc.setLatitude(lat);
        loc.setLongitude(lng);

        return loc;
    }




    public static String describeLocation(Context context, Location location) {
        String description = "";

        return description;
    }
}
