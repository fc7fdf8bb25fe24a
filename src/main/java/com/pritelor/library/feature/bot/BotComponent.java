/*
 * Declares what a bot screen uses to obtain its stores, parsers, transformers, use cases and
 * configuration, on top of ScreenComponent. In GenericBotComponent, the create methods build a
 * fresh object on every call, while the get methods build once and then return the cached object.
 * The bot store is also rebuilt after a database update and on attendee logout, and the message
 * store on logout.
 */
package com.pritelor.library.feature.bot;

import com.pritelor.library.feature.bot.data.BotApiServiceManager;
import com.pritelor.library.feature.bot.data.BotMessageStore;
import com.pritelor.library.feature.bot.data.BotResponseTransformer;
import com.pritelor.library.feature.bot.data.BotStore;
import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContentParser;
import com.pritelor.library.feature.bot.data.dataprovider.MessageDataProviderRegistry;
import com.pritelor.library.feature.bot.domain.BotMessageTransformerProvider;
import com.pritelor.library.feature.bot.domain.BotUpdateResponseUseCase;
import com.pritelor.library.feature.bot.domain.BotUseCase;
import com.pritelor.library.feature.bot.domain.MessageBotUseCase;
import com.pritelor.library.feature.bot.domain.QueryBotUseCase;
import com.pritelor.library.feature.bot.domain.SuggestionChipUseCase;
import com.pritelor.library.feature.bot.domain.additionalcontent.AdditionalContentTransformer;
import com.pritelor.library.feature.bot.domain.compound.CompoundItemFactory;
import com.pritelor.library.feature.bot.domain.message.DomainBotMessageFactory;
import com.pritelor.screen.ScreenComponent;

/**
 * The BotComponent
 * Provides all the required methods for a Bot room
 */
public interface BotComponent extends ScreenComponent {
    DomainBotMessageFactory createDomainMessageFactory();
    BotResponseTransformer createResponseTransformer();
    /**
     * Fetch this on each use rather than holding it, since GenericBotComponent replaces it after
     * database updates and logout.
     */
    BotStore getBotStore();
    BotAdditionalContentParser createAdditionalContentParser();
    CompoundItemFactory getCompoundItemFactory();
    Config getConfig();
    BotUpdateResponseUseCase getBotUpdateResponseUseCase();
    AdditionalContentTransformer createAdditionalContentTransformer();
    BotMessageStore getBotMessageStore();
    QueryBotUseCase getQueryBotUseCase();
    SuggestionChipUseCase createSuggestionChipUseCase();
    BotUseCase createBotUseCase();
    BotMessageTransformerProvider createBotMessageTransformerProvider();
    /**
     * BotLazyInitializer registers the eventbase service on the manager returned here, so the same
     * instance has to come back on each call.
     */
    BotApiServiceManager getBotApiServiceManager();
    MessageDataProviderRegistry getMessageDataProviderRegistry();
    MessageBotUseCase createMessageBotUseCase();
}
