package com.galnevel.ces.zensarix

/**
 * Sizes are required; the colors may be null. The getters return the stored values unchanged.
 */
data class TipTheme(
    private val headerTextSize: Float,
    private val headerTextColor: Int?,
    private val buttonTextColor: Int?,
    private val buttonTextSize: Float,
    private val iconColor: Int?
) {
    fun getButtonTextColor() = buttonTextColor

    fun getButtonTextSize() = buttonTextSize

    fun getHeaderTextColor() = headerTextColor

    fun getHeaderTextSize() = headerTextSize

    fun getIconColor() = iconColor

}
