/*
 * Displays the chat for one tip: a RecyclerView of messages, an input box and a send button,
 * inflated from ls_chat_view_zensarix. addTip sets the tip and loads its chats from ChatWebService
 * through RetryRequestHandler. The host calls onActivityStart and onActivityStop to register this
 * view for chat pushes, and each push for this tip is stored in ChatTable. While the view is
 * attached, ChatTable insert and upload-start events scroll the list to the last message.
 * Subclasses can change how chats are sent and can disable input by overriding sendChat and
 * isChatInputDisabled.
 */
package com.dorralio.livesafesdk.chat;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.common.Result;
import com.dorralio.livesafesdk.common.UploadStatus;
import com.dorralio.livesafesdk.push.PushObservable;
import com.dorralio.livesafesdk.rest.helpers.RetryRequestHandler;
import com.dorralio.livesafesdk.tip.Tip;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

public class ChatView extends RelativeLayout implements PushObservable.ChatPushObserver {

    protected EditText etInputChat;
    private ImageView bSendChat;
    private RecyclerView chatListView;
    /**
     * Null until onFinishInflate runs, so addTip and populate must be called after inflation.
     */
    private ChatAdapter chatAdapter = null;
    private ProgressBar progressBar;
    /**
     * Set by addTip; while it is null, no chats are fetched and canHandleChat rejects every push.
     */
    protected Tip tip;

    /**
     * Built in onFinishInflate by casting the context to Activity, so this view needs an Activity
     * context or the cast throws ClassCastException.
     */
    protected RetryRequestHandler retryRequestHandler;

    private View chatInputView;

    private Subscription uploadStartSubscription;
    private Subscription insertSubscription;

    public ChatView(Context context) {
        super(context);
        inflate(context);
        onFinishInflate();
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public ChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
    }

    /**
     * The scroll is posted so it runs after the adapter has laid out new items; with an empty
     * adapter nothing scrolls and the progress bar stays visible. A Handler created with no
     * arguments uses the current thread's looper, so this must run on a looper thread such as the
     * UI thread.
     */
    private void scrollToBottomAndHideProgress() {
        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                if (chatAdapter != null && chatAdapter.getItemCount() > 0) {
                    chatListView.scrollToPosition(chatAdapter.getItemCount() - 1);
                    hideProgress();
                }
            }
        });
    }

    /**
     * The send button starts disabled, and the watcher enables it whenever the box holds any
     * character, including only spaces; getChat still rejects text that is blank after trimming.
     */
    private void setupEditText() {
        bSendChat.setEnabled(false);

        if (!isChatInputDisabled()) {
            etInputChat.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    if (charSequence.length() == 0) {
                        bSendChat.setEnabled(false);
                    } else {
                        bSendChat.setEnabled(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) { }
            });

            etInputChat.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && etInputChat != null) {
                        etInputChat.requestFocus();
                    }
                }
            });
        } else {
            // When input is disabled, the input row is hidden and never gets these listeners.
            chatInputView.setVisibility(GONE);
        }
    }

    /**
     * I take in a Tip object build with the builder specified in Tip.java
     *
     * @param tip
     */
    public void addTip(Tip tip) {
        this.tip = tip;
        chatAdapter.setTip(tip);

        // The input row is shown again only for a non-null tip while input is enabled.
        if(tip!=null && !isChatInputDisabled())
            chatInputView.setVisibility(VISIBLE);

        refreshChats();
    }

    @Override
    public boolean canHandleChat(int tipId) {
        return tip != null
                && tipId == tip.getId();
    }

    /**
     * Builds a chat from the box text, clearing the box, when the trimmed text is non-empty; the
     * message passed to scrubMessage is the untrimmed text. For blank input it shows a toast and
     * returns null.
     */
    public Chat getChat() {
        if (etInputChat.getText().toString().trim().length() > 0) {
            String chat = etInputChat.getText().toString();
            etInputChat.setText("");
            return new Chat.Builder(tip)
                    .setMessage(Chat.scrubMessage(chat))
                    .setSender(ZensaRixSDK.getInstance().getUser().getId(),
                               ZensaRixSDK.getInstance().getUser().getName())
                    .setDateCreated(new Date()).build();
        } else {
            Toast.makeText(getContext(),
                    "PLACEHOLDER: No chat to add", Toast.LENGTH_LONG).show();

        }
        return null;
    }

    public EditText getEditText() {
        return etInputChat;
    }

    /**
     * Hides the progress bar and shows the chat list
     */
    public void hideProgress() {
        progressBar.setVisibility(GONE);
        chatListView.setVisibility(VISIBLE);
    }

    /**
     * Inflates the view from its xml file
     *
     * @param context current context to inflate in
     */
    protected void inflate(Context context) {
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.ls_chat_view_zensarix, this, true);

        // This click listener is attached during inflate, before onFinishInflate assigns the
        // bSendChat field.
        findViewById(R.id.bSendChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendChat();
            }
        });
    }

    /**
     * Pair this with onActivityStop so the shared PushObservable stops calling the view.
     */
    public void onActivityStart() {
        PushObservable.Companion.getInstance().addChatObserver(this);
        refreshChats();
    }

    public void onActivityStop() {
        PushObservable.Companion.getInstance().removeChatObserver(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // While attached, any upload start or insert in the shared ChatTable, for any tip,
        // scrolls this list to the end. init runs first so getInstance below succeeds.
        uploadStartSubscription = ChatTable.init(getContext()).getUploadStartObservable()
                .subscribe(new Action1<Chat>() {
                    @Override
                    public void call(Chat chat) {
                        scrollToBottomAndHideProgress();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        insertSubscription = ChatTable.getInstance().getInsertObservable().subscribe(new Action1<Chat>() {
            @Override
            public void call(Chat chat) {
                scrollToBottomAndHideProgress();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void onChatReceived(JSONObject chatJson) {
        Chat newChat = Chat.createChatFromNotification(getContext(), chatJson.toString());
        // Pushed chats are stored as already uploaded, and the insert event that follows scrolls
        // this list.
        ChatTable.init(getContext()).insert(newChat, UploadStatus.SUCCEEDED);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both subscriptions are released on detach so the ChatTable singleton stops calling a
        // view that is no longer shown.
        if (uploadStartSubscription != null) {
            uploadStartSubscription.unsubscribe();
            uploadStartSubscription = null;
        }
        if (insertSubscription != null) {
            insertSubscription.unsubscribe();
            insertSubscription = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        chatListView = (RecyclerView) findViewById(R.id.chat_message_historyList);
        bSendChat = (ImageView) findViewById(R.id.bSendChat);
        chatInputView = findViewById(R.id.lluserInput);

        // The send icon is tinted with a colour selector so its enabled and disabled states look
        // different.
        ColorStateList colorStates = ContextCompat.getColorStateList(getContext(), R.color.selector_chat_send_icon);
        Drawable icon = DrawableCompat.wrap(bSendChat.getDrawable());
        DrawableCompat.setTintList(icon, colorStates);
        bSendChat.setImageDrawable(icon);

        etInputChat = (EditText) findViewById(R.id.etInputChat);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        setClickable(true);
        setupEditText();

        chatListView.setClickable(false);
        chatListView.setVerticalScrollBarEnabled(false);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        chatListView.setLayoutManager(llm);

        retryRequestHandler = new RetryRequestHandler((Activity) getContext());

        chatAdapter = new ChatAdapter(getContext(), new ArrayList<Chat>());

        chatListView.setAdapter(chatAdapter);


        // bottom < oldBottom means the list got shorter, for example when the keyboard opens, so
        // the view scrolls back to the last message.
        chatListView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int
                    oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom) {
                    ChatView.this.scrollToBottomAndHideProgress();
                }
            }
        });
    }

    /**
     * Replaces the adapter contents, then scrolls to the last item and hides the progress bar.
     */
    public void populate(List<Chat> chats) {
        chatAdapter.setChats(chats);
        scrollToBottomAndHideProgress();
    }

    /**
     * Does nothing without a tip; a failed fetch is handled by RetryRequestHandler with the
     * activity_chat_fetch_error message.
     */
    public void refreshChats() {
        if (tip != null) {
            ChatWebService webService = new ChatWebService(getContext());
            retryRequestHandler.make(webService.getChats(tip.getId()), new Action1<List<Chat>>() {
                @Override
                public void call(List<Chat> response) {
                    populate(response);
                }
            }, getContext().getString(R.string.activity_chat_fetch_error));
        }
    }

    /**
     * Sends the typed chat - can be overridden by views that extend this class
     */
    protected void sendChat() {
        // Only a non-null chat from getChat is sent, and a toast reports success or failure.
        Chat c = getChat();
        if (c != null) {
            c.send(tip.getId(), new Result<Chat>() {
                @Override
                public void call(Chat chat) {
                    Toast.makeText(getContext(),
                            "Chat Added", Toast.LENGTH_LONG).show();
                }
            }, new Result<Chat>() {
                @Override
                public void call(Chat chat) {
                    Toast.makeText(getContext(),
                            "Error adding chat", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Hides the chat list and shows the progress bar
     */
    public void showProgress() {
        chatListView.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
    }


    /**
     * Hook for subclasses: returning true hides the input row in setupEditText. It is called from
     * onFinishInflate, which for the context-only constructor runs inside the constructor, so an
     * override must not rely on subclass fields.
     */
    protected boolean isChatInputDisabled(){
        return false;
    }

}
