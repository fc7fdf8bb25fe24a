/*
 * Builds the inbox view model from the inbox and transformer held by the factory.
 */
package com.pritelor.push.messages.view.model

import androidx.lifecycle.ViewModel
import com.pritelor.mvi.model.MviViewModelFactory
import com.pritelor.push.messages.PushInbox

open class MviInboxViewModelFactory(
        protected open val inbox: PushInbox,
        protected open val transformer: MessageViewModelTransformer
) : MviViewModelFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(clazz: Class<T>): T {
        // Matches only the exact class, so any other class, subclasses included, throws
        // IllegalArgumentException. The cast holds because DefaultMviInboxViewModel extends
        // MviInboxViewModel.
        return if (clazz == MviInboxViewModel::class.java) {
            DefaultMviInboxViewModel(inbox, transformer) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel $clazz")
        }
    }
}
