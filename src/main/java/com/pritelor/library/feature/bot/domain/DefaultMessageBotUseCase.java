/*
 * Moves bot messages between the stores and the domain layer. Every operation looks up a store at
 * subscription time, runs one store call, and turns each stored BotMessage into a domain message
 * through the factory created in the constructor. Saving and updating go the other way through
 * toBotMessage, which picks the payload by the message's runtime type and converts additional
 * content with the transformer. Reading all messages concatenates three sources whose order flips
 * with latestFirst. Messages from the message store first pass a two-minute staleness check, which
 * may rewrite and store them as failed.
 */
package com.pritelor.library.feature.bot.domain;

import com.pritelor.library.feature.bot.BotComponent;
import com.pritelor.library.feature.bot.data.ActionBotMessageData;
import com.pritelor.library.feature.bot.data.BotMessage;
import com.pritelor.library.feature.bot.data.BotMessageData;
import com.pritelor.library.feature.bot.data.BotMessageStore;
import com.pritelor.library.feature.bot.data.EmptyBotMessageData;
import com.pritelor.library.feature.bot.domain.additionalcontent.AdditionalContentTransformer;
import com.pritelor.library.feature.bot.domain.compound.CompoundBotMessage;
import com.pritelor.library.feature.bot.domain.message.ActionBotMessage;
import com.pritelor.library.feature.bot.domain.message.DomainBotMessage;
import com.pritelor.library.feature.bot.domain.message.DomainBotMessageFactory;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Maybe;
import io.reactivex.functions.Function;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.reactivestreams.Publisher;

public class DefaultMessageBotUseCase implements MessageBotUseCase{

    private final BotComponent component;
    private final DomainBotMessageFactory messageFactory;
    private final AdditionalContentTransformer contentTransformer;


    /**
     * The factory and transformer are created once here and shared by every stream this instance
     * builds.
     */
    public DefaultMessageBotUseCase(BotComponent component){

        this.component = component;
        messageFactory = this.component.createDomainMessageFactory();
        contentTransformer = this.component.createAdditionalContentTransformer();

    }

    @Override
    public Flowable<DomainBotMessage> getMessages(final String senderId, final Bot bot, final boolean latestFirst) {

        // Messages from the message store are selected only by bot id; senderId is used only by
        // the two bot store queries.
        final Flowable<DomainBotMessage> dataMessages = getMessageStore().flatMap(new Function<BotMessageStore, Publisher<? extends BotMessage>>() {
            @Override
            public Publisher<? extends BotMessage> apply(BotMessageStore botMessageStore) throws Exception {
                return botMessageStore.getBotMessages(bot.getId(), latestFirst);
            }
        }).flatMap(new Function<BotMessage, Flowable<BotMessage>>() {
            @Override
            public Flowable<BotMessage> apply(BotMessage botMessage) throws Exception {
                // The staleness check may upsert a failed copy, so this read can write to the
                // store before the message is emitted.
                return failIfStalePending(botMessage);
            }
        }).flatMap(new Function<BotMessage, Flowable<DomainBotMessage>>() {
            @Override
            public Flowable<DomainBotMessage> apply(BotMessage botMessage) throws Exception {
                // The raw cast lets the factory's result stand as a Flowable of DomainBotMessage;
                // the same cast is used in every conversion in this class.
                return (Flowable) messageFactory.createMessage(botMessage);
            }
        });

        // concatWith subscribes each source only after the previous one completes. With
        // latestFirst the message store comes first, then the ordered bot store query, then the
        // other bot store query; without it the order is reversed and ends with the message store.
        if(latestFirst){
            return dataMessages.concatWith(getLocalMessages(senderId, bot, true)).concatWith(getRemoteMessages(senderId, bot, true));
        } else {
            return getRemoteMessages(senderId, bot, false).concatWith(getLocalMessages(senderId, bot, false)).concatWith(dataMessages);
        }



    }

    @Override
    public Flowable<DomainBotMessage> saveMessage(final DomainBotMessage domainMessage){
        return getMessageStore().flatMap(new Function<BotMessageStore, Publisher<? extends BotMessage>>() {
            @Override
            public Publisher<? extends BotMessage> apply(BotMessageStore botMessageStore) throws Exception {
                // The conversion runs inside flatMap, so it happens at subscription time and not
                // when saveMessage is called.
                BotMessage toInsert = toBotMessage(domainMessage);
                return botMessageStore.insert(toInsert);
            }
        }).flatMap(new Function<BotMessage, Flowable<DomainBotMessage>>() {
            @Override
            public Flowable<DomainBotMessage> apply(BotMessage botMessage) throws Exception {
                return (Flowable) messageFactory.createMessage(botMessage);
            }
        });
    }

    /**
     * Unlike the overridden methods, this takes the bot store from the component as soon as it is
     * called rather than on subscription.
     */
    public Flowable<DomainBotMessage> getLocalMessages(String senderId, Bot bot, boolean latestFirst){
        return component.getBotStore().getMessagesOrdered(senderId, bot.getId(), latestFirst).flatMap(new Function<BotMessage, Flowable<DomainBotMessage>>() {
            @Override
            public Flowable<DomainBotMessage> apply(BotMessage botMessage) throws Exception {
                return (Flowable) messageFactory.createMessage(botMessage);
            }
        });
    }

    /**
     * Compound messages are checked before action messages, so a message matching both would get
     * the compound payload; any other message gets an empty payload.
     */
    private BotMessage toBotMessage(DomainBotMessage<?> domainMessage){

        BotMessageData data;

        if(domainMessage instanceof CompoundBotMessage){
            CompoundBotMessage messageWithResults = (CompoundBotMessage) domainMessage;
            data = component.getCompoundItemFactory().toBotMessageData(messageWithResults.getResultList());
        } else if(domainMessage instanceof ActionBotMessage){
            data = new ActionBotMessageData(((ActionBotMessage) domainMessage).getData());
        } else {
            data = new EmptyBotMessageData();
        }

        // The argument order here matches the copy built in failIfStalePending; keep both in step
        // if the BotMessage constructor changes.
        return new BotMessage(
                domainMessage.getGuid(),
                domainMessage.getMessageStatus(),
                domainMessage.getType(),
                domainMessage.getIntent(),
                domainMessage.getReceivedTimestamp(),
                domainMessage.getSentTimestamp(),
                domainMessage.getRecipientGuid(),
                domainMessage.getSenderGuid(),
                domainMessage.getText(),
                data,
                domainMessage.getConversationId(),
                domainMessage.getContext(),
                contentTransformer.toBotList(domainMessage.getAdditionalContent())
        );

    }


    /**
     * Same as getLocalMessages, but uses the bot store's getMessages call and passes latest as its
     * last argument.
     */
    public Flowable<DomainBotMessage> getRemoteMessages(String senderId, Bot bot, boolean latest){
       return component.getBotStore().getMessages(senderId, bot.getId(), latest).flatMap(new Function<BotMessage, Flowable<DomainBotMessage>>() {
           @Override
           public Flowable<DomainBotMessage> apply(BotMessage botMessage) throws Exception {
               return (Flowable) messageFactory.createMessage(botMessage);
           }
       });
    }

    @Override
    public Maybe<DomainBotMessage> getLatestMessage(final Bot bot) {
        return getMessageStore().flatMap(new Function<BotMessageStore, Publisher<? extends BotMessage>>() {
            @Override
            public Publisher<? extends BotMessage> apply(BotMessageStore botMessageStore) throws Exception {
                // The store's Maybe becomes a Flowable so it can use the same flatMap chain.
                // firstElement then turns the result back into a Maybe: it is empty when the store
                // has no message, and otherwise keeps only the first domain message.
                return botMessageStore.getLatestMessage(bot.getId()).toFlowable();
            }
        }).flatMap(new Function<BotMessage, Flowable<DomainBotMessage>>() {
            @Override
            public Flowable<DomainBotMessage> apply(BotMessage botMessage) throws Exception {
                return (Flowable) messageFactory.createMessage(botMessage);
            }
        }).firstElement();
    }

    @Override
    public Flowable<DomainBotMessage> updateMessage(final DomainBotMessage domainMessage) {
        return getMessageStore().flatMap(new Function<BotMessageStore, Publisher<? extends BotMessage>>() {
            @Override
            public Publisher<? extends BotMessage> apply(BotMessageStore botMessageStore) throws Exception {
                // Uses the store's upsert here, where saveMessage uses insert.
                return botMessageStore.upsert(toBotMessage(domainMessage));
            }
        }).flatMap(new Function<BotMessage, Flowable<DomainBotMessage>>() {
            @Override
            public Flowable<DomainBotMessage> apply(BotMessage botMessage) throws Exception {
                return (Flowable) messageFactory.createMessage(botMessage);
            }
        });
    }

    @Override
    public Flowable<DomainBotMessage> getMessagesByKey(final String guid) {
        return getMessageStore().flatMap(new Function<BotMessageStore, Publisher<? extends BotMessage>>() {
            @Override
            public Publisher<? extends BotMessage> apply(BotMessageStore botMessageStore) throws Exception {
                // The store call used for this lookup is removeByGuid. Whatever it emits for the
                // guid is converted to domain messages, and the query use case resends their text
                // on retry.
                return botMessageStore.removeByGuid(guid);
            }
        }).flatMap(new Function<BotMessage, Flowable<DomainBotMessage>>() {
            @Override
            public Flowable<DomainBotMessage> apply(BotMessage botMessage) throws Exception {
                return (Flowable) messageFactory.createMessage(botMessage);
            }
        });
    }

    /**
     * Fetching the store inside Flowable.create defers the lookup to each subscription. The cancel
     * check avoids emitting to a subscriber that is already gone, and the stream always completes
     * after at most one store.
     */
    private Flowable<BotMessageStore> getMessageStore() {
        return Flowable.create(new FlowableOnSubscribe<BotMessageStore>() {
            @Override
            public void subscribe(FlowableEmitter<BotMessageStore> e) throws Exception {

                if (!e.isCancelled()) {
                    e.onNext(component.getBotMessageStore());
                }

                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Fail any messages which are 'stale' which were sent over two minutes ago and are still pending
     * @param botMessage the bot message
     * @return the bot message, with failed state if it was stale
     */
    private Flowable<BotMessage> failIfStalePending(BotMessage botMessage){

        // find 2 minutes before current time

        Calendar twoMinutes =  Calendar.getInstance(TimeZone.getTimeZone("utc"));
        // The UTC time zone does not change the result, since Date holds an absolute instant; only
        // the two-minute subtraction matters.
        twoMinutes.setTime(new Date());
        twoMinutes.add(Calendar.MINUTE, -2);

        // Example: at 12:05:00 the cutoff is 12:03:00. A pending message sent at 12:02:59 is
        // rewritten as failed, while one sent at 12:04:00, or any message whose status is not
        // exactly "pending", is emitted unchanged.
        if("pending".equals(botMessage.getRequestStatus()) && botMessage.getSentTimestamp().before(twoMinutes.getTime())){

            // Every field except the status is copied, so the upserted record keeps the original
            // guid.
            final BotMessage failed = new BotMessage(
                    botMessage.getGuid(),
                    "failed",
                    botMessage.getType(),
                    botMessage.getIntent(),
                    botMessage.getReceivedTimestamp(),
                    botMessage.getSentTimestamp(),
                    botMessage.getRecipientGuid(),
                    botMessage.getSenderGuid(),
                    botMessage.getText(),
                    botMessage.getData(),
                    botMessage.getConversationId(),
                    botMessage.getContext(),
                    botMessage.getAdditionalContent()
            );
            // What is emitted is the upsert's output, not the local failed copy.
            return getMessageStore().flatMap(new Function<BotMessageStore, Publisher<? extends BotMessage>>() {
                @Override
                public Publisher<? extends BotMessage> apply(BotMessageStore botMessageStore) throws Exception {
                    return botMessageStore.upsert(failed);
                }
            });
        } else {
            return Flowable.just(botMessage);
        }
    }



}
