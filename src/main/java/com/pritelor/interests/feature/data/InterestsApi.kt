package com.pritelor.interests.feature.data

/**
 * Communicates up to the Interests API.
 */
interface InterestsApi {

    /**
     * Submit an interest to the interest API.
     */
    suspend fun submitInterest(
        interest: Interest,
    ): Boolean
}
