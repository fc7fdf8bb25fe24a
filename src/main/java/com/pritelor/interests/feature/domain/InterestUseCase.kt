package com.pritelor.interests.feature.domain

import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.interests.feature.InterestConfig
import com.pritelor.interests.feature.data.Interest
import com.pritelor.interests.feature.data.InterestStatus
import com.pritelor.interests.feature.data.InterestsRepository
import com.pritelor.interests.feature.data.toDataObject
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.pojo.FavoriteTrackEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * This use case will deal with the logic of interests.
 */
open class InterestUseCase(
    private val interestConfig: InterestConfig,
    private val interestsRepository: InterestsRepository,
    private val analyticsTrackUseCase: AnalyticsTrackUseCase,
    private val toDataObject: (ObjectIdentifier) -> DataObject? = { it.toDataObject() }
) {

    protected open fun trackChange(interest: Interest) {
        // No event is tracked when the identifier maps to no data object.
        val dataObject = toDataObject(interest.objectIdentifier) ?: return
        val status = interest.status ?: return
        // Any other status produces no analytics event.
        val interestStatus = when (status) {
            InterestStatus.Interested -> true
            InterestStatus.NotInterested -> false
            else -> return
        }
        // We are showing the object and the new status to the track use case.
        analyticsTrackUseCase.track(
            FavoriteTrackEvent(
                dataObject,
                interestStatus
            )
        ) { it }
    }

    // Always emits exactly one value: the toggled interest when it was stored, otherwise the
    // unchanged input.
    open suspend fun updateToNextValue(interest: Interest): Flow<Interest> = flow {
        // This function will update an interest. If we can't do toggling then nothing will happen
        // and we will emit it.
        val newStatus = when (interest.status) {
            InterestStatus.Interested -> InterestStatus.NotInterested
            InterestStatus.NotInterested -> InterestStatus.Interested
            else -> null
        } ?: run {
            emit(interest)
            return@flow
        }

        // We can change the status, so we will continue.
        val newInterest = interest.copy(status = newStatus)
        // When storing fails, the original is emitted and nothing is tracked or submitted.
        if (!interestsRepository.setInterest(newInterest)) {
            // We were not able to set the interest.
            // DO NOT log anything.
            emit(interest)
            return@flow
        }
        // Emitted before tracking and submitting, so the collector sees the new status first.
        emit(newInterest)

        // Track the new value.
        trackChange(newInterest)

        // Submit the new interest if we are syncing.
        if (interestConfig.isSyncEnabled()) {
            // The submit result is ignored; the emitted value stands either way.
            interestsRepository.submitInterest(newInterest)
        }
    }

}
