/*
 * Every member is a function rather than a property, so an implementation may compute each value
 * on each call. DefaultDeepMapComponent hands this one config to the beacon and GPS sources, the
 * find-me and navigation use cases, and the direction factory.
 */
package com.pritelor.deepmaps

/**
 * Settings read by the deep map use cases, location sources and views: texts of the empty views,
 * location errors and directions, and the map and location switches.
 */
interface DeepMapConfig {
    /**
     * The no-internet, connection-failed and generic cases each have an action text, a title and a
     * body, while the no-map and no-venues cases have only a title and a body.
     */
    fun getNoInternetActionText(): String
    fun getConnectionFailedActionText(): String
    fun getGenericActionText(): String
    fun isVenueInfoButtonEnabled(): Boolean
    fun isCenterButtonEnabled(): Boolean
    fun getNoInternetBody(): String
    fun getNoInternetTitle(): String
    fun getGenericTitle(): String
    fun getGenericBody(): String
    fun isShowLogo(): Boolean
    fun getConnectionFailedTitle(): String
    fun getConnectionFailedBody(): String
    fun getNoMapTitle(): String
    fun getNoMapBody(): String
    fun getNoVenuesTitle(): String
    fun getNoVenuesBody(): String
    /**
     * Both periods are returned as Long with no unit fixed here, so implementations and readers
     * must agree on one.
     */
    fun getFindMeFrequency(): Long
    fun getGpsFallbackPeriod(): Long
    fun isFindMyLocationWithBeacon(): Boolean
    fun isFindMyLocationWithGps(): Boolean
    fun isFindMyLocationEnabled(): Boolean
    fun getFindMeTitle(): String
    fun isUseGpsForNavigation(): Boolean
    fun isNavigationEnabled(): Boolean
    fun getWalkingSpeed(): Double
    fun getBluetoothDisabledError(): String
    fun getLocationAlertDisabledError(): String
    fun getLocationServiceDeniedError(): String
    fun getLocationServiceDisabledError(): String
    fun getLocationUnsupportedError(): String
    fun getNoBeaconsError(): String
    fun getNoBeaconLocationError(): String
    fun getGpsLocationWarning(): String
    fun getWalkStraightDirection(): String
    fun getTurnRightDirection(): String
    fun getTurnLeftDirection(): String
    fun getStairsUpDirection(): String
    fun getStairsDownDirection(): String
    fun getElevatorUpDirection(): String
    fun getEnterBuildingDirection(): String
    fun getExitBuildingDirection(): String
    fun getArrivedDirection(): String
    fun getNoInternetError(): String
    fun is3dModeEnabled(): Boolean
    fun getZoomRadiusMultiplier(): Double
    fun getLastLocationExpiry(): Long
    fun getDefaultLevel(): Int
    fun getDefaultNavigationLevel(): Int
    /**
     * Both take a level number, so the symbol and label can differ per level, including the two
     * default levels above.
     */
    fun getLevelSymbol(level: Int): String
    fun getLevelLabel(level: Int): String
    fun isUseMetricSystem(): Boolean
    fun getCenterButtonText(): String
}
