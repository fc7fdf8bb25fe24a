/*
 * Models one chat message of a tip conversation, mapped to and from JSON through Gson field names,
 * with local-only state marked transient. Messages come from the Builder, from push notification
 * data parsed in createChatFromNotification, and from createChatForTip, which makes the entry that
 * stands for the tip itself. send stores a new message in ChatTable as QUEUED. sendChat then
 * listens on ChatTable's success and fail streams for this row's id and starts ChatUploadService,
 * and the first matching outcome calls back and drops both listeners.
 */
package com.dorralio.livesafesdk.chat;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.google.gson.annotations.SerializedName;
import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.dorralio.livesafesdk.base.TipTypeTable;
import com.dorralio.livesafesdk.common.Result;
import com.dorralio.livesafesdk.common.UploadStatus;
import com.dorralio.livesafesdk.tip.Tip;
import com.dorralio.livesafesdk.tip.TipType;
import com.dorralio.livesafesdk.utils.Validate;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

public class Chat {
    public enum ChatType {
        @SerializedName("System") SYSTEM("System"),
        @SerializedName("User") USER("User"),
        @SerializedName("Admin") ADMIN("Admin"),
        @SerializedName("Tip") TIP("Tip");

        private final String value;

        ChatType(String value) {
            this.value = value;
        }

        /**
         * Any string other than "System", "User" or "Admin", such as "Tip" or an unknown value,
         * maps to TIP; a null value makes the switch throw.
         */
        public static ChatType from(String value) {
            switch (value) {
                case "System":
                    return SYSTEM;
                case "User":
                    return USER;
                case "Admin":
                    return ADMIN;
                default:
                    return TIP;
            }
        }

        public String get() {
            return this.value;
        }
    }

    @SerializedName("messageId")
    private int id;

    @SerializedName("text")
    protected String message;

    @SerializedName("senderUserName")
    protected String senderName;

    @SerializedName("userId")
    protected int senderId;

    @SerializedName("dateCreated")
    protected long dateCreatedInSeconds = new Date().getTime()/1000;

    @SerializedName("chatType")
    protected ChatType chatType = ChatType.USER;

    protected transient Tip tip;

    protected transient UploadStatus uploadStatus = UploadStatus.SUCCEEDED;

    /**
     * -1 means the chat has no ChatTable row yet; send checks it, and sendChat's filters compare
     * against it.
     */
    protected transient long chatTableId = -1;

    // these are transient because we do not want to serialize them
    protected transient Subscription onChatUploadSuccessSubscription;
    protected transient Subscription onChatUploadFailSubscription;

    /**
     * The date is set to the epoch and the id stays at its default of 0, so in a ChatMap, which
     * orders by id, this entry comes before any chat with a larger id.
     */
    static Chat createChatForTip(Tip tip) {
        Validate.notNull(tip, "tip");

        return new Builder(tip)
                .setChatType(ChatType.TIP)
                .setStatus(UploadStatus.SUCCEEDED)
                .setDateCreated(new Date(0))
                .build();
    }

    public static Chat createChatFromNotification(Context context, String messageData) {
        try {
            // A missing "eventid", "message", "edatecreated" or "eventchatid" raises
            // JSONException, which is caught below so the method returns null; a missing "etid"
            // falls back to the SafeWalk type.
            JSONObject dataObject = new JSONObject(messageData);

            Tip tip = new Tip.Builder()
                    .setId(dataObject.getInt("eventid"))
                    .setType(TipTypeTable.init(context).get(dataObject.optInt("etid", TipType.EVENT_TYPE_SAFE_WALK)))
                    .build();

            Chat.Builder chatBuilder = new Chat.Builder(tip);

            // A missing "chatType" becomes USER here through the "User" default, before the admin
            // override below can replace it.
            chatBuilder.setChatType(Chat.ChatType.from(dataObject.optString("chatType", Chat.ChatType.USER.get())));

            // If we can't find a chatType and the source of the push message is "zensarix",
            // then this chat was sent by an admin
            if (!dataObject.has("chatType") && dataObject.has("source") && dataObject.optString("source").equals("zensarix")) {
                chatBuilder.setChatType(Chat.ChatType.ADMIN);
            }

            chatBuilder.setSender(dataObject.optInt("userid"), dataObject.optString("senderusername", ""));
            chatBuilder.setMessage(dataObject.getString("message"));
            // The payload carries seconds, so 1600 becomes 1600000 ms.
            chatBuilder.setDateCreated(new Date(dataObject.getLong("edatecreated")*1000));
            chatBuilder.setId(dataObject.getInt("eventchatid"));

            return chatBuilder.build();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Strips every carriage return, newline and tab without putting anything in their place, so
     * "a\nb" becomes "ab"; a null value fails the validation.
     */
    public static String scrubMessage(String val) {
        Validate.notNull(val, "message");

        // Remove any \n \r or \t characters from the message
        return val.replaceAll("(\\r|\\n|\\t)", "");
    }

    /**
     * Both listeners are subscribed before the upload service is started, so they are in place
     * before the service can report an outcome. Each filter compares ChatTable row ids because the
     * outcomes of all chats arrive on the same streams.
     */
    private void sendChat(final int tipId, final Result<Chat> onChatUploadSuccess, final Result<Chat> onChatUploadFail) {
        Validate.notNull(onChatUploadSuccess, "onChatUploadSuccess");
        Validate.notNull(onChatUploadFail, "onChatUploadFail");

        onChatUploadSuccessSubscription = ChatTable.getInstance().getUploadSuccessObservable().subscribe(
                new Action1<Chat>() {
                    @Override
                    public void call(Chat chat) {
                        if (chat.chatTableId == Chat.this.chatTableId) {
                            onChatUploadSuccess.call(chat);
                            // Dropping both subscriptions after the first match ends listening for
                            // this send, so neither callback fires again for it.
                            unsubscribe();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        onChatUploadFailSubscription = ChatTable.getInstance().getUploadFailObservable().subscribe(
                new Action1<Chat>() {
                    @Override
                    public void call(Chat chat) {
                        if (chat.chatTableId == Chat.this.chatTableId) {
                            onChatUploadFail.call(chat);
                            unsubscribe();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        startUploadService(tipId, this.chatTableId);
    }

    /**
     * A subscription that is null or already unsubscribed is skipped, so a second call does
     * nothing.
     */
    private void unsubscribe() {
        if (onChatUploadFailSubscription != null && !onChatUploadFailSubscription.isUnsubscribed()) {
            onChatUploadFailSubscription.unsubscribe();
        }

        if (onChatUploadSuccessSubscription != null && !onChatUploadSuccessSubscription.isUnsubscribed()) {
            onChatUploadSuccessSubscription.unsubscribe();
        }
    }

    public ChatType getChatType() {
        return chatType;
    }

    /**
     * Rebuilds milliseconds from the stored seconds, so sub-second precision is gone.
     */
    public Date getDateCreated() {
        return new Date(dateCreatedInSeconds*1000);
    }

    public long getDateCreatedInSeconds() {
        return dateCreatedInSeconds;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A message from today shows only its time; any other shows the date as well. Both use 12-hour
     * form with an AM/PM marker.
     */
    String getReadableDate() {
        if (DateUtils.isToday(getDateCreated().getTime())) {
            return com.dorralio.livesafesdk.utils.DateUtils.dateToString(getDateCreated(), "hh:mm aa");
        }

        return com.dorralio.livesafesdk.utils.DateUtils.dateToString(getDateCreated(), "MM/dd/yyyy hh:mm aa");
    }

    public int getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public Tip getTip() {
        return tip;
    }

    UploadStatus getUploadStatus() {
        return uploadStatus;
    }

    /**
     * A chat with no ChatTable row is inserted as QUEUED and keeps the returned row id. A chat
     * that already has a row reuses it instead of adding another.
     */
    public void send(int tipId, Result<Chat> onChatUploadSuccess, Result<Chat> onChatUploadFail) {
        boolean chatInTable = this.chatTableId != -1;

        // We have not yet inserted this chat into our table yet
        if (!chatInTable) {
            this.chatTableId = ChatTable.init(ZensaRixSDK.getInstance().getContext()).insert(this, UploadStatus.QUEUED);
        }

        sendChat(tipId, onChatUploadSuccess, onChatUploadFail);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUploadStatus(UploadStatus uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    /**
     * The row id and tip id reach ChatUploadService through an intent started on the SDK's
     * context, not on a caller's context.
     */
    protected void startUploadService(int tipId, long chatTableId) {

        Intent intent = ChatUploadService.createIntent(ZensaRixSDK.getInstance().getContext(), chatTableId, tipId);

        ZensaRixSDK.getInstance().getContext().startService(intent);
    }

    // -------------------------------------------------------------------- //
    // Builder
    // -------------------------------------------------------------------- //

    public static class Builder {
        /**
         * The Builder edits this one instance in place, and build returns that same object, so
         * setters called after build still change it.
         */
        private Chat chat = new Chat();

        public Builder() {
        }

        public Builder(Tip tip) {
            Validate.notNull(tip, "tip");

            chat.tip = tip;
        }

        /**
         * Wraps an existing chat, so the setters change that chat directly.
         */
        public Builder(Chat chat) {
            this.chat = chat;
        }

        public Chat build() {
            return chat;
        }

        public Builder setChatType(ChatType chatType) {
            chat.chatType = chatType;
            return this;
        }
        public Builder setDateCreated(Date dateCreated) {
            Validate.notNull(dateCreated, "dateCreated");

            // Stored in whole seconds, so 1500 ms becomes 1.
            chat.dateCreatedInSeconds = dateCreated.getTime() / 1000;

            return this;
        }

        public Builder setId(int id) {
            chat.id = id;
            return this;
        }

        public Builder setMessage(String message) {
            Validate.notNull(message, "message");
            chat.message = message;
            return this;
        }

        /**
         * A null name is stored as an empty string.
         */
        public Builder setSender(int id, String senderName) {
            if (senderName != null) {
                chat.senderName = senderName;
            } else {
                chat.senderName = "";
            }
            chat.senderId = id;
            return this;
        }

        Builder setStatus(UploadStatus uploadStatus) {
            chat.uploadStatus = uploadStatus;
            return this;
        }
    }
}
