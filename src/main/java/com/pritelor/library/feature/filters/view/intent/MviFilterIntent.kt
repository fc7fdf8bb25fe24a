/*
 * Defines the intents a filter screen can send: load, initialize with a filter id, update or
 * restyle an entry by index, apply, and reset.
 */
package com.pritelor.library.feature.filters.view.intent

import com.pritelor.mvi.intent.MviIntent

sealed class MviFilterIntent : MviIntent {
    /**
     * Singleton intents compare by class only, while each data class intent generates its own
     * field-based equals and hashCode.
     */
    override fun equals(other: Any?) = this === other || javaClass == other?.javaClass
    override fun hashCode() = javaClass.hashCode()

    object Loading : MviFilterIntent()
    data class Initialize(val filterId: String?) : MviFilterIntent()
    data class Update(val index: Int, val filterValue: Any) : MviFilterIntent()
    data class UpdateState(val index: Int, val newState: Any) : MviFilterIntent()
    object Apply : MviFilterIntent()
    object Reset : MviFilterIntent()
}
