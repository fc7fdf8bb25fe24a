package com.selbero.azimov.services;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.DirectMessages;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The private messaging support wrapper
 *
 */
public class AttendeeMessagingApi {

    protected static AttendeeMessagingApi instance;

    /**
     * @return the singleton instance
     */
    public static AttendeeMessagingApi getInstance() {
        if (instance == null) {
            instance = new AttendeeMessagingApi();
        }
        return instance;
    }

    protected AttendeeMessagingApi() {
        // no public constructor
    }

    /**
     * The DirectMessages permission is global and gates all functionality.
     *
     * @param ctx the caller context
     * @return True id direct messaging is allowed
     */
    public static boolean hasInstantPermission(Context ctx) {
        return Restrictions.getInstance().isPermitted(Restrictions.Permission.attendee_messaging_instant);
    }

    /**
     * @param activity the caller ctx
     * @return True if we have email permission.
     */
    public static boolean hasEmailPermission(Context activity) {
        return Restrictions.getInstance().isPermitted(Restrictions.Permission.attendee_messaging_email);

    }

    /**
     * @param ctx      the caller context
     * @param attendee attendee DB profile
     * @return True if the attendee profile has an email
     */
    public static boolean hasEmail(Context ctx, Attendee attendee) {
        String hasEmail = attendee.getStringOrDefault("has_email", null);
        return (!TextUtils.isEmpty(hasEmail) && hasEmail.equals("1"));
    }

    /**
     * @param ctx the caller context to access the attendee profile
     * @return True if the attendee allows other users to use emails.
     */
    public static boolean isEmailAllowed(Context ctx) {
        return isEmailAllowedFor(ctx, AttendeeApi.getInstance().getAttendee());
    }

    /**
     * @return the locally tracked flag, or the attendee profile flag when it is not tracked.
     * @see #isInstantAllowedFor(Attendee)
     */
    public static boolean isInstantAllowedForUser() {
        Boolean result = null;

        // when the flag is active the allow instant is read from the attendee DB
        if (!Prefs.getDefault().getBoolean("pref_read_profile_from_db", false)) {

            // fetch from the user store, this is 0 or 1 & set by setInstantAllowed
            String flag = Sync.getUserData("allow_instant");

            // check for null and compare the operation
            if (!TextUtils.isEmpty(flag)) {
                result = flag.equals("1");
            }
        }

        return result != null ? result : isInstantAllowedFor(AttendeeApi.getInstance().getAttendee());
    }

    /**
     * @param ctx      the caller context to access the attendee profile
     * @param attendee the user
     * @return True if the attendee allows other users to use emails.
     */
    public static boolean isEmailAllowedFor(Context ctx, Attendee attendee) {
        if (attendee == null) { // no email allowed for user without attendee id
            return false;
        }

        String tmp = attendee.getStringOrDefault("allow_email", null);
        return (!TextUtils.isEmpty(tmp) && tmp.equals("1"));
    }

    /**
     * @param attendee the user
     * @return True if the attendee allows other users to use instant message.
     */
    public static boolean isInstantAllowedFor(Attendee attendee) {
        // no instant message allowed for user without attendee id
        if (attendee == null) {
            return false;
        }

        String tmp = attendee.getStringOrDefault("allow_instant", null);

        return (!TextUtils.isEmpty(tmp) && tmp.equals("1"));
    }

    /**
     * Sets the 'allow_instant' flag in the profile
     * to enable or disable the other attendee contact
     *
     * @param isAllowed a boolean representing the user permission
     * @param listener  a callback to check on the update state
     */
    public void setInstantAllowed(final boolean isAllowed, OnFinishListener listener) {
        updateAllowFlag(isAllowed, listener, "allow_instant");
    }

    private void updateAllowFlag(final boolean isAllowed, final OnFinishListener finishListener, final String key) {
        HashMap<String, String> changelist = new HashMap<>(3);
        final String flag = (isAllowed ? "1" : "0");
        changelist.put(key, flag);

        boolean applyNow = true;

        AttendeeApi.getInstance().updateProfileWithChangelist(changelist, null, applyNow, new OnFinishListener() {
            @Override
            public void onFinish(Boolean resultOk) {

                if (resultOk != null && resultOk) {
                    Sync.setUserData(key, flag);
                }

                if (finishListener != null) {
                    finishListener.onFinish(resultOk);
                }
            }
        });

    }

    public void setEmailAllowed(boolean isAllowed, OnFinishListener listener) {
        updateAllowFlag(isAllowed, listener, "allow_email");
    }

    public static class OnNewDirectMessagesSynced {
        /**
         * True if this batch contains at least a message from another user (not
         * from logged in user).
         */
        public boolean hasIncoming;

        /**
         * The ids of the other attendees whose conversations received new messages
         */
        public List<Integer> messageIds;

        public OnNewDirectMessagesSynced(boolean hasIncoming, List<Integer> messageIds) {
            this.hasIncoming = hasIncoming;
            this.messageIds = messageIds;
        }
    }

    public static class OnPendingDirectMessageSent {
        // used to notify that the pending messages were sent
    }

    /**
     * @param ctx the application context
     */
    public void syncDirectMessages(final Context ctx) {

        // permission and login state lookup
        if (!hasInstantPermission(ctx)) {
            return;
        }
        if (!AttendeeApi.getInstance().isDbPresent()) {
            return;
        }

        final long attendeeId = AttendeeApi.getInstance().getAttendeeId();

        // access the unsynchronized messages
        Cursor c = DirectMessages.getUnsynchronisedMessages(ctx);

        // track ids
        final List<Integer> ids = new ArrayList<>(c.getCount());

        // build a request here & sync our changes
        ApiRequest request = EbApiRequest.create(EbApiEndpoint.message_sync);

        // request params
        Map<String, Object> params = new HashMap<>();
        JSONArray messages = new JSONArray();

        if (c.getCount() > 0) {

            try {
                int index = 0;
                while (c.moveToNext()) {

                    int messageId = c.getInt(0);
                    int attendee = c.getInt(1);
                    String message = c.getString(3);
                    String timestamp = c.getString(4);
                    String uuid = c.getString(5);

                    ids.add(messageId);

                    JSONObject json = new JSONObject();
                    json.put("sender_id", attendeeId);
                    json.put("recipient_id", attendee);
                    json.put("message", message);
                    json.put("timestamp", DateUtil.toIso8601String(DateUtil.parseUtcDateTime(timestamp)));
                    json.put("uuid", uuid);

                    messages.put(index, json);
                    index++;
                }
            } catch (JSONException e) {
                Log.verbose("AttendeeMessagingApi", "Error when building the direct messages JSON payload");
                return;
            }
        } else {
            // add user -> do a get
            params.put("user_id", AttendeeApi.getInstance().getAttendeeId());
            request.useGet();
        }

        // always close the cursor
        c.close();

        // finish the request configuration
        params.put("messages", messages.toString());
        request.setParams(params);
        request.setVersionKey("PREF_DIRECT_MESSAGES_SYNC_VERSION");

        request.setJsonObjectListener(new ApiRequest.OnJsonObjectListener() {

            @Override
            public void onResult(boolean success, JSONObject object) {
                if (success) {

                    try {

                        JSONArray files = object.getJSONArray("messages");

                        if (files.length() > 0) {

                            List<Integer> messageIds = new ArrayList<>(files.length());

                            // track if we have incoming messages or not
                            boolean shouldNotify = false;
                            boolean hasIncoming = false;

                            for (int i = 0; i < files.length(); i++) {
                                JSONObject f = files.getJSONObject(i);

                                int other = f.getInt("sender_id"), recId = f.getInt("recipient_id");
                                boolean outgoing = false;
                                if (other == attendeeId) {
                                    other = recId;
                                    outgoing = true;
                                }

                                // payload ready
                                String content = f.getString("message");
                                String timestamp = f.getString("timestamp");
                                String uuid = f.getString("uuid");

                                // pass to the store in order to test if the message exists
                                if (DirectMessages.storeSyncedMessage(ctx, other, outgoing, content, timestamp, uuid)) {
                                    // track the other attendee id
                                    messageIds.add(other);
                                    shouldNotify = true;
                                    if (!outgoing) {
                                        hasIncoming = true;
                                    }
                                }

                            }

                            if (shouldNotify) {
                                // notify the UI from the BusProvider
                                BusProvider.getBus().post(new OnNewDirectMessagesSynced(hasIncoming, messageIds));
                            }
                        }

                        // report that we synced some messages
                        if (!ids.isEmpty()) {
                            // update local sync state
                            DirectMessages.markMessagesSynchronised(ctx, ids);
                            // post to the UI (we sent)
                            BusProvider.getBus().post(new OnPendingDirectMessageSent());
                        }

                    } catch (JSONException e) {
                        Log.verbose("AttendeeMessagingApi", "Error when reading the direct messages sync response");
                    }
                }
            }
        });
        request.execute();
    }

    /**
     * @return True if the current user has an email.
     */
    public boolean hasEmailAddress(Context ctx) {
        return hasEmail(ctx, AttendeeApi.getInstance().getAttendee());
    }

    /**
     * Sends one email to the given receiver from the currently logged in user.
     *
     * @param recipientId the receiver of the chosen message
     * @param subject     an optional string used as title
     * @param message     the email body content
     * @param listener    a callback to check the chosen action status
     */
    public void sendEmailMessage(long recipientId, String subject, String message, final OnFinishListener listener) {

        Map<String, Object> params = new HashMap<>(3);
        params.put("recipient_id", Long.toString(recipientId));
        params.put("subject", subject);
        params.put("message", message);

        ApiRequest postMessage = EbApiRequest.create(EbApiEndpoint.message_email);
        postMessage.setParams(params);
        postMessage.setJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
            @Override
            public void onResult(boolean success, JSONObject response) {
                // report failure or success to the caller
                listener.onFinish(success);
            }
        });
        postMessage.execute();


    }


    public void markConversationRead(Context ctx, int otherUserId) {
        DirectMessages.markConversationRead(ctx, otherUserId);
        // fire the bus event
        BusProvider.getBus().post(new OnDirectMessageConversationRead(otherUserId));
    }

    public static class OnDirectMessageConversationRead {

        public OnDirectMessageConversationRead(int otherUserRead) {
            // just notify of a conversation read
        }
    }
}
