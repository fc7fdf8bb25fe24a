/*
 * Lists the states an interest action model can carry. Only Error holds data, an optional cause.
 */
package com.pritelor.interests.action

sealed class InterestActionState {
    object Unset: InterestActionState()
    object Toggle: InterestActionState()
    object Reset: InterestActionState()
    object Loading: InterestActionState()
    data class Error(private val reason: Throwable?): InterestActionState()
}
