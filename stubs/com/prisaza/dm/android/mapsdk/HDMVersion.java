package com.prisaza.dm.android.mapsdk;

import com.prisaza.dm.android.utils.DeepMap;

/**
 * Stand-in for the indoor-map SDK's version check (com.prisaza DeepMap SDK): the stand-in renderer
 * draws no map, so it can show any map package there is.
 */
public final class HDMVersion {

    private HDMVersion() {
    }

    public static boolean isSDKCompatible(DeepMap map) {
        return map != null;
    }
}
