package com.pritelor.library.feature.bot;

import android.content.ContentValues;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pritelor.core.navigation.view.viewholder.MenuItemInflater;
import com.pritelor.library.feature.bot.data.BotApiServiceManager;
import com.pritelor.library.feature.bot.data.BotMessageStore;
import com.pritelor.library.feature.bot.data.BotMessageTable;
import com.pritelor.library.feature.bot.data.BotResponseTransformer;
import com.pritelor.library.feature.bot.data.BotStore;
import com.pritelor.library.feature.bot.data.DatabaseBotMessageStore;
import com.pritelor.library.feature.bot.data.DatabaseBotStore;
import com.pritelor.library.feature.bot.data.GenericBotApiServiceManager;
import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContentParser;
import com.pritelor.library.feature.bot.data.additionalcontent.DefaultAdditionalContentParser;
import com.pritelor.library.feature.bot.data.dataprovider.DefaultMessageDataProviderRegistry;
import com.pritelor.library.feature.bot.data.dataprovider.MessageDataProviderRegistry;
import com.pritelor.library.feature.bot.domain.BotMessageTransformerProvider;
import com.pritelor.library.feature.bot.domain.BotUpdateResponseUseCase;
import com.pritelor.library.feature.bot.domain.BotUseCase;
import com.pritelor.library.feature.bot.domain.DefaultBotMessageTransformerProvider;
import com.pritelor.library.feature.bot.domain.DefaultBotUpdateResponseUseCase;
import com.pritelor.library.feature.bot.domain.DefaultBotUseCase;
import com.pritelor.library.feature.bot.domain.DefaultMessageBotUseCase;
import com.pritelor.library.feature.bot.domain.DefaultQueryBotUseCase;
import com.pritelor.library.feature.bot.domain.DefaultSuggestionChipUseCase;
import com.pritelor.library.feature.bot.domain.MessageBotUseCase;
import com.pritelor.library.feature.bot.domain.QueryBotUseCase;
import com.pritelor.library.feature.bot.domain.SuggestionChipUseCase;
import com.pritelor.library.feature.bot.domain.additionalcontent.AdditionalContentTransformer;
import com.pritelor.library.feature.bot.domain.compound.CompoundItemFactory;
import com.pritelor.library.feature.bot.domain.compound.DefaultCompoundItemFactory;
import com.pritelor.library.feature.bot.domain.message.DefaultDomainBotMessageFactory;
import com.pritelor.library.feature.bot.domain.message.DomainBotMessageFactory;
import com.pritelor.library.feature.bot.view.BotFragment;
import com.pritelor.library.feature.bot.view.BotMenuItemVH;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.SqliteDB;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The GenericBotComponent is the default implementation of the {@link BotComponent}
 */
public class GenericBotComponent implements BotComponent, Model.OnDatabaseUpdateCompleteListener {

    /**
     * Volatile because onDatabaseUpdateComplete and onAttendeeLogout replace this store while
     * getBotStore may be reading it.
     */
    @Nullable
    private volatile BotStore botStore;

    @Nullable
    private BotMessageStore botMessageStore;

    @Nullable
    private BotApiServiceManager apiServiceManager;

    @Nullable
    private DefaultQueryBotUseCase queryBotUseCase;

    @Nullable
    private DefaultBotUpdateResponseUseCase updateResponseUseCase;

    @Nullable
    private DefaultCompoundItemFactory compoundItemFactory;

    /**
     * Created eagerly, then registered for database updates in initialize.
     */
    private final BotConfig botConfig = new BotConfig();

    @Nullable
    private MessageDataProviderRegistry messageDataProviderRegistry;

    /**
     * Create the Message store
     * @return The Bot Message Store
     */
    private synchronized BotMessageStore createMessageStore() {
        // The user database must have the table class recorded and the table ensured before the
        // store starts using it.
        final UserData userData = UserData.getInstance();
        final SQLiteDatabase db = userData.getDatabase();

        // register our BotMessageTable in the user_database
        setBotMessageTableClass(db);
        // The class-name update runs first. If user_table_info has no "bot_message" row yet, that
        // update changes nothing and ensureTable proceeds alone.
        userData.createTable(BotMessageTable.INSTANCE);

        return new DatabaseBotMessageStore(db, createAdditionalContentParser());
    }

    /**
     * Create the BotStore
     * @return The Bot Store
     */
    private synchronized BotStore createBotStore() {
        final SqliteDB db = Database.getDatabase();
        // With no database open, the store is built with a null engine instead of failing here.
        SQLiteDatabase engine = db != null ? db.getDatabase() : null;
        return new DatabaseBotStore(engine);
    }

    /**
     * Creates the DomainMessageFactory
     * @return The DomainMessageFactory
     */
    @Override
    public DomainBotMessageFactory createDomainMessageFactory() {
        // A new factory on every call, given this component for access to its collaborators.
        return new DefaultDomainBotMessageFactory(this);
    }

    /**
     * Creates the BotResponseTransformer
     * @return The BotResponseTransformer
     */
    @Override
    public BotResponseTransformer createResponseTransformer() {
        return new BotResponseTransformer();
    }

    /**
     * Get the Bot Store
     * @return The Bot Store
     */
    @Override
    public BotStore getBotStore() {
        // Built on first use, and replaced on every database update and attendee logout.
        if (botStore == null) {
            botStore = createBotStore();
        }
        return botStore;
    }

    /**
     * Creates the Additional Content Parser
     * @return The Additional Content Parser
     */
    @Override
    public BotAdditionalContentParser createAdditionalContentParser() {
        return new DefaultAdditionalContentParser();
    }

    /**
     * Get the Compound Item Factory
     * @return The Compound Item Factory
     */
    @Override
    public CompoundItemFactory getCompoundItemFactory() {
        // The factory is registered as a database listener only once, on first creation. Later
        // calls return the same instance.
        if (compoundItemFactory == null) {
            compoundItemFactory = new DefaultCompoundItemFactory(getConfig());
            Model.addUpdateListener(compoundItemFactory);
        }
        return compoundItemFactory;
    }

    /**
     * Initializes the Bot Component
     */
    @Override
    public void initialize() {
        // Bus registration is what delivers onAttendeeLogout. Without it, logout would not reset
        // either store.
        BusProvider.register(this);
        Model.addUpdateListener(this);
        // botConfig must be registered here, or its cached compound intent map would outlive a
        // database update.
        Model.addUpdateListener(botConfig);
    }

    /**
     * Get the Component logical title
     * @return The Component logical title
     */
    @Override
    public String getTitle() {
        // Fixed logical title for this component.
        return "/bot";
    }

    /**
     * Get the Bot Config
     * @return The Bot Config
     */
    @Override
    public Config getConfig() {
        return botConfig;
    }

    /**
     * Action to perform when the database is updated
     */
    @Override
    public void onDatabaseUpdateComplete() {
        // Rebuilds the store against the current database each time instead of clearing it. Once
        // the store has been created, it stays non-null.
        botStore = createBotStore();
    }

    /**
     * Get the Bot Fragment!
     *
     * @return The Bot Fragment
     */
    @Override
    public Fragment getFragment() {
        // A new fragment on every call.
        return new BotFragment();
    }

    /**
     * Get the icon and BotMenuItemVH inflater
     * @return The icon and BotMenuItemVH inflater
     */
    @Override
    public MenuItemInflater getMenuItemInflater() {
        // Each inflated row gets a BotMenuItemVH bound to this component.
        return (inflater, parent) -> {
            View view = inflater.inflate(R.layout.row_menudrawer_bot, parent, false);
            return new BotMenuItemVH(view, GenericBotComponent.this);
        };
    }

    /**
     * Get the BotUpdateResponseUseCase
     * @return The BotUpdateResponseUseCase
     */
    @Override
    public BotUpdateResponseUseCase getBotUpdateResponseUseCase() {
        if (updateResponseUseCase == null) {
            updateResponseUseCase = new DefaultBotUpdateResponseUseCase();
        }
        return updateResponseUseCase;
    }

    /**
     * Get the transformer for parsing text and creating meaningful response elements
     * @return The transformer from raw text to bot response elements
     */
    @Override
    public AdditionalContentTransformer createAdditionalContentTransformer() {
        return new AdditionalContentTransformer();
    }

    /**
     * Get the BotMessageStore
     * @return The BotMessageStore
     */
    @Override
    public BotMessageStore getBotMessageStore() {
        // The message store lives in the user database and is created on first use.
        if (botMessageStore == null) {
            botMessageStore = createMessageStore();
        }
        return botMessageStore;
    }

    /**
     * Get the QueryBotUseCase
     * @return The QueryBotUseCase
     */
    @Override
    public QueryBotUseCase getQueryBotUseCase() {
        if (queryBotUseCase == null) {
            queryBotUseCase = new DefaultQueryBotUseCase(this);
        }
        return queryBotUseCase;
    }

    /**
     * Subscriber to the AttendeeApi when a user is logged out
     * @param onAttendeeLogout The AttendeeLogout Action
     */
    @Subscribe
    public void onAttendeeLogout(AttendeeApi.OnAttendeeLogout onAttendeeLogout) {
        // reset both stores on attendee logout
        botStore = createBotStore();
        // Rebuilding reruns the table-class update and ensureTable on the user database.
        botMessageStore = createMessageStore();
    }

    /**
     * Get the SuggestionChipUseCase
     * @return The SuggestionChipUseCase
     */
    @Override
    public SuggestionChipUseCase createSuggestionChipUseCase() {
        return new DefaultSuggestionChipUseCase();
    }

    /**
     * Get the BotUseCase
     * @return the BotUseCase
     */
    @Override
    public BotUseCase createBotUseCase() {
        return new DefaultBotUseCase(this);
    }

    /**
     * Get the MessageBotUseCase
     * @return the MessageBotUseCase
     */
    @Override
    public MessageBotUseCase createMessageBotUseCase() {
        return new DefaultMessageBotUseCase(this);
    }

    /**
     * Get the BotMessageTransformerProvider
     * @return the BotMessageTransformerProvider
     */
    @Override
    public BotMessageTransformerProvider createBotMessageTransformerProvider() {
        return new DefaultBotMessageTransformerProvider(this);
    }

    /**
     * Get the BotApiServiceManager
     * @return the BotApiServiceManager
     */
    @Override
    public BotApiServiceManager getBotApiServiceManager() {
        // Kept as a single instance, because services registered on it would be lost if it were
        // replaced.
        if (apiServiceManager == null) {
            apiServiceManager = new GenericBotApiServiceManager();
        }
        return apiServiceManager;
    }

    @Override
    public MessageDataProviderRegistry getMessageDataProviderRegistry() {
        if (messageDataProviderRegistry == null) {
            // Registered as a database listener only once, when the registry is first created.
            DefaultMessageDataProviderRegistry dgr = new DefaultMessageDataProviderRegistry(this);
            Model.addUpdateListener(dgr);
            messageDataProviderRegistry = dgr;
        }
        return messageDataProviderRegistry;
    }

    /**
     * Sets the BotMessageTable class name
     * @param db The SQLiteDatabase
     */
    private void setBotMessageTableClass(final SQLiteDatabase db) {
        // endTransaction in finally rolls the update back unless setTransactionSuccessful was
        // reached.
        try {
            ContentValues values = new ContentValues();
            values.put("class", BotMessageTable.INSTANCE.getClass().getName());
            db.beginTransaction();
            // Only the "bot_message" row is changed; if no row matches, the table is left as it
            // is.
            db.update("user_table_info", values, "name = ?", new String[] { "bot_message" });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
