/*
 * The kinds of item a CompoundDataItem can point to.
 */
package com.pritelor.library.feature.bot.data

enum class CompoundDataType {
    SESSION,
    SPEAKER,
    ARTIST,
    EXHIBITOR,
    LOCATION,
    ENTITY
}
