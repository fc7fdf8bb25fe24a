/*
 * Sends a user's query to a bot and produces the resulting messages as a stream of inner streams.
 * Each query is built from the latest stored message so that it continues that conversation, then
 * sent to every source of the bot. A pending message is saved and later updated with the first
 * response, while every response is also turned into saved messages. Each query's outer stream is
 * shared between the caller and a relay that pushes its inner streams into a replay subject, which
 * getMessageStream exposes. Retrying reloads a message by guid and sends its text as a new query.
 */
package com.pritelor.library.feature.bot.domain;

import com.pritelor.library.feature.bot.BotComponent;
import com.pritelor.library.feature.bot.data.BotApiServiceResponse;
import com.pritelor.library.feature.bot.data.BotMessage;
import com.pritelor.library.feature.bot.data.BotQuery;
import com.pritelor.library.feature.bot.data.BotResponseTransformer;
import com.pritelor.library.feature.bot.data.BotSource;
import com.pritelor.library.feature.bot.data.BotUtil;
import com.pritelor.library.feature.bot.data.FailedApiServiceResponse;
import com.pritelor.library.feature.bot.data.ebapiservice.BotApiNetworkException;
import com.pritelor.library.feature.bot.domain.message.DomainBotMessage;
import com.pritelor.library.feature.bot.domain.message.DomainBotMessageFactory;
import com.pritelor.library.feature.bot.domain.message.SimpleBotMessage;
import com.selbero.azimov.util.Log;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.ReplaySubject;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

public class DefaultQueryBotUseCase implements QueryBotUseCase {

    private static final String LOG_TAG = "DefaultQueryBotUseCase";

    private final BotComponent component;
    private final BotMessageTransformerProvider messageTransformerProvider;
    private final BotResponseTransformer responseTransformer;
    private final ReplaySubject<Flowable<DomainBotMessage>> messageSubject;




    public DefaultQueryBotUseCase(BotComponent component){

        this.component = component;
        messageTransformerProvider = this.component.createBotMessageTransformerProvider();
        responseTransformer = this.component.createResponseTransformer();
        // New subscribers are replayed at most the 10 most recent inner streams, and only those
        // added within the last 30 seconds as measured on the computation scheduler.
        messageSubject = ReplaySubject.createWithTimeAndSize(30, TimeUnit.SECONDS, Schedulers.computation(), 10);

    }

    @Override
    public Observable<Flowable<DomainBotMessage>> getMessageStream() {
        // The subject itself is returned. Errors and completion from queries are not forwarded to
        // it, so one finished or failed query does not end it for later ones.
        return messageSubject;
    }

    @Override
    public Flowable<Flowable<DomainBotMessage>> sendQuery(final String senderGuid, final Bot bot, final String query) {

        // defer makes the latest-message lookup and the whole pipeline start on each subscription,
        // not when sendQuery is called.
        return Flowable.defer(new Callable<Publisher<Flowable<DomainBotMessage>>>() {
            @Override
            public Publisher<Flowable<DomainBotMessage>> call() throws Exception {
                return buildQuery(bot, query).map(new Function<BotQuery, Flowable<Flowable<DomainBotMessage>>>() {
                    @Override
                    public Flowable<Flowable<DomainBotMessage>> apply(BotQuery botQuery) throws Exception {
                        return queryResponses(senderGuid, bot, botQuery);
                    }
                }).doOnNext(new Consumer<Flowable<Flowable<DomainBotMessage>>>() {
                    @Override
                    public void accept(Flowable<Flowable<DomainBotMessage>> dDomainBotMessageFlowable) throws Exception {
                        // The relay is the first of the two subscribers that the autoConnect(2) in
                        // queryResponses waits for; the flatMap below is the second. Both
                        // therefore see the same inner streams from a single run of the query.
                        dDomainBotMessageFlowable.toObservable().subscribe(new RelayObserverDelegate<Flowable<DomainBotMessage>>(messageSubject));
                    }
                }).flatMap(FlowableIdentityFunction.INSTANCE);
            }
        });

    }

    /**
     * Return a flowable of messages returned from the bot
     * @param senderGuid GUID of the person sending the query
     * @param bot the bot to query
     * @param query the query
     * @return a flowable of flowables which will return the messages
     */
    private Flowable<Flowable<DomainBotMessage>> queryResponses(final String senderGuid, final Bot bot, final BotQuery query){

        // These collaborators are created from the component on each call.
        final DomainBotMessageFactory messageFactory = component.createDomainMessageFactory();
        final MessageBotUseCase messageBotUseCase = component.createMessageBotUseCase();
        final BotUpdateResponseUseCase updateResponseUseCase = component.getBotUpdateResponseUseCase();

        // retrieve remote responses from the API service and map any failures to the FailedResponse.
        final Flowable<BotApiServiceResponse> remoteResponses = component.getBotStore().getSources(bot.getId())
                .flatMap(new Function<BotSource, Publisher<? extends BotApiServiceResponse>>() {
                    @Override
                    public Publisher<? extends BotApiServiceResponse> apply(BotSource botSource)
                            throws Exception {
                        // Each source is queried by its key. The true flag on this flatMap delays
                        // errors, so one failing source does not cut off the others. Once all
                        // sources finish, any error is replaced by a single
                        // FailedApiServiceResponse and the stream completes. cache lets the
                        // pending-message zip and remoteMessages share one set of API calls.
                        return component.getBotApiServiceManager().query(botSource.getKey(), query);
                    }
                }, true)
                .onErrorReturnItem(new FailedApiServiceResponse())
                .cache();


        // Each response becomes BotMessages, and the bot-specific transformer from the provider is
        // composed over the whole stream. Each result is then converted and saved, and every saved
        // message is wrapped in its own one-item stream.
        final Flowable<Flowable<DomainBotMessage>> remoteMessages = remoteResponses
                .flatMap(new Function<BotApiServiceResponse, Publisher<BotMessage>>() {
                    @Override
                    public Publisher<BotMessage> apply(BotApiServiceResponse botApiServiceResponse)
                            throws Exception {
                        return responseTransformer.transform(senderGuid, bot, botApiServiceResponse);
                    }
                })
                .compose(messageTransformerProvider.invoke(bot))
                .flatMap(new Function<BotMessage, Flowable<DomainBotMessage>>() {
                              @Override
                              public Flowable<DomainBotMessage> apply(BotMessage botMessage) throws Exception {
                                      return (Flowable) messageFactory.createMessage(botMessage);
                              }
                })
                .flatMap(new Function<DomainBotMessage, Flowable<DomainBotMessage>>() {
                    @Override
                    public Flowable<DomainBotMessage> apply(final DomainBotMessage message) throws Exception {
                       // Only messages that saveMessage emits go on, so the caller receives the
                       // stored version.
                       return messageBotUseCase.saveMessage(message);
                    }
                })
                .map(new Function<DomainBotMessage, Flowable<DomainBotMessage>>() {
                            @Override
                            public Flowable<DomainBotMessage> apply(final DomainBotMessage domainMessage) throws Exception {
                                // Each saved message becomes its own inner stream, matching the
                                // shape of the pending stream that is emitted first.
                                return Flowable.defer(new Callable<Publisher<DomainBotMessage>>() {
                                    @Override
                                    public Publisher<DomainBotMessage> call() throws Exception {
                                        return Flowable.just(domainMessage);
                                    }
                                });
                            }
                        });


        // The first inner stream is built on each subscription: it emits the saved pending message
        // and then its updates, and concatWith appends one inner stream per remote message after
        // it. Because of the replay().autoConnect(2) at the end, nothing upstream starts until two
        // subscribers arrive; sendQuery, the only caller, provides exactly two, and both receive
        // every item.
        return Flowable.defer(new Callable<Publisher<Flowable<DomainBotMessage>>>() {
                    @Override
                    public Publisher<Flowable<DomainBotMessage>> call() throws Exception {

                        // cache makes sure the pending message is saved once, even though
                        // startWith, zip and handleNetworkError may all subscribe to it.
                        final Flowable<DomainBotMessage> pending = createPendingMessage(senderGuid, bot.getIconKey(), query).cache();

                        // zip pairs items in order and stops when either side runs out, so with a
                        // single pending message only the first response is applied. Example: when
                        // two sources answer, the pending message is updated with the first
                        // answer, and both answers still go through remoteMessages.
                        Flowable<DomainBotMessage> updated = Flowable.zip(pending, remoteResponses, new BiFunction<DomainBotMessage, BotApiServiceResponse, DomainBotMessage>() {
                                    @Override
                                    public DomainBotMessage apply(DomainBotMessage domainBotMessage, BotApiServiceResponse botApiServiceResponse) throws Exception {
                                        return updateResponseUseCase.applyResponse(domainBotMessage, botApiServiceResponse);
                                    }
                        }).onErrorResumeNext(handleNetworkError(pending, updateResponseUseCase))
                                .flatMap(new Function<DomainBotMessage, Flowable<DomainBotMessage>>() {
                                          @Override
                                          public Flowable<DomainBotMessage> apply(DomainBotMessage domainMessage) throws Exception {
                                              // Each updated message is written back through
                                              // updateMessage, which upserts it.
                                              return messageBotUseCase.updateMessage(domainMessage);
                                          }
                                      }
                                );

                        // startWith subscribes the cached pending stream first, so the caller sees
                        // the pending message before any update.
                        Flowable<DomainBotMessage> response = updated.startWith(pending);
                        return Flowable.just(response);
                    }
                })
                .concatWith(remoteMessages)
                .replay().autoConnect(2);
    }

    @Override
    public Flowable<Flowable<DomainBotMessage>> retryQuery(final String senderGuid, final Bot bot, final String messageGuid) {
       // getMessagesByKey reads through the store's removeByGuid. The text of each message it
       // emits is sent again as a new query, which builds a new pending message with a new
       // timestamp.
       return component.createMessageBotUseCase().getMessagesByKey(messageGuid).flatMap(new Function<DomainBotMessage, Publisher<? extends Flowable<DomainBotMessage>>>() {
            @Override
            public Publisher<? extends Flowable<DomainBotMessage>> apply(DomainBotMessage domainBotMessage) throws Exception {
                return sendQuery(senderGuid, bot, domainBotMessage.getText());
            }
        });
    }

    /**
     * Builds a query which continues the conversation of the latest message for a bot
     * @param bot the bot to return the query for
     * @return the query
     */
    private Flowable<BotQuery> buildQuery(Bot bot, final String query){
        // The latest stored message supplies the conversation id and context. When no message is
        // stored, defaultIfEmpty falls back to a query that holds only the text.
        return component.createMessageBotUseCase().getLatestMessage(bot).map(new Function<DomainBotMessage, BotQuery>() {
            @Override
            public BotQuery apply(DomainBotMessage domainBotMessage) throws Exception {
                return new BotQuery(query, domainBotMessage.getConversationId(), domainBotMessage.getContext());
            }
        }).defaultIfEmpty(new BotQuery(query)).toFlowable();
    }

    /**
     * Returns a flowable that emits a pending message
     *
     * @param query the query
     * @return the pending message as a flowable
     */
    private Flowable<DomainBotMessage> createPendingMessage(final String senderGuid, final String queryGuid, final BotQuery query) {

        // defer takes the timestamp at subscription, so the guid and both timestamps reflect when
        // the pending stream first runs; with the cache in queryResponses, that happens once per
        // query.
        return Flowable.defer(new Callable<Publisher<? extends DomainBotMessage>>() {
            @Override
            public Publisher<? extends DomainBotMessage> call() throws Exception {
                final Date now = new Date();

                // The guid is computed from the sender, the icon key passed in as queryGuid, and
                // the current time.
                final String estimateGuid = BotUtil.computeHash(senderGuid, queryGuid, now);

                final String text = query.getQuery();
                final String conversationId = query.getConversationId();
                final String context = query.getContext();

                SimpleBotMessage pending = new SimpleBotMessage(
                        estimateGuid,
                        "simple",
                        "pending",
                        null,
                        now,
                        now,
                        queryGuid,
                        senderGuid,
                        text,
                        conversationId,
                        context,
                        null
                );

                // The stream emits what saveMessage returns, which is the stored pending message.
                return component.createMessageBotUseCase()
                        .saveMessage(pending);
            }
        });


    }


    // a function to be applied to flowable of messages after a network error which doesn't throw an
    // error, but returns a failed message.  Returns a flowable of the updated message.
    private  <T extends DomainBotMessage> Function<Throwable, Publisher<T>> handleNetworkError(final Flowable<DomainBotMessage> firstItem, final BotUpdateResponseUseCase updateResponseUseCase){
        // Only BotApiNetworkException is turned into a value. The cached pending stream is mapped
        // through applyResponse with a FailedApiServiceResponse, so the caller gets a failed
        // update instead of an error; any other error is passed on unchanged.
        return new Function<Throwable, Publisher<T>>() {
            @Override
            public Publisher<T> apply(Throwable throwable) throws Exception {
                if(throwable instanceof BotApiNetworkException){
                    return  (Flowable) firstItem.map(new Function<DomainBotMessage, DomainBotMessage>() {
                        @Override
                        public DomainBotMessage apply(DomainBotMessage domainBotMessage) throws Exception {

                            FailedApiServiceResponse failure = new FailedApiServiceResponse();
                            return updateResponseUseCase.applyResponse(domainBotMessage, failure);
                        }
                    });
                } else {
                    return Flowable.error(throwable);
                }
            }
        };
    }

    /**
     * Identity conversion used by FlowableIdentityFunction; it returns its argument typed as a
     * Publisher.
     */
    static Publisher<Flowable<DomainBotMessage>> toPublisher(Flowable<Flowable<DomainBotMessage>> flowable) throws Exception {
        return flowable;
    }



    /**
     * Observer subscribed to the replay subject (message subject) in this use case.  It
     * delegates onSubscribe and onNext calls, logs errors and ignores completion.
     *
     * @param <T> the type observed
     */
    private class RelayObserverDelegate<T> implements Observer<T> {

        private final Observer<T> delegate;

        private RelayObserverDelegate(Observer<T> delegate){
            this.delegate = delegate;
        }

        @Override
        public void onSubscribe(Disposable d) {
            delegate.onSubscribe(d);
        }

        @Override
        public void onNext(T t) {
            delegate.onNext(t);
        }

        @Override
        public void onError(Throwable e) {
           // Errors are only logged, not passed to the subject, so a failed query does not
           // terminate the shared stream; onComplete is ignored for the same reason.
           Log.verbose(LOG_TAG, e.getMessage());
        }

        @Override
        public void onComplete() {

        }
    }

}
