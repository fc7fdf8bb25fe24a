package com.pritelor.deepmaps

/**
 * Settings read by the deep map use cases and location sources. Callers must handle null from the
 * String? getters. The non-null getters are always expected to return a value.
 */
interface DeepMapConfig {
    fun getEndpoint(): String?
    fun getWireName(): String?
    fun getHelpUrl(): String?
    fun getModuleName(): String?
    fun getZoneName(): String?
    fun getVersionName(): String?
    fun getTimeoutMillis(): Long
    fun getRetryCount(): Int
    fun getJsonPath(): String?
    fun getPathPrefix(): String?
    fun getOutputDir(): String?
    fun getPrimaryLabel(): String?
    fun getSecondaryLabel(): String?
    fun getExpiryMillis(): Long
    fun getFontName(): String?
    fun getColorHex(): String?
    fun getRegionCode(): String?
    fun getXmlPath(): String?
    fun getJoinKey(): String?
    fun getIconUrl(): String?

    fun getLabel(index: Int): String
    /**
     * The valid index range is set by the implementation, not by this interface.
     */
    fun getHint(index: Int): String
    fun getXAxisLabel(): String
    fun getYAxisLabel(): String
    fun getImageUrl(): String
    fun getTitleText(): String
    fun getTileSize(): Int
    fun getZoomLevel(): Double
    fun getTestMode(): Boolean
    fun getNoteText(): String
    fun getUnitLabel(): String
    fun getDistanceUnit(): String
    fun getVenueTitle(): String
    fun getPollIntervalMillis(): Long
    fun getWifiSsid(): String
    fun getKioskMode(): Boolean
    fun getNetworkName(): String
    fun getBannerText(): String
    fun getIsGlobal(): Boolean
    fun getAutoRotate(): Boolean
    fun getMapStyle(): String
    fun getIsRouteEnabled(): Boolean
    fun getOfflineMode(): Boolean
    fun getHeaderText(): String
    fun getCompassVisible(): Boolean
    fun getSearchable(): Boolean
    fun getLoggingEnabled(): Boolean
    fun getVisibleHint(): Boolean
    fun getQueryString(): String
    fun getScaleFactor(): Double
    fun getKeyId(): String
    fun getOrientation(): String
}
