/*
 * Turns inbox intents into partial view states. Load fetches, sorts and converts all messages, and
 * a position update is echoed back as a position state. The view model starts with a Load intent.
 */
package com.pritelor.push.messages.view.model

import com.pritelor.push.messages.PushInbox
import com.pritelor.push.messages.view.intent.MviInboxIntent
import com.pritelor.push.messages.view.intent.MviInboxIntent.Load
import com.pritelor.push.messages.view.intent.MviInboxIntent.UpdateListPosition
import com.pritelor.push.messages.view.state.InboxViewState
import com.pritelor.push.messages.view.state.PartialInboxViewState
import io.reactivex.Observable

open class DefaultMviInboxViewModel(
        protected open val inbox: PushInbox,
        protected open val transformer: MessageViewModelTransformer
) : MviInboxViewModel() {

    override fun getInitialIntent(): MviInboxIntent {
        return Load()
    }

    override fun getInitialState(): InboxViewState {
        return InboxViewState(true)
    }

    /**
     * Emits Loading first, then Empty or Data for each message list; for example, an empty list
     * gives Empty and three messages give Data with three view models.
     */
    protected open fun loadInbox(): Observable<PartialInboxViewState> {
        return inbox.allMessageUseCase
                .allMessages
                .map {
                    inbox.sortMessagesUseCase.sortMessages(it)
                }
                .map<PartialInboxViewState> { result ->
                    val viewModels = result.map { transformer.toViewModel(it) }
                    if (viewModels.isEmpty()) PartialInboxViewState.Empty() else PartialInboxViewState.Data(viewModels)
                }
                .startWith(PartialInboxViewState.Loading())
                .onErrorReturn { PartialInboxViewState.Error(it) }
    }

    protected open fun processPositionIntent(intent: UpdateListPosition): Observable<PartialInboxViewState> =
            Observable.just(PartialInboxViewState.Position(intent.position))

    override fun mapIntent(intent: MviInboxIntent): Observable<PartialInboxViewState> {
        // Used as an expression over a sealed class, so a new intent subclass fails to compile
        // until it is handled here.
        return when (intent) {
            is Load -> loadInbox()
            is UpdateListPosition -> processPositionIntent(intent)
        }
    }
}
