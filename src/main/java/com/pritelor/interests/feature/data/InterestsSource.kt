package com.pritelor.interests.feature.data

import com.pritelor.core.model.ObjectIdentifier

import kotlinx.coroutines.flow.Flow

/**
 * An access to the data source for interests
 */
interface InterestsSource {

    /**
     * Provides a way to set interests.
     *
     * Returns if the interest was set successfully
     */
    suspend fun setInterest(interest: Interest): Boolean

    /**
     * Find a stored interest from the source.
     *
     * Returns null if none exists
     */
    suspend fun findInterest(
        identifier: ObjectIdentifier,
    ): Interest?

    /**
     * Watch the interests of the given identifiers
     */
    fun watchInterests(
        objectIdentifiers: List<ObjectIdentifier>,
    ): Flow<Interest>
}
