/*
 * Finds data providers for bot messages. Action providers come from the store's actions for the
 * message's sender, matched by intent. Compound providers are looked up by the path of an action
 * message's URI. Action streams are cached per sender id and replayed to later callers. A database
 * update clears that cache and re-reads the store from the component.
 */
package com.pritelor.library.feature.bot.data.dataprovider

import com.pritelor.library.feature.bot.BotComponent
import com.pritelor.library.feature.bot.data.ActionBotMessageData
import com.pritelor.library.feature.bot.data.BotAction
import com.pritelor.library.feature.bot.data.BotMessage
import com.pritelor.library.feature.bot.data.BotStore
import com.pritelor.library.feature.bot.data.BotUtil
import com.pritelor.library.feature.bot.data.CompoundBotMessageData
import com.selbero.azimov.model.Model

import io.reactivex.Flowable
import io.reactivex.Maybe

import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * [MessageDataProviderRegistry] providing data from registered [BotMessageDataProvider]
 */
class DefaultMessageDataProviderRegistry(private val component: BotComponent) : MessageDataProviderRegistry, Model.OnDatabaseUpdateCompleteListener {

    private var store: BotStore = component.botStore

    /**
     * Keyed by URI path, and each provider is built on its first lookup and then reused.
     */
    private val providers: MutableMap<String, Lazy<BotMessageDataProvider<CompoundBotMessageData>>> = LinkedHashMap()

    private val actionsCache = ConcurrentHashMap<String, Flowable<BotAction>>()

    override fun onDatabaseUpdateComplete() {
        // Dropping cached streams makes the next getActions call query the store again.
        actionsCache.clear()

        store = component.botStore
    }

    override fun getActionDataProvider(message: BotMessage): Maybe<BotMessageDataProvider<ActionBotMessageData>> {
        // Emits the first action whose intent equals the message's, or completes empty if no
        // action matches or the sender id cannot be parsed.
        return getActions(message.senderGuid)
                .filter{ it.intent == message.intent }
                .firstElement()
                .map { DefaultActionDataProvider(it, component.config) }
    }

    override fun getDataProvider(message: BotMessage): Maybe<BotMessageDataProvider<CompoundBotMessageData>> {

        val data = message.data

        return Maybe.create { emitter ->

            when(data) {
                is ActionBotMessageData -> {

                    val path = data.uri.path

                    // A URI with no path is looked up under the empty key.
                    providers[path ?: ""]?.value?.let {
                        emitter.onSuccess(it)
                    }
                }
            }

            // After onSuccess this completion has no effect, so the Maybe is empty only when no
            // provider matched.
            emitter.onComplete()
        }
    }

    private fun getActions(g: String) : Flowable<BotAction> {
        // An unparseable sender id gives an empty stream that is not cached.
        return actionsCache[g] ?: BotUtil.parseBotId(g)
                ?.let { id ->
                    val botActionFlowable = store.getActions(id).cache()

                    actionsCache[g] = botActionFlowable

                    botActionFlowable
                } ?: Flowable.empty<BotAction>()
    }
}
