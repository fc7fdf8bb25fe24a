package com.pritelor.push.messages.view.state

import com.pritelor.mvi.model.MviListState
import com.pritelor.push.messages.view.model.MessageViewModel

/**
 * View state for inbox
 */
data class InboxViewState(
    override val loading: Boolean = false,
    override val data: List<MessageViewModel> = emptyList(),
    override val error: Throwable? = null,
    override val position: Int? = null
) : MviListState<MessageViewModel>
