/*
 * Resolves a bot by id. The bot store is fetched from the component when the stream is subscribed,
 * its bots for that id are requested, and each data bot becomes a domain bot whose icon URI comes
 * from the theme.
 */
package com.pritelor.library.feature.bot.domain;

import android.net.Uri;

import com.pritelor.library.feature.bot.BotComponent;
import com.pritelor.library.feature.bot.data.BotStore;
import com.pritelor.library.feature.bot.data.DataBot;
import com.selbero.azimov.model.Theme;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

public class DefaultBotUseCase  implements BotUseCase {

    private final BotComponent component;

    public DefaultBotUseCase(BotComponent component){
        this.component = component;
    }

    @Override
    public Flowable<Bot> getBot(final long id) {
        // The store is looked up once per subscription, not when getBot is called.
        return getBotStore().flatMap(new Function<BotStore, Publisher<? extends DataBot>>() {
            @Override
            public Publisher<? extends DataBot> apply(BotStore botStore) throws Exception {
                return botStore.getBots(id);
            }
        }).map(new Function<DataBot, Bot>() {
            @Override
            public Bot apply(DataBot dataBot) throws Exception {
                return toDomainBot(dataBot);
            }
        });
    }

    private Flowable<BotStore> getBotStore() {
        return Flowable.create(new FlowableOnSubscribe<BotStore>() {
            @Override
            public void subscribe(FlowableEmitter<BotStore> e) throws Exception {

                // A subscriber that already cancelled gets no store, but completion is still
                // signalled, so this stream emits at most one store.
                if (!e.isCancelled()) {
                    e.onNext(component.getBotStore());
                }

                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }



    private Bot toDomainBot(DataBot dataBot) {

        Bot toReturn = null;

        if (dataBot != null) {
            Uri iconUri = Theme.getUri(dataBot.getAvatar());
            // The data bot's guid is passed as the icon key, and the avatar is resolved to a URI
            // through the theme.
            toReturn = new DomainBot(dataBot.getGuid(), dataBot.getId(), dataBot.getName(), iconUri);
        }

        return toReturn;
    }
}
