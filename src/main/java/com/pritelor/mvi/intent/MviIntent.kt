package com.pritelor.mvi.intent

/**
 * Marker of the intents (incoming events and actions) of an [com.pritelor.mvi.model.MviViewModel].
 */
interface MviIntent
