/*
 * Defines the partial updates that fold into InboxViewState, each reduce building the next state
 * from the previous one. Some variants start from a fresh state and others copy the previous one,
 * which decides which fields survive.
 */
package com.pritelor.push.messages.view.state

import com.pritelor.mvi.model.MviPartialState
import com.pritelor.push.messages.view.model.MessageViewModel
import java.io.Serializable

/**
 * Partial state for inbox view
 */
sealed class PartialInboxViewState : MviPartialState<InboxViewState>(), Serializable {

    class Loading : PartialInboxViewState() {
        /**
         * Starts from a fresh state, so data, error and position are all cleared while loading.
         */
        override fun reduce(previousState: InboxViewState): InboxViewState =
            InboxViewState(loading = true)
    }

    data class Error(val reason: Throwable) : PartialInboxViewState() {
        /**
         * Also drops any loaded data and position.
         */
        override fun reduce(previousState: InboxViewState): InboxViewState =
            InboxViewState(loading = false, error = reason)
    }

    class Empty : PartialInboxViewState() {
        override fun reduce(previousState: InboxViewState): InboxViewState =
            InboxViewState(loading = false, data = emptyList())
    }

    data class Data(val data: List<MessageViewModel>) : PartialInboxViewState() {
        /**
         * Keeps the position but clears any earlier error.
         */
        override fun reduce(previousState: InboxViewState): InboxViewState =
            previousState.copy(loading = false, data = data, error = null)
    }

    data class Position(val position: Int?) : PartialInboxViewState() {
        override fun reduce(previousState: InboxViewState): InboxViewState =
            previousState.copy(loading = false, position = position)
    }

    /**
     * Equality is by class only, so two Loading or two Empty instances are equal; the data-class
     * variants generate their own content-based equals and hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }


}
