/*
 * Points at one item by its CompoundDataType kind and numeric id.
 */
package com.pritelor.library.feature.bot.data

data class CompoundDataItem(
    val type: CompoundDataType,
    val id: Long
)
