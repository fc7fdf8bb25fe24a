/*
 * Keeps the local social feed and the server in step. Upload tasks run on one scheduled executor
 * thread and send pending messages, comments, likes and deletions read from local stores. Each
 * upload marks its item synced on success or on a 404 or 409 reply, so anything left unsynced is
 * picked up by a later syncAll. Fetches parse server JSON into SocialMessage and Comment objects,
 * save them in the message store and post LoadingSocialMessages events around the request before
 * handing the list to a listener. Requests target shared EbApiEndpoint constants whose URL postfix
 * is set on the constant just before each request is created, so that order of calls matters.
 */
package com.selbero.azimov.services;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.PSNMessage;
import com.selbero.azimov.listeners.BooleanRunnableInt;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Comment;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.SocialLikesStore;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.LoadingSocialMessages;
import com.selbero.azimov.pojo.PSNPostRequestBuilder;
import com.selbero.azimov.pojo.Picture;
import com.selbero.azimov.store.SocialCommentStore;
import com.selbero.azimov.store.SocialMessageStore;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.PSNUtil;
import com.selbero.azimov.util.alert.AlertUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMessageApi {
    /**
     * Receives the messages parsed from one fetch; the list is empty when the request failed, when
     * the response has no messages array, or when no entry parsed.
     */
    public interface SocialMessageSyncListener {
        void onMessagesSynced(List<SocialMessage> newMessages);
    }

    final static String TAG = SocialMessageApi.class.getName();

    private static SocialMessageApi instance;

    /**
     * Created on the first call and returned on every later call, so the executor, futures and
     * stores below are shared by all callers.
     */
    public static SocialMessageApi getInstance() {
        if (instance == null) {
            instance = new SocialMessageApi();
        }
        return instance;
    }


    private SocialMessageApi() {
    }

    /**
     * Has one thread, so submitted uploads and the delayed likes task run one after another, never
     * at the same time as each other.
     */
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    /**
     * Kept so the next sendPendingMessages call can cancel this batch.
     */
    private Future<?> messagesFuture;
    /**
     * Replaced on each syncLikes call after the previous one is cancelled.
     */
    private ScheduledFuture<?> likesFuture;
    /**
     * Because each syncLikes call cancels and reschedules, several calls within this window
     * collapse into one upload.
     */
    private long likesDelaySeconds = 5;
    final SocialMessageStore messageStore = new SocialMessageStore();
    private final SocialCommentStore commentStore = new SocialCommentStore();

    /**
     * Synchronizes deleted messages with the server
     */
    public void syncMessageDetails() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Serials of messages deleted locally whose deletion the server has not yet
                // confirmed.
                final List<String> messageSerials = messageStore.getUnsyncedDeletedSerials();
                for (int i = 0; i < messageSerials.size(); i++) {
                    final String serial = messageSerials.get(i);
                    // The postfix lives on the shared endpoint constant, so it is set right before
                    // create while the constant carries this serial.
                    EbApiEndpoint.psn_message_detail.setUrlPostfix(serial);
                    final ApiRequest request = EbApiRequest.create(EbApiEndpoint.psn_message_detail);
                    request.setBody(serial);
                    request.useDelete();
                    // A 404 or 409 reply counts as done, so the serial is marked synced and not
                    // sent again; any other failure leaves it for the next sync.
                    request.setResponseInterceptor(new BooleanRunnableInt() {
                        @Override
                        public boolean run(int i) {
                            if (isIgnorableStatus(i)) {
                                messageStore.markDeletedSynced(serial);
                                return true;
                            }
                            return false;
                        }
                    });
                    request.setJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                        @Override
                        public void onResult(boolean success, JSONObject jsonObject) {
                            // Only a success clears the serial; on failure it stays in the
                            // unsynced list.
                            if (success) {
                                messageStore.markDeletedSynced(serial);
                            }
                        }
                    });

                    request.execute();

                }

            }
        });
    }

    /**
     * Synchronizes likes with the server
     */
    public void syncLikes() {
        // cancel(true) drops a queued run and interrupts a running one. For example, calls at 0 s
        // and 3 s leave a single upload at about 8 s.
        if (likesFuture != null) {
            likesFuture.cancel(true);
        }
        likesFuture = executor.schedule(new Runnable() {
            @Override
            public void run() {
                // Each pair holds a message id and the wanted like state.
                List<Pair<String, Boolean>> unsyncedLikes = SocialLikesStore.getInstance().getUnsyncedLikes();
                for (int i = 0; i < unsyncedLikes.size(); i++) {
                    // Stops the batch between requests once a newer syncLikes call has cancelled
                    // this one.
                    if (Thread.interrupted()) {
                        return;
                    }
                    final Pair<String, Boolean> pair = unsyncedLikes.get(i);
                    final EbApiEndpoint psn_message_like = EbApiEndpoint.psn_message_like;
                    // The URL ends in the message id followed by /likes/.
                    psn_message_like.setUrlPostfix(pair.first + "/likes/");
                    final ApiRequest request = EbApiRequest.create(psn_message_like);
                    // Same rule as for deletions: on 404 or 409 the like is marked synced so it is
                    // not resent.
                    request.setResponseInterceptor(new BooleanRunnableInt() {
                        @Override
                        public boolean run(int i) {
                            if (isIgnorableStatus(i)) {
                                SocialLikesStore.getInstance().markSynced(pair.first);
                                return true;
                            }
                            return false;
                        }
                    });

                    request.setJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                        @Override
                        public void onResult(boolean success, JSONObject jsonObject) {
                            if (success) {
                                SocialLikesStore.getInstance().markSynced(pair.first);
                            }
                        }
                    });

                    // False means the like was removed locally, so the request uses DELETE; true
                    // keeps the request's default method.
                    if (!pair.second) {
                        request.useDelete();
                    }
                    request.execute();

                }


            }
        }, likesDelaySeconds, TimeUnit.SECONDS);

    }

    /**
     * Resends all messages that are pending to the server
     */
    public void sendPendingMessages() {
        // Cancelling the earlier batch means a queued one never runs and a running one stops at
        // its next interrupt check.
        if (messagesFuture != null) {
            messagesFuture.cancel(true);
        }
        messagesFuture = executor.submit(new Runnable() {
            @Override
            public void run() {
                // When offline the batch ends at once and every message stays unsynced for a later
                // call.
                if (!NetworkUtil.isOnline()) {
                    return;
                }

                List<SocialMessage> messages = messageStore.getUnsyncedMessages();
                for (int i = 0; i < messages.size(); i++) {
                    // Checked before each message, so a cancelled batch stops between sends.
                    if (Thread.interrupted()) {
                        return;
                    }
                    SocialMessage message = messages.get(i);
                    // Each message gets its own builder, which does the sending.
                    final PSNPostRequestBuilder builder = new PSNPostRequestBuilder();
                    builder.setMessage(message);
                    builder.post();


                }
            }
        });

    }

    /**
     * Parses a JSONArray of Likes into a list of {@link SocialMessage.Like} objects
     *
     * @param jsonArray the json array
     * @return a list of likes
     */
    private List<SocialMessage.Like> parseLikes(JSONArray jsonArray) {
        // A null array gives an empty list.
        List<SocialMessage.Like> likes = new ArrayList<>();
        if (jsonArray == null) {
            return likes;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject innerItem = jsonArray.getJSONObject(i);
                // An entry missing name or attendee_id is logged and skipped, so the result can be
                // shorter than the array.
                final String userName = innerItem.getString("name");
                final long attendeeId = innerItem.getLong("attendee_id");
                SocialMessage.Like like = new SocialMessage.Like();
                like.userName = userName;
                like.attendeeId = attendeeId;
                likes.add(like);
            } catch (JSONException e) {
                Log.warn(TAG, "Like comment invalid format");

            }

        }
        return likes;
    }


    /**
     * Parses a json object into a {@link SocialMessage}
     *
     * @param item the json
     * @return the social message
     */
    private SocialMessage parseMessage(JSONObject item) {

        // Stays null when sender_id is missing or not a number.
        Attendee messageSender = null;
        try {
            int sender = item.getInt("sender_id");
            messageSender = new Attendee(sender);
        } catch (JSONException e) {
            Log.warn(TAG, "Invalid attendee json");

        }


        // Unless the config allows invalid attendees, a missing sender or one without a serial
        // drops the whole message. When they are allowed, a null sender is passed on to the
        // SocialMessage.
        if (messageSender == null || !messageSender.hasSerial()) {
            if (!CONFIG.allowInvalidAttendees()) {
                return null;
            }
        }


        try {

            // timestamp, uuid and visible are required: if one is missing it throws and the
            // message is discarded with a null result. The other fields fall back to defaults.
            Date date = DateUtil.parseIso8601(item.getString("timestamp"));
            int likeCount = item.optInt("likes", 0);
            String message = item.optString("message", "");
            final JSONObject pictureObject = item.optJSONObject("picture");
            Picture picture = null;
            if (pictureObject != null) {
                picture = new Picture(pictureObject);
            }

            final JSONObject pictureBigObject = item.optJSONObject("picture_big");
            Picture bigPicture = null;
            if (pictureBigObject != null) {
                bigPicture = new Picture(pictureBigObject);
            }

            int commentCount = item.optInt("comments", 0);
            String uuid = item.getString("uuid");
            String parentUuid = item.optString("parent_uuid", null);

            final JSONArray likesItem = item.optJSONArray("likes");
            List<SocialMessage.Like> likes = parseLikes(likesItem);

            // The likes key may hold a count or an array. With an array of 3 entries, likeCount
            // becomes 3. With the number 7, optJSONArray gives null, the list is empty and 7 is
            // kept.
            likeCount = likes.size() > 0 ? likes.size() : likeCount;

            final JSONArray jsonArray = item.optJSONArray("comments");
            // Parsed comments get this message's uuid as their parent; the count follows the same
            // array-or-number rule as likes.
            List<Comment> comments = parseComments(jsonArray, uuid);
            commentCount = comments.size() > 0 ? comments.size() : commentCount;
            // Here anonymous is read as a boolean, while comments read it as an integer.
            final boolean anon = item.optBoolean("anonymous");
            List<String> hashtags = parseHashtags(item.optJSONArray("hashtags"));
            // Only the integer 1 counts as visible.
            final boolean visible = item.getInt("visible") == 1;
            return new SocialMessage(uuid, parentUuid, messageSender, date, likeCount, commentCount, picture, bigPicture, message, likes, comments, anon, hashtags, visible, null);
        } catch (JSONException e) {
            Log.warn(TAG, "Invalid message json");
            Log.verbose(TAG, "JSON Exception", e);
        }
        return null;
    }

    /**
     * Resends queued comments
     */
    public void sendPendingComments() {
        // Each call queues its own pass. A comment stays in the unsynced list until postComment's
        // callbacks mark it.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                List<Comment> unsyncedComments = commentStore.getUnsyncedComments();
                for (int i = 0; i < unsyncedComments.size(); i++) {
                    Comment unsyncedComment = unsyncedComments.get(i);
                    postComment(unsyncedComment);

                }

            }
        });

    }

    /**
     * Parses a json array into a list of String hashtags
     *
     * @param jsonArray the tags
     * @return a list of hashtags
     */
    private List<String> parseHashtags(JSONArray jsonArray) {
        // A null array gives an empty list.
        List<String> hashtags = new ArrayList<>();
        if (jsonArray == null) {
            return hashtags;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // Empty strings, and entries that cannot be read as strings, are skipped and do
                // not end the loop.
                String val = jsonArray.getString(i);
                if (!TextUtils.isEmpty(val)) {
                    hashtags.add(val);
                }
            } catch (JSONException e) {
                Log.warn(TAG, "Error getting tag");
                Log.verbose(TAG, "JSON Exception", e);
            }
        }
        return hashtags;
    }

    /**
     * Parses JSON comment into a list of {@link Comment} objects
     *
     * @param messageComments the comments array
     * @param parentUuid      the parent message uuid
     * @return a list of comments
     */
    private List<Comment> parseComments(JSONArray messageComments, String parentUuid) {
        List<Comment> comments = new ArrayList<>();
        // A null array gives an empty list.
        if (messageComments == null) {
            return comments;
        }
        for (int i = 0; i < messageComments.length(); i++) {
            try {
                // Each entry is parsed on its own, so a malformed one is logged and skipped
                // without dropping the rest.
                JSONObject innerItem = messageComments.getJSONObject(i);
                final Date date = DateUtil.parseIso8601(innerItem.getString("timestamp"));
                // Here anonymous must be an integer, with 1 meaning anonymous, where messages read
                // it as a boolean.
                final boolean anon = innerItem.getInt("anonymous") == 1;
                final long attendeeId = innerItem.getLong("sender_id");
                final Attendee sender = new Attendee(attendeeId);
                final String status = innerItem.getString("status");
                final String uuid = innerItem.getString("uuid");
                final String message = innerItem.getString("message");
                final boolean visible = innerItem.getInt("visible") == 1;
                // A comment whose sender has no serial is kept only when the config allows invalid
                // comment senders.
                if (sender.hasSerial() || CONFIG.psnCommentsAllowInvalid()) {
                    comments.add(new Comment(uuid, message, status, sender, anon, date, true, parentUuid, visible));
                }
            } catch (JSONException e) {
                Log.warn(TAG, "Comment json invalid");

            }

        }
        return comments;
    }

    /**
     * Fetches a single message
     *
     * @param uuid     the uuid
     * @param listener the listener
     */
    public void fetchMessageDetail(String uuid, SocialMessageSyncListener listener) {
        EbApiEndpoint psn_message_detail = EbApiEndpoint.psn_message_detail;
        // Sets the uuid on the shared detail endpoint. The result is saved without refreshing the
        // list and without touching the stored last-seen id.
        psn_message_detail.setUrlPostfix(uuid);
        requestMessages(psn_message_detail, listener, false, false, null);
    }

    /**
     * Used internally to request messages
     *
     * @param endpoint        the endpoint
     * @param listener        the listener
     * @param refreshList     shall the lists be refreshed
     * @param updateLastSeen  shall the last seen message serial be updated if there is any
     * @param requestSettings the request parameters
     */
    private void requestMessages(EbApiEndpoint endpoint, final SocialMessageSyncListener listener, final boolean refreshList, final boolean updateLastSeen, Map<String, Object> requestSettings) {
        final ApiRequest request = EbApiRequest.create(endpoint);
        request.useGet();
        request.setParams(requestSettings);
        request.setJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
            @Override
            public void onResult(boolean success, JSONObject jsonObject) {
                // Filled by the parsing thread on success and handed over empty on failure.
                final ArrayList<SocialMessage> messages = new ArrayList<>();
                final boolean handled;
                // On success, parsing moves to a new thread and that thread reports to the
                // listener. handled stops the code below from reporting a second time.
                if (success && jsonObject != null) {
                    handled = true;
                    final JSONObject json = jsonObject;

                    // The listener is therefore called from this new thread, not from the thread
                    // that delivered the response.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            final JSONArray data = json.optJSONArray("messages");

                            // With no messages array, nothing is saved and the last-seen value is
                            // left as it was, but the listener still gets the empty list.
                            if (data != null) {
                                Log.verbose(TAG, data.toString());
                                for (int i = 0; i < data.length(); i++) {
                                    try {
                                        final JSONObject item = data.getJSONObject(i);

                                        final SocialMessage message = parseMessage(item);
                                        if (message != null) {
                                            messages.add(message);
                                        }
                                    } catch (JSONException e) {
                                        Log.verbose(TAG, e.getMessage());
                                    }


                                }

                                // refreshList is true for feed syncs and false for single-message
                                // fetches.
                                messageStore.saveMessages(messages, refreshList, true);
                                if (updateLastSeen) {
                                    String lastVisibleUuid = "";
                                    // When syncMessages put no hashtags, this lookup gives null,
                                    // and null is what lastMessageIdKey receives.
                                    String hashtags = requestSettings == null ? "" : (String) requestSettings.get("hashtags");
                                    Boolean showAnonymous = CONFIG.psnShowAnonymousMessages();
                                    // walk backwards to the newest visible message that may be shown
                                    for (int index = messages.size(), lastMessageIndex = -1; lastMessageIndex < 0 && index > 0; ) {
                                        index--;
                                        SocialMessage message = messages.get(index);
                                        if (message.isVisible() && (showAnonymous || !message.isAuthorHidden())) {
                                            lastMessageIndex = index;
                                            lastVisibleUuid = message.getId();
                                        }
                                    }
                                    // Stores "" when no visible message matches, which clears any
                                    // earlier value for these hashtags.
                                    Prefs.getDefault().putString(PSNUtil.lastMessageIdKey(hashtags), lastVisibleUuid);
                                }
                            }

                            // Signals that loading has finished. syncMessages posts the matching
                            // start event; fetchMessageDetail posts none.
                            BusProvider.post(new LoadingSocialMessages(true));

                            if (listener != null) {
                                listener.onMessagesSynced(messages);
                            }
                        }
                    }).start();
                } else {
                    handled = false;
                }
                // Failure path: the listener gets the empty list on the callback's thread.
                if (!handled) {
                    BusProvider.post(new LoadingSocialMessages(true));

                    if (listener != null) {
                        listener.onMessagesSynced(messages);
                    }
                }
            }
        });

        request.execute();
    }

    /**
     * Synchronizes the messages
     *
     * @param listener            the listener
     * @param hashtags            the hashtags to filter by
     * @param lastSeenMessageUuid the last seen message UUID
     */
    public void syncMessages(SocialMessageSyncListener listener, String hashtags, String lastSeenMessageUuid) {
        Map<String, Object> params = new HashMap<>();
        // An empty hashtags value or last-seen uuid is left out of the query, so the server gets
        // no filter or starting point for it.
        if (!TextUtils.isEmpty(hashtags)) {
            params.put("hashtags", hashtags);
        }
        if (!TextUtils.isEmpty(lastSeenMessageUuid)) {
            params.put("since_message_uuid", lastSeenMessageUuid);
        }
        // Posted before the request; requestMessages posts the finished event on both success and
        // failure.
        BusProvider.post(new LoadingSocialMessages(false));
        requestMessages(EbApiEndpoint.psn_messages, listener, true, true, params);
    }

    /**
     * Posts a message to the EventBase API
     *
     * @param message the message
     */
    public void postMessage(final SocialMessage message) {
        // The body is a messages array holding one item with uuid, message text, ISO-8601
        // timestamp and any pictures.
        JSONObject root = new JSONObject();
        JSONArray messages = new JSONArray();
        JSONObject item = new JSONObject();
        try {
            fillMessageJson(message, item);
            final Picture picture = message.getPicture();
            if (picture != null) {

                item.put("picture", picture.toJson());
            }
            final Picture bigPicture = message.getBigPicture();
            if (bigPicture != null) {
                item.put("picture_big", bigPicture.toJson());
            }
            root.put("messages", messages);
            messages.put(item);
            final ApiRequest request = EbApiRequest.create(EbApiEndpoint.psn_messages);
            request.setJsonBody(root);
            // On 404 or 409 the message is saved with the same arguments as on success, and no
            // error toast appears.
            request.setResponseInterceptor(new BooleanRunnableInt() {
                @Override
                public boolean run(int i) {
                    if (isIgnorableStatus(i)) {
                        messageStore.saveMessage(message, false, true);
                        return true;
                    }
                    return false;
                }
            });
            request.setJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                @Override
                public void onResult(boolean success, JSONObject jsonObject) {
                    // Any other failure only shows a toast; the message is not saved here.
                    if (success) {
                        messageStore.saveMessage(message, false, true);
                    } else {
                        AlertUtil.newToastBuilder().setText(R.string.error_posting_message_failed).show();
                    }
                }
            });
            request.execute();
        } catch (JSONException e) {
            Log.warn(TAG, "Invalid message created");
            Log.verbose(TAG, "JSON Exception", e);
        }

    }

    /**
     * Posts a comment to the API
     *
     * @param message the comment
     */
    public void postComment(final Comment message) {
        // Same body shape as postMessage, plus parent_uuid and no pictures.
        JSONObject root = new JSONObject();
        JSONArray messages = new JSONArray();
        JSONObject item = new JSONObject();
        try {

            fillMessageJson(message, item);
            item.put("parent_uuid", message.getParentUuid());

            root.put("messages", messages);
            messages.put(item);

            // Captured for the callbacks, which mark the comment synced on success or on 404/409.
            // On any other failure it stays unsynced for sendPendingComments.
            final String commentUuid = message.getId();

            final ApiRequest request = EbApiRequest.create(EbApiEndpoint.psn_messages);

            request.setJsonBody(root);
            request.setResponseInterceptor(new BooleanRunnableInt() {
                @Override
                public boolean run(int i) {
                    if (isIgnorableStatus(i)) {
                        commentStore.markSynced(commentUuid);
                        return true;
                    }
                    return false;
                }
            });

            request.setJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                @Override
                public void onResult(boolean success, JSONObject jsonObject) {
                    if (success) {
                        commentStore.markSynced(commentUuid);
                    }
                }
            });

            request.execute();
        } catch (JSONException e) {
            Log.warn(TAG, "Error Posting Comment");
            Log.verbose(TAG, "JSON Exception", e);
        }

    }

    /**
     * Fills a json object with the fields of a {@link PSNMessage}
     *
     * @param message the message
     * @param item    the item
     * @throws JSONException if a value cannot be written
     */
    private void fillMessageJson(PSNMessage message, JSONObject item) throws JSONException {
        // Writes the fields shared by messages and comments. The ISO-8601 timestamp matches the
        // format the parsers read back.
        item.put("uuid", message.getId());
        item.put("message", message.getText());
        item.put("timestamp", DateUtil.toIso8601String(message.getSentDate()));
    }

    /**
     * Request that all pending messages, comments, likes and deleted messages be sent to the
     * server
     */
    public void syncAll() {
        // Only queues work on the one executor thread: messages, then comments, then deletions run
        // in that order, and likes follow after their delay.
        sendPendingMessages();
        sendPendingComments();
        syncLikes();
        syncMessageDetails();

    }


    /**
     * Statuses after which a pending request is treated as done
     */
    public boolean isIgnorableStatus(int i) {
        // Only 404 and 409 qualify. Every caller marks its item synced on these codes, so it is
        // not retried, while codes such as 500 leave it pending.
        return i == HttpURLConnection.HTTP_NOT_FOUND || i == HttpURLConnection.HTTP_CONFLICT;
    }


}
