package com.pritelor.interests.feature.data

/**
 * Whether the user is interested in an object, or cannot change that.
 */
enum class InterestStatus {
    Interested, NotInterested, Locked, CannotBeInterested
}
