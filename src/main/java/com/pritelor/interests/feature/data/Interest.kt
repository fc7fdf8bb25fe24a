package com.pritelor.interests.feature.data

import com.pritelor.core.model.ObjectIdentifier

/**
 * An object that represents an interest
 */
data class Interest(
    val objectIdentifier: ObjectIdentifier,

    /**
     * Contains the status if it has been put in
     */
    val status: InterestStatus? = null,
)
