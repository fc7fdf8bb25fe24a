/*
 * Feeds a RecyclerView with a tip's chat messages kept in a ChatMap, so rows follow ascending chat
 * id. The constructor loads the initial list and subscribes to four ChatTable streams: upload
 * start, success, fail and insert. Every event puts the chat back into the map, replacing any
 * entry with the same id, and refreshes the whole list. The row type picks a layout and
 * ChatViewHolder subclass, and upload status sets row opacity and error state. The subscriptions
 * are cancelled when the adapter is detached from its RecyclerView.
 */
package com.dorralio.livesafesdk.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.common.UploadStatus;
import com.dorralio.livesafesdk.tip.Tip;
import com.dorralio.livesafesdk.utils.Validate;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

final class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row types that getItemViewType returns and onCreateViewHolder maps to layouts.
     */
    private static final int TYPE_CENTER = 0;
    private static final int TYPE_LEFT = 1;
    private static final int TYPE_RIGHT = 2;
    private static final int TYPE_RIGHT_EVENT_DETAILS = 3;

    private Context context;
    private Tip tip;
    private ChatMap chatMap = new ChatMap();
    private Subscription chatUploadStartSubscription;
    private Subscription chatUploadSuccessSubscription;
    private Subscription chatUploadFailSubscription;
    private Subscription chatInsertedSubscription;

    ChatAdapter(Context context, List<Chat> chats) {
        Validate.notNull(context, "context");
        Validate.notNull(chats, "chats");

        this.context = context;
        insertChats(chats);

        chatUploadStartSubscription = ChatTable.init(context).getUploadStartObservable().subscribe(
                new Action1<Chat>() {
                    @Override
                    public void call(Chat chat) {
                        update(chat);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
        );

        chatUploadSuccessSubscription = ChatTable.getInstance().getUploadSuccessObservable().subscribe(
                new Action1<Chat>() {
                    @Override
                    public void call(Chat chat) {
                        update(chat);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
        );

        chatUploadFailSubscription = ChatTable.getInstance().getUploadFailObservable().subscribe(
                new Action1<Chat>() {
                    @Override
                    public void call(Chat chat) {
                        update(chat);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
        );

        chatInsertedSubscription = ChatTable.getInstance().getInsertObservable().subscribe(
                new Action1<Chat>() {
                    @Override
                    public void call(Chat chat) {
                        update(chat);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
        );
    }

    /**
     * clear also drops the tip's entry, so it is added again through setTip when a tip is already
     * known.
     */
    private void insertChats(List<Chat> chats) {
        chatMap.clear();

        for (Chat c: chats) {
            chatMap.put(c);
        }

        if (tip != null) {
            setTip(tip);
        }

        notifyDataSetChanged();
    }

    /**
     * ChatMap.put replaces by id, so a chat whose status changed overwrites its older copy instead
     * of adding a row.
     */
    private void update(Chat chat) {
        chatMap.put(chat);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return chatMap.size();
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    /**
     * Checks run in order: the tip entry first, then the current user's own USER messages on the
     * right, then SYSTEM messages centered, and the rest on the left. For example, an ADMIN
     * message, or a USER message from another sender id, gives TYPE_LEFT.
     */
    @Override
    public int getItemViewType(int position) {
        Chat chat = chatMap.get(position);

        // A tip is displayed with the tip details layout at the top of the chat list
        if (chat.getChatType() == Chat.ChatType.TIP) {
            return TYPE_RIGHT_EVENT_DETAILS;
        }
        if (chat.getSenderId() == ZensaRixSDK.getInstance().getUser().getId()
                && chat.getChatType() == Chat.ChatType.USER) {
            return TYPE_RIGHT;
        }
        if (chat.getChatType() == Chat.ChatType.SYSTEM) {
            return TYPE_CENTER;
        }
        return TYPE_LEFT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        Chat chat = chatMap.get(position);

        // The cast below relies on every holder from onCreateViewHolder being a ChatViewHolder.
        Validate.bool(vh instanceof ChatViewHolder, "invalid view holder!");
        ((ChatViewHolder) vh).onBind(chat);

        // Queued and in-progress messages are drawn at half opacity and all others fully opaque.
        // Since holders are reused, both branches must set the alpha, and the same holds for the
        // error state below.
        if (chat.getUploadStatus().equals(UploadStatus.QUEUED) || chat.getUploadStatus().equals(UploadStatus.IN_PROGRESS)) {
            vh.itemView.setAlpha(0.5f);
        } else {
            vh.itemView.setAlpha(1f);
        }

        if (chat.getUploadStatus().equals(UploadStatus.FAILED)) {
            ((ChatViewHolder) vh).showError();
        } else {
            ((ChatViewHolder) vh).hideError();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        switch (type) {
            case TYPE_CENTER: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ls_chat_center, viewGroup, false);
                return new ChatViewHolder.Center(view);
            }
            case TYPE_RIGHT: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ls_chat_right, viewGroup, false);
                return new ChatViewHolder.Right(view);
            }
            case TYPE_RIGHT_EVENT_DETAILS: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ls_chat_right_tip_details, viewGroup, false);
                return new ChatViewHolder.TipDetails(view);
            }
            case TYPE_LEFT:
            // Any type not matched above falls back to the left layout.
            default: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ls_chat_left, viewGroup, false);
                return new ChatViewHolder.Left(view);
            }
        }
    }

    /**
     * Cancels all four ChatTable subscriptions so the adapter stops receiving events after it
     * leaves the RecyclerView.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        chatUploadFailSubscription.unsubscribe();
        chatUploadStartSubscription.unsubscribe();
        chatUploadSuccessSubscription.unsubscribe();
        chatInsertedSubscription.unsubscribe();
    }

    void setChats(List<Chat> chats) {
        Validate.notNull(chats, "chats");

        insertChats(chats);
    }

    /**
     * The tip's entry is built with id 0, so calling this again replaces it rather than adding a
     * second one. SafeWalk tips, found by comparing the type value with the tip_type_safewalk
     * resource, get no entry.
     */
    void setTip(Tip tip) {
        Validate.notNull(tip, "tip");

        this.tip = tip;

        // Every tip type except SafeWalk gets a tip details entry in the chat list
        if (tip.getType().getValue() != context.getResources().getInteger(R.integer.tip_type_safewalk)) {
            chatMap.put(Chat.createChatForTip(tip));
        }

        notifyDataSetChanged();
    }
}
