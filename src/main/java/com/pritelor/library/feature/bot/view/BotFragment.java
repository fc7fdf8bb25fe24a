/*
 * Runs the chat screen as both the MVP view and the factory for its presenter, binding an input
 * box, a send button, a message list and a no-connection banner. Android lifecycle order links the
 * setup: onCreate reads the config, onCreateView finds the widgets, onViewCreated builds the
 * adapter and the send icon, and onActivityCreated wires input and starts the conversation. The
 * presenter then calls back through the BotView methods. Loading state and the input watcher work
 * as a pair: showLoading and clearInput detach the watcher, and hideLoading reattaches it.
 */
package com.pritelor.library.feature.bot.view;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pritelor.core.fragment.MVPAzimovFragmentImpl;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.UserManager;
import com.pritelor.library.feature.bot.BotComponent;
import com.pritelor.library.feature.bot.Config;
import com.pritelor.library.feature.bot.R;
import com.pritelor.library.feature.bot.view.chat.ChatMessage;
import com.pritelor.library.feature.bot.view.chat.ChatMessageAdapter;
import com.pritelor.library.feature.bot.view.chat.ChatMessageView;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;

import java.util.ArrayList;
import java.util.List;

public class BotFragment extends MVPAzimovFragmentImpl<BotView, BotPresenter> implements BotView {

    private ChatMessageView conversationView;
    private TextView noConnectionView;
    private EditText messageInput;
    private ImageView sendButton;
    private ChatMessageAdapter messageAdapter;

    /**
     * Holds the "message" query parameter of the navigation Uri. It is passed to
     * presenter.sendMessage and stays null when there is no such Uri or parameter.
     */
    private String initialMessage;
    private Config config;
    /**
     * Alpha for the disabled send button. It is zero until onViewCreated sets it, so
     * setSendEnabled(false) only looks right after that point.
     */
    private float disabledAlpha;

    /**
     * Makes setArguments parse the navigation Uri only once, so later calls cannot replace
     * initialMessage.
     */
    private boolean argumentsParsed = false;

    /**
     * Enables the send button only when the input is non-empty. It is attached and detached as
     * loading state changes, so it can only re-enable sending while no reply is pending.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            setSendEnabled(!TextUtils.isEmpty(s) && s.length() > 0);
        }
    };

    @Override
    protected BotView createMvpView() {
        return this;
    }

    @Override
    protected BotPresenter createPresenter() {
        final Product product = Product.getInstance();
        final BotComponent component = product.getScreenComponent(BotComponent.class);
        final UserManager userManager = product.getAppComponent(UserManager.class);
        return new BotPresenter(getActivity(), component, userManager, getNav());
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        final Uri navigationUri = getArguments().getParcelable("navigation");
        // If there is no "navigation" Uri, nothing is marked parsed, so a later setArguments call
        // that carries one is still read.
        if (!argumentsParsed && navigationUri != null) {
            initialMessage = navigationUri.getQueryParameter("message");
            argumentsParsed = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableBusRegistration();
        config = Product.getInstance().getScreenComponent(BotComponent.class).getConfig();
    }

    /**
     * This depends on onViewCreated having created messageAdapter and on onCreate having set
     * config. The send button starts disabled until text is typed.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        messageAdapter.setHeaderVisible(true);
        getPresenter().sendMessage(initialMessage);
        setSendEnabled(false);
        messageInput.setHint(config.getHintMessage());
        messageInput.addTextChangedListener(inputWatcher);
        // Returns true only for IME_ACTION_SEND, so other editor actions keep their default
        // handling. Empty text is dropped by presenter.sendQuery.
        messageInput.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                final String message = messageInput.getText().toString();
                getPresenter().sendQuery(message);
                handled = true;
            }
            return handled;
        });
        sendButton.setOnClickListener(v -> {
            final String message = messageInput.getText().toString();
            getPresenter().sendQuery(message);
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_bot, container,
                false);
        conversationView = viewGroup.findViewById(R.id.cv_conversation);
        noConnectionView = viewGroup.findViewById(R.id.tv_no_connection);
        messageInput = viewGroup.findViewById(R.id.et_message);
        sendButton = viewGroup.findViewById(R.id.iv_send);
        return viewGroup;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageAdapter = new ChatMessageAdapter(getActivity(),
                new BotChatModule(getPresenter()));
        conversationView.setAdapter(messageAdapter);
        conversationView.showEmpty();
        // Tints the send icon once here. Enabled and disabled states are then shown only through
        // alpha in setSendEnabled.
        final int sendTint = ContextCompat.getColor(getContext(), R.color.chat_send_tint);
        final Theme.DrawableBuilder builder = Theme.DrawableBuilder.fromResId(R.drawable.ic_chat_send);
        builder.setTint(sendTint);
        final Drawable stateVector = builder.build();
        sendButton.setImageDrawable(stateVector);
        disabledAlpha = Theme.getFloat("chat_bot_send_disabled_opacity",
                R.dimen.chat_bot_send_disabled_opacity);
    }

    /**
     * Clickability blocks taps on the button, and alpha shows the state: 1 when enabled,
     * disabledAlpha otherwise. IME send is not affected.
     */
    public void setSendEnabled(boolean enabled) {
        sendButton.setClickable(enabled);
        if (enabled) {
            sendButton.setAlpha(1F);
        } else {
            sendButton.setAlpha(disabledAlpha);
        }
    }

    /**
     * Delivered over the Otto bus once enableBusRegistration has run in onCreate. It makes the
     * presenter rebuild its user key, and it ignores the event when no presenter can be obtained.
     */
    @Subscribe
    public void onAttendeeProfileUpdated(
            final AttendeeApi.OnAttendeeProfileUpdated onAttendeeProfileUpdated) {
        try {
            getPresenter().loadUser();
        } catch (EmptyPresenterException e) {
            /* no op */
        }
    }

    /**
     * Works out the send state again from the current text, because the watcher was detached while
     * loading. It then reattaches the watcher and hides the empty view and the list header.
     */
    @Override
    public void hideLoading() {
        final CharSequence message = messageInput.getText();
        setSendEnabled(!TextUtils.isEmpty(message) && message.length() > 0);
        messageInput.addTextChangedListener(inputWatcher);
        conversationView.hideEmptyView();
        messageAdapter.setHeaderVisible(false);
    }

    @Override
    public void showData(final List<ChatMessage> messages) {
        // A null list becomes an empty list, so the adapter always receives a non-null list.
        final List<ChatMessage> messagesFinal = messages == null ? new ArrayList<>() : messages;
        messageAdapter.setMessages(messagesFinal);
    }

    /**
     * Detaching the watcher keeps typing from re-enabling send while a reply is pending.
     */
    @Override
    public void showLoading() {
        messageAdapter.setHeaderVisible(true);
        messageInput.removeTextChangedListener(inputWatcher);
        setSendEnabled(false);
    }

    @Override
    public void addMessage(final ChatMessage message) {
        messageAdapter.appendMessage(message);
    }

    /**
     * History batches go to the front of the list, while addMessage appends live messages at the
     * end.
     */
    @Override
    public void setMessages(final List<ChatMessage> messages) {
        messageAdapter.prependMessages(messages);
    }

    @Override
    public void clearInput() {
        // Clearing the text while the watcher is still attached fires it with empty text, which
        // disables send. The watcher is then detached, so send stays disabled until hideLoading.
        messageInput.setText("");
        messageInput.removeTextChangedListener(inputWatcher);
        setSendEnabled(false);
    }

    @Override
    public void updateMessage(final ChatMessage message) {
        messageAdapter.updateMessage(message);
    }

    @Override
    public void setConnected(final boolean connected) {
        // The banner shows only when disconnected.
        noConnectionView.setVisibility(connected ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showSentMessage(final ChatMessage message) {
        // Removes the given message from the adapter rather than adding it.
        messageAdapter.removeMessage(message);
    }

    @Override
    public void showError(final Throwable error) {
        conversationView.showLoading();
    }
}
