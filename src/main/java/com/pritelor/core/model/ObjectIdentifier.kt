package com.pritelor.core.model

/**
 * Identifiers with the same type and id but different subtypes are equal and hash alike, so they
 * collide as map keys or set entries.
 */
data class ObjectIdentifier(
    val objectType: ObjectType,
    val id: String
) {
    /**
     * Object equality, if they have the same [ObjectType.type] and [id]
     *
     * The subtype of [objectType] is not compared
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ObjectIdentifier) return false

        // Only compare type on the object
        if (this.objectType.type != other.objectType.type) return false

        return id == other.id
    }

    /**
     * Object hash code based on [ObjectType.type] and [id]
     *
     * The subtype of [objectType] is not included
     */
    override fun hashCode(): Int {
        // Hash mirrors equals: only type and id, combined with the usual 31 multiplier.
        var result = objectType.type.hashCode()
        result = 31 * result + id.hashCode()

        return result
    }
}
