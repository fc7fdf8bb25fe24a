package com.selbero.azimov.interfaces;

/**
 * A listener for ArcGIS DB life cycle
 */
@Deprecated
public interface ArcGisDbListener {
}
