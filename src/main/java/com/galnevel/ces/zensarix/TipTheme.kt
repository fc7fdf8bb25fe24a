/*
 * Sizes and colors for tip headers, buttons and icons; colors may be null.
 */
package com.galnevel.ces.zensarix

data class TipTheme(
    val headerTextSize: Float,
    val headerTextColor: Int?,
    val buttonTextColor: Int?,
    val buttonTextSize: Float,
    val iconColor: Int?
)
