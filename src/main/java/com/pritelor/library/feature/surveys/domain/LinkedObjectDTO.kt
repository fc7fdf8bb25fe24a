/*
 * Value object naming a linked object by type and id, with equality and hashing on both fields so
 * it can be compared and used as a map or set key.
 */
package com.pritelor.library.feature.surveys.domain

class LinkedObjectDTO(
    val type: String,
    val id: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LinkedObjectDTO) return false

        if (type != other.type) return false
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + id.hashCode()
        return result
    }

    override fun toString(): String {
        return "LinkedObjectDTO(type=$type, id=$id)"
    }
}
