package com.pritelor.push.messages.view.model

import com.pritelor.mvi.model.MviViewModel
import com.pritelor.push.messages.view.intent.MviInboxIntent
import com.pritelor.push.messages.view.state.InboxViewState
import com.pritelor.push.messages.view.state.PartialInboxViewState

/**
 * The push inbox's view model, the key under which its factory builds it.
 */
abstract class MviInboxViewModel : MviViewModel<MviInboxIntent, InboxViewState, PartialInboxViewState>()
