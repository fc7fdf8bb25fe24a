/*
 * Holds the display fields of one inbox message as an immutable value with field-by-field
 * equality.
 */
package com.pritelor.push.messages.view.model

import java.util.Date

/**
 * All fields are non-null here, although the interface allows nulls.
 */
class DefaultMessageViewModel(
        private val id: String,
        private val title: String,
        private val description: String,
        private val timeSent: Date,
        private val read: Boolean
) : MessageViewModel {
    override fun getId(): String = id

    override fun getTitle(): String = title

    override fun getDescription(): String = description

    override fun getTimeSent(): Date = timeSent

    override fun isRead(): Boolean = read

    override fun toString(): String {
        return "DefaultMessageViewModel(id=$id, title=$title, description=$description, timeSent=$timeSent, read=${isRead()})"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only another DefaultMessageViewModel can be equal, even if a different MessageViewModel
        // holds the same values.
        if (other !is DefaultMessageViewModel) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (description != other.description) return false
        if (timeSent != other.timeSent) return false
        if (isRead() != other.isRead()) return false

        return true
    }

    /**
     * Folds the fields together with multiplier 31; read adds 1 or 0, so two messages that differ
     * only in read state hash exactly one apart.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + timeSent.hashCode()
        result = 31 * result + if (isRead()) 1 else 0
        return result
    }
}
