package com.pritelor.mvi.model

/**
 * Marker of the states (view models) of an [MviViewModel].
 */
interface MviState
