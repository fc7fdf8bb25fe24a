package com.selbero.azimov.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.selbero.azimov.interfaces.InterfaceRegion;
import com.selbero.azimov.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object representing a predefined deepmap region.
 */
public class DeepMapRegion implements InterfaceRegion
{
    private LatLng southWestBounds;
    private LatLng northEastBounds;
    private float zoomOutScale;
    private float zoomInScale;
    private float maxScale;
    private JSONObject regionData;

    /**
     * Constructor.
     *
     * @param regionData the region json object.
     */
    public DeepMapRegion(JSONObject regionData)
    {
        this.regionData = regionData;
        loadRegion();
    }

    /**
     * Extract the scale ofr zooming into the region.
     */
    private void initZoom()
    {
        try
        {
            JSONObject zoomData = regionData.getJSONObject("zoom");
            zoomInScale = (float)zoomData.getDouble("in");
            zoomOutScale = (float)zoomData.getDouble("out");
        }
        catch (JSONException e)
        {
            Log.info("DeepMapRegion", "initGMAPScale", e);
        }
    }

    /**
     * Init the regoin bounds.
     */
    private void initBounds()
    {
        JSONObject neJson = regionData.optJSONObject("ne");
        JSONObject swJson = regionData.optJSONObject("sw");

        northEastBounds = parseLatLng(neJson);
        southWestBounds = parseLatLng(swJson);
    }

    /**
     * Extract the region scale, max scales and bound
     */
    private void loadRegion()
    {
        regionData.optString("name");
        initBounds();
        initScales();
    }

    /**
     * Extract the scales for the map
     */
    private void initScales()
    {
        initScale();
        initZoom();
    }

    @Override
    public boolean isInRegion(com.selbero.azimov.interfaces.InterfaceRegion.MapType mapType,
                              double currentScale, LatLng currentCenter)
    {
        return com.selbero.azimov.interfaces.InterfaceRegion.MapType.gmap == mapType ?
                isInsideZoomedBounds(currentScale, currentCenter) : isBelowMaxScale(currentScale)
                ;
    }

    @Override
    public float getZoom(com.selbero.azimov.interfaces.InterfaceRegion.MapType mapType)
    {
        if (com.selbero.azimov.interfaces.InterfaceRegion.MapType.gmap == mapType)
        {
            return zoomOutScale;
        }
        return maxScale;
    }

    /**
     * Check if within max scale.
     *
     * @param currentScale the current scale.
     * @return true if is below.
     */
    private boolean isBelowMaxScale(double currentScale)
    {
        if (currentScale <= 0.0)
        {
            return false;
        }
        return currentScale < maxScale;
    }

    /**
     * @param currentScale scale of the map
     * @param currentCenter center of the map
     *
     * @return Returns whether the coordinates and the scale satisfy the condition for the region.
     * If the scale is above a predefined threshold check if the provided coordinates are within the region
     * bounds.
     */
    private boolean isInsideZoomedBounds(double currentScale, LatLng currentCenter)
    {
        return currentScale > zoomInScale && containsLatLng(currentCenter);
    }

    /**
     * Check if the bounds contain a latlng.
     *
     * @param latLng the latlng to check.
     *
     * @return true if it is in the bounds.
     */
    public boolean containsLatLng(LatLng latLng)
    {
        LatLngBounds regionBound = new LatLngBounds(southWestBounds, northEastBounds);
        return regionBound.contains(latLng);
    }

    private void initScale()
    {
        try
        {
            JSONObject scaleData = regionData.getJSONObject("scale");
            scaleData.getDouble("in");
            maxScale = (float)scaleData.getDouble("out");

        }
        catch (JSONException e)
        {
            Log.info("DeepMapRegion", "initDeepMapScale", e);
        }
    }

    private LatLng parseLatLng(JSONObject latLngJson)
    {
        double latitude = 0.0;
        double longitude = 0.0;

        if (latLngJson != null)
        {
            latitude = latLngJson.optDouble("latitude");
            longitude = latLngJson.optDouble("longitude");
        }

        return new LatLng(latitude, longitude);
    }
}
