/*
 * Drives the bot chat with RxJava: it loads the bot once, streams the stored history into the
 * view, sends user queries, and reacts to a shared message stream from the query use case.
 * sendMessage must be called with a view attached. It fetches history first, and only when that
 * completes does it subscribe to live replies and send the initial message. The pending-status and
 * debounced suggestion observers run alongside. Work runs on the io scheduler and results come
 * back on the main thread. Each result re-checks getView, because the view may have been detached.
 * detachView disposes every subscription and unregisters the connectivity receiver.
 */
package com.pritelor.library.feature.bot.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;

import com.annimon.stream.Optional;
import com.pritelor.core.presenter.MvpPresenter;
import com.pritelor.core.user.User;
import com.pritelor.core.user.UserManager;
import com.pritelor.library.feature.bot.BotComponent;
import com.pritelor.library.feature.bot.R;
import com.pritelor.library.feature.bot.data.BotUtil;
import com.pritelor.library.feature.bot.domain.Bot;
import com.pritelor.library.feature.bot.domain.message.DomainBotMessage;
import com.pritelor.library.feature.bot.view.chat.ChatMessage;
import com.pritelor.library.feature.bot.view.chat.ChatMessageData;
import com.pritelor.library.feature.bot.view.chat.SuggestionChatMessageData;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.alert.AlertUtil;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class BotPresenter extends MvpPresenter<BotView> {

    private final MessageTransformer messageTransformer;
    /**
     * Replays the latest user, wrapped in Optional so that an anonymous user can also be emitted,
     * to any subscriber, including the transformer created after the first loadUser call.
     */
    private final BehaviorSubject<Optional<User>> userSubject = BehaviorSubject.create();
    /**
     * firstOrError plus cache fetches the bot once and shares that result with every query chain.
     * If the bot stream ends empty, each chain errors instead.
     */
    private final Single<Bot> botSingle;
    private final Context context;
    private final BotComponent component;
    private final UserManager userManager;

    /**
     * The history subscription. A live, undisposed value stops fetchReplies from starting a second
     * fetch.
     */
    private Disposable pendingReply;
    /**
     * Ids of history messages. The map is written by the background chain in fetchReplies and read
     * on the main thread by showMessage.
     */
    private Map<String, ChatMessage> messagesById = new ConcurrentHashMap<>();
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * An attendee key when a user is signed in, otherwise an anonymous key. Every query, history
     * and suggestion call uses it.
     */
    private String userKey;

    BotPresenter(final Context context, final BotComponent component, final UserManager userManager,
            final Nav nav) {
        this.context = context;
        this.component = component;
        this.userManager = userManager;
        this.botSingle = this.component.createBotUseCase().getBot(nav.getId()).firstOrError().cache();
        // Runs before messageTransformer is created, so userSubject already holds a value when the
        // transformer receives it.
        loadUser();
        messageTransformer = new MessageTransformer(this.context, userSubject,
                new MessageDataTransformer(component.getConfig()));
    }

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final BotView view = getView();
            if (view != null) {
                view.hideLoading();
                view.setConnected(!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                        false));
            }
        }
    };

    /**
     * Registers the receiver on every attach. detachView unregisters it, so calls must come in
     * attach/detach pairs, because unregistering a receiver that is not registered throws.
     */
    @Override
    public void attachView(final BotView view) {
        super.attachView(view);
        context.registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void detachView() {
        // Disposing pendingReply lets the next fetchReplies start a new fetch. clear, unlike
        // dispose, leaves the composite usable for a later attach.
        super.detachView();
        context.unregisterReceiver(connectivityReceiver);
        if (pendingReply != null && !pendingReply.isDisposed()) {
            pendingReply.dispose();
        }
        messageTransformer.dispose();
        disposables.clear();
    }

    /**
     * Also called after profile updates, so later queries switch to the new key and the
     * transformer sees the new user.
     */
    void loadUser() {
        final User user = userManager.getUser();
        if (user != null) {
            userKey = BotUtil.buildAttendeeKey(user);
        } else {
            userKey = BotUtil.buildAnonymousKey(context);
        }
        userSubject.onNext(Optional.ofNullable(user));
    }

    /**
     * Sends the message text as a new query. The response is ignored here and errors are only
     * logged, because replies arrive through the message stream.
     */
    void sendMessageAction(final ChatMessage message) {
        disposables.add(
                botSingle
                        .toFlowable()
                        .flatMap(bot -> component.getQueryBotUseCase().sendQuery(userKey, bot, message.getText()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(botResponseFlowable -> { }, throwable -> {
                            Log.verbose("BotPresenter", throwable.toString());
                        })
        );
    }

    /**
     * Order matters: history loads first, and its completion sends initialMessage. The status and
     * conversation observers subscribe straight away.
     */
    void sendMessage(final String initialMessage) {
        fetchReplies(initialMessage);
        observePendingState();
        observeConversation();
    }

    /**
     * Null views and empty queries are dropped before anything is cleared or sent. Failures reach
     * the view through onError, unlike the other send paths, which only log.
     */
    void sendQuery(final String query) {
        final BotView view = getView();
        if (view == null || TextUtils.isEmpty(query)) {
            return;
        }
        view.clearInput();
        disposables.add(
                botSingle
                        .toFlowable()
                        .flatMap(bot -> component.getQueryBotUseCase().sendQuery(userKey, bot, query))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(botResponseFlowable -> { }, throwable -> {
                            Log.verbose("BotPresenter", throwable.toString());
                            onError(throwable);
                        })
        );
    }

    /**
     * Retries by message id rather than by text, after first asking the view to drop that message.
     */
    void submitMessage(final ChatMessage message) {
        showOutgoing(message);
        disposables.add(
                botSingle
                        .toFlowable()
                        .flatMap(bot -> component.getQueryBotUseCase().retryQuery(userKey, bot, message.getId()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(botResponseFlowable -> { }, throwable -> {
                            Log.verbose("BotPresenter", throwable.toString());
                        })
        );
    }

    void openLink(final ChatMessage message, final Uri uri) {
        final BotView view = getView();
        if (view == null) {
            return;
        }
        final String appScheme = context.getString(R.string.app_url_scheme);
        final String scheme = uri.getScheme();
        // A non-empty scheme that differs from app_url_scheme goes to an external app, with a
        // toast when no app resolves the intent. An empty scheme or the app's own scheme is routed
        // through in-app navigation.
        if (!TextUtils.isEmpty(scheme) && !appScheme.equals(scheme)) {
            final Activity activity = view.getActivity();
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                AlertUtil.newToastBuilder(context)
                        .setText(R.string.chat_unable_to_open_action)
                        .show();
            }
        } else {
            ReplaceInfoUtil.handleNav(new Nav(uri));
        }
    }

    // region private

    private void onError(final Throwable error) {
        final BotView view = getView();
        if (view != null) {
            view.showError(error);
        }
    }

    /**
     * The chain waits for observeBot, using the first user only, to complete. It then loads
     * history, records each id, groups the messages into lists of up to 50 and reverses each list
     * before prepending it. For example, 120 messages give batches of 50, 50 and 20. Completion,
     * not each batch, triggers subscribeAndSend.
     */
    private void fetchReplies(final String initialMessage) {
        final BotView view = getView();
        if (view == null) {
            return;
        }
        final boolean shouldFetch = pendingReply == null || pendingReply.isDisposed();
        if (shouldFetch) {
            pendingReply =
                    messageTransformer.observeBot(botSingle, userSubject.firstElement())
                            .andThen(botSingle.toFlowable())
                            .flatMap(bot -> component.createMessageBotUseCase()
                                    .getMessages(userKey, bot, true)
                                    .map(messageTransformer::toChatMessage))
                            .map(chatMessage -> {
                                messagesById.put(chatMessage.getId(), chatMessage);
                                return chatMessage;
                            })
                            .buffer(50)
                            .map((io.reactivex.functions.Function<List<ChatMessage>, List<ChatMessage>>) ReverseListFunction.INSTANCE)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::showMessages, this::onError, () -> subscribeAndSend(initialMessage));
        }
    }

    private void showMessages(final List<ChatMessage> chatMessages) {
        final BotView view = getView();
        if (view == null) {
            return;
        }
        view.setMessages(chatMessages);
    }

    /**
     * Each stream item is itself a Flowable of bot messages and is flattened here. A message
     * status of "pending" shows loading, and any other status hides it.
     */
    private void observePendingState() {
        disposables.add(
                component.getQueryBotUseCase().getMessageStream()
                        .flatMap(Flowable::toObservable)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(botMessage -> {
                            final BotView view = getView();
                            if (view == null) {
                                return;
                            }
                            if ("pending".equals(botMessage.getMessageStatus())) {
                                view.showLoading();
                            } else {
                                view.hideLoading();
                            }
                        }, throwable -> Log.verbose("BotPresenter",
                                throwable.toString()))
        );
    }

    /**
     * Debounce passes an item only after 200 ms without a newer one. If three streams arrive
     * within 100 ms, only the last is used for suggestions. The inner subscription is added to the
     * same composite, so detachView disposes it as well.
     */
    private void observeConversation() {
        disposables.add(
                component.getQueryBotUseCase().getMessageStream()
                        .debounce(200, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(botMessageFlowable -> {
                            showTypingIndicator();
                            disposables.add(
                                    component.createSuggestionChipUseCase()
                                            .addSuggestions(userKey, validateMessages(botMessageFlowable))
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(this::showReplies, throwable ->
                                                    Log.verbose("BotPresenter",
                                                            throwable.toString())));
                        }, throwable ->
                                Log.verbose("BotPresenter",
                                        throwable.toString()))
        );
    }

    /**
     * Every suggestion turns into one system message through createMessage. showMessage then
     * chooses between update and add by id.
     */
    private void showReplies(final Flowable<DomainBotMessage<?>> botMessageFlowable) {
        final BotView view = getView();
        if (view == null) {
            return;
        }
        // each suggested reply becomes its own chat message wrapped in suggestion data
        showMessage(createMessage(botMessageFlowable
                .map(botMessage -> new ChatMessage(botMessage.getGuid(), botMessage.getSenderGuid(), null,
                        -1, 1052672, botMessage.getText(), 2, Flowable.empty()))
                .<ChatMessageData>map(SuggestionChatMessageData::new)));
    }

    /**
     * An id seen in history means the view updates that entry in place. Any other id is appended.
     */
    private void showMessage(final ChatMessage chatMessage) {
        final BotView view = getView();
        if (view == null) {
            return;
        }
        if (messagesById.containsKey(chatMessage.getId())) {
            view.updateMessage(chatMessage);
        } else {
            view.addMessage(chatMessage);
        }
    }

    private void showOutgoing(final ChatMessage message) {
        final BotView view = getView();
        if (view == null) {
            return;
        }
        view.showSentMessage(message);
    }

    /**
     * The stream subscription is set up before the initial query goes out. A null or empty
     * initialMessage is dropped by sendQuery, so nothing is sent.
     */
    private void subscribeAndSend(final String initialMessage) {
        final Disposable disposable = component.getQueryBotUseCase().getMessageStream()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        botMessage -> displayBotMessages(botMessage),
                        throwable -> Log.verbose("BotPresenter",
                                throwable.toString()));
        disposables.add(disposable);
        sendQuery(initialMessage);
    }

    /**
     * Builds a system message with no data and hands it to showOutgoing, which asks the view to
     * remove it.
     */
    private void showTypingIndicator() {
        final BotView view = getView();
        if (view == null) {
            return;
        }
        showOutgoing(createMessage(Flowable.empty()));
    }

    /**
     * Only retypes the elements through PassThroughMessageFunction. The values themselves are not
     * changed.
     */
    private Flowable<DomainBotMessage<?>> validateMessages(final Flowable<DomainBotMessage> messages) {
        return messages
                .map(PassThroughMessageFunction.INSTANCE);
    }

    /**
     * Uses the system key as both the id and the sender, with null text. The content comes only
     * from the given Flowable.
     */
    private ChatMessage createMessage(final Flowable<ChatMessageData> messages) {
        return new ChatMessage(
                BotUtil.getSystemKey(), BotUtil.getSystemKey(), null, -1,
                1052672, null,
                2, messages);
    }

    /**
     * The first message builds a ChatMessage that also carries the whole stream. An empty stream
     * completes without showing anything.
     */
    private void displayBotMessages(final Flowable<DomainBotMessage> messages) {
        final Flowable<DomainBotMessage<?>> usingBotMessagesFlowable =
                validateMessages(messages);
        disposables.add(
                usingBotMessagesFlowable
                        .firstElement()
                        .map(message -> messageTransformer.toChatMessageWithBotMessages(message,
                                usingBotMessagesFlowable))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showMessage, throwable ->
                                Log.verbose("BotPresenter",
                                        throwable.toString())
                        )
        );
    }

    // endregion
}
