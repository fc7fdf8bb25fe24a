package com.prisaza.dm.android.mapsdk;

/**
 * Stand-in for the indoor-map SDK's (com.prisaza DeepMap SDK) 3D vector: x is longitude, y is
 * latitude, z is height in metres.
 */
public class HDMVec3 {
    public double x;
    public double y;
    public double z;

    public HDMVec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getLongitude() {
        return x;
    }

    public double getLatitude() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
