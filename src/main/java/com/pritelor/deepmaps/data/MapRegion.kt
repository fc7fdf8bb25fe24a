/*
 * Value holder for a map region's id, tile address and center ids. Equality, hashing and the text
 * form all use every field.
 */
package com.pritelor.deepmaps.data

class MapRegion(val id: Long, val tilesUrl: String, val centerIds: List<String>) {
    override fun equals(other: Any?) =
        other is MapRegion && id == other.id && tilesUrl == other.tilesUrl && centerIds == other.centerIds

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + tilesUrl.hashCode()
        // centerIds is compared with list equality, so order matters: [a, b] and [b, a] are
        // different.
        result = 31 * result + centerIds.hashCode()
        return result
    }

    override fun toString(): String {
        return "MapRegion(id=$id, tilesUrl=$tilesUrl, centerIds=$centerIds)"
    }
}
