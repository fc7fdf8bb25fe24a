package com.selbero.azimov.services;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.enums.CountFor;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.SessionLivePolls;
import com.selbero.azimov.model.userData.SessionLiveStreamMessages;
import com.selbero.azimov.pojo.otto.RefreshPagerTitles;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SessionLiveUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles retrieving and synchronizing live stream/poll updates
 */

public class SessionLiveApi {

    //  The most recently called session ID, used to limit calls to the API
    private static long lastSessionId = -1;

    //  The last fetch timestamp
    private long lastFetchTime = 0;

    //  The number of messages and polls for the current session
    private int messageCount, pollCount;

    //  The instance
    protected static SessionLiveApi instance;

    /**
     * Singleton access
     *
     * @return the instance
     */
    public static SessionLiveApi getInstance() {

        // Created lazily on first access. lastSessionId is static, while the counts and fetch time
        // live on this instance.
        if (SessionLiveApi.instance == null) {
            SessionLiveApi.instance = new SessionLiveApi();
        }
        return SessionLiveApi.instance;
    }

    /**
     * Default constructor
     */
    protected SessionLiveApi() {
    }

    /**
     * Determines if it's time to perform another fetch
     *
     * @return if it's time for a fetch
     */
    private boolean isRefreshDue() {

        //  Don't refresh too often (based on the configured update frequency)
        long timestamp = System.currentTimeMillis();
        // A true result also records the time, so a second call in the same window returns false.
        // The first call always passes because lastFetchTime starts at 0.
        if (timestamp - this.lastFetchTime > SessionLiveUtil.getStreamUpdateFrequency()) {
            this.lastFetchTime = timestamp;
            return true;
        }
        return false;
    }


    /**
     * Checks whether the attendee stream is permitted
     *
     * @param context the context
     * @return if allowed
     */
    public static boolean isStreamAllowed(Context context) {
        return Restrictions.getInstance().isPermitted(Restrictions.Permission.attendee_stream);
    }

    /**
     * Gets the count for the currently selected session
     *
     * @param dataObject the session data object
     * @param countFor type messages/polls
     * @return the count
     */
    public int getCount(DataObject dataObject, CountFor countFor) {

        int count = 0;
        // This shadows the static field of the same name and holds the requested session's serial.
        long lastSessionId = dataObject.getSerial();

        //  Return the old values until a refresh is completed
        if (SessionLiveApi.lastSessionId == lastSessionId) {
            count = getCountFor(countFor);
        }

        //  Trigger a fetch if necessary
        if (SessionLiveApi.lastSessionId != lastSessionId || isRefreshDue()) {
            // No listener is passed here, so results arrive through the stored counts and the
            // RefreshPagerTitles event.
            fetchSessionInfo(dataObject, null);
        }

        //  The new session ID
        SessionLiveApi.lastSessionId = lastSessionId;

        //  Return the current data
        return count;
    }

    /**
     * Gets the specified count
     *
     * @param countFor polls/messages
     * @return the count
     */
    private int getCountFor(CountFor countFor) {

        switch (countFor) {
            case messages: return this.messageCount;
            case polls: return this.pollCount;
            // Only reachable if CountFor gains a constant not handled here.
            default: throw new RuntimeException("Should never get here");
        }
    }

    /**
     * Fetch information about the specified session
     *
     * @param dataObject the session data object
     * @param listener calls back with the number of messages and poll questions
     */
    public void fetchSessionInfo(DataObject dataObject, OnSessionLiveInfoListener listener) {

        //  Get key for the the session
        HashMap<String, Object> params = new HashMap<>();
        params.put("session_id", getSessionKey(dataObject));

        //  The session info request
        ApiRequest request = EbApiRequest.create(EbApiEndpoint.session_info);
        request.setParams(params);
        request.useGet();
        request.withPid();
        request.setJsonObjectRequestListener(createSessionInfoListener(listener));
        request.execute();
    }

    /**
     * Get a callback to process the fetch counts
     *
     * @param listener calls back with the new counts
     * @return the listener
     */
    private ApiRequest.JsonObjectRequestListener createSessionInfoListener(final OnSessionLiveInfoListener listener) {
        return (success, apiRequest, response) -> {

            //  Process the response
            if (success && response != null) {

                //  Number of messages and polls
                int messageCount = response.optInt("messages", 0);
                int pollCount = response.optInt("polls", 0);

                //  Only register as updated if we've got new values and then refresh the
                //  pager titles
                if (messageCount != SessionLiveApi.this.messageCount
                        || pollCount != SessionLiveApi.this.pollCount) {
                    SessionLiveApi.this.pollCount = pollCount;
                    SessionLiveApi.this.messageCount = messageCount;

                    //  Refresh the page titles
                    BusProvider.post(new RefreshPagerTitles());
                }

                //  Any callback listener (useful for event lists)
                if (listener != null) {
                    // Inside the lambda this is the SessionLiveApi instance, so these are the
                    // values just stored. They equal the response values whether or not they
                    // changed.
                    listener.onCountsLoaded(this.messageCount, this.pollCount);
                }
            } else {
                if (listener != null) {
                    listener.onError();
                }
            }
        };
    }

    /**
     * Sync all pending messages for the specified session
     *
     * @param context the context
     * @param sessionId the session ID
     *
     */
    public void syncStreamMessages(Context context, String sessionId) {

        //  Query all non synchronized messages matching this session id
        final Cursor cursor = SessionLiveStreamMessages.getUnsynchronisedMessages(context, sessionId);
        final List<Integer> rows = new ArrayList<>(cursor.getCount());

        Map<String, Object> params = new HashMap<>();

        ApiRequest request = EbApiRequest.create(EbApiEndpoint.stream_sync);

        //  Collect the unsynced messages
        final JSONArray messages = new JSONArray();
        // An empty cursor switches the request to GET, but the params still carry an empty "[]"
        // messages array.
        if (cursor.getCount() > 0) {

            try {
                int i = 0;
                while (cursor.moveToNext()) {

                    // Columns 0 to 4 are read by position and must match the projection order of
                    // queryUnsynced. The last two columns are looked up by name.
                    int rowId = cursor.getInt(0);
                    String uuid = cursor.getString(1);
                    String stream = cursor.getString(2);
                    String message = cursor.getString(3);
                    String timestamp = cursor.getString(4);

                    //  The parent uuid is read as a string, it is sent as is in the JSONObject (even if null)
                    String parentUuid = cursor.getString(cursor.getColumnIndex("orig_uuid"));
                    boolean anonymous = cursor.getInt(cursor.getColumnIndex("anonymous")) == 1;

                    //  Credit for synchronizing
                    rows.add(rowId);

                    JSONObject obj = new JSONObject();
                    obj.put("uuid", uuid);
                    obj.put("stream_type", stream);
                    obj.put("message", message);
                    obj.put("timestamp", DateUtil.toIso8601String(DateUtil.parseUtcDateTime(timestamp)));
                    // org.json drops the key when put is given null, so a message without a parent
                    // carries no parent_uuid entry rather than a null one.
                    obj.put("parent_uuid", parentUuid);
                    obj.put("anonymous", anonymous ? 1 : 0);

                    //  Add to the messages array
                    messages.put(i, obj);

                    i++;
                }
            } catch (JSONException e) {
                // A payload error aborts the whole sync: no request is sent and no row is marked
                // synced.
                Log.verbose("SessionLiveApi", "Error when building the stream messages JSON payload", e);
                return;
            }
        } else {

            //  Nothing to send, so use GET to fetch the messages
            request.useGet();
        }
        // The cursor is closed before the request runs, since the callback only uses the rows
        // list.
        cursor.close();

        //  append our unsynced messages to the params
        params.put("messages", messages.toString());
        params.put("stream_id", sessionId);

        //  The message sync request
        request.setVersionKey("PREF_STREAM_MESSAGES_SYNC_VERSION" + sessionId);
        request.setParams(params);
        request.setJsonObjectRequestListener((success, apiRequest, response) -> {

            if (success && response != null) {

                try {

                    //  What messages have changed since our last fetch?
                    JSONArray fetchedMessages = response.getJSONArray("messages");

                    if (fetchedMessages.length() > 0) {

                        //  Loop messages and save to the database
                        for (int i = 0; i < fetchedMessages.length(); i++) {
                            JSONObject object = fetchedMessages.getJSONObject(i);

                            //  Get the relevant data
                            String uuid = object.getString("uuid");
                            int senderId = object.getInt("sender_id");
                            SessionLiveStreamMessages.StreamType streamType = SessionLiveStreamMessages.StreamType.fromShortName(object
                                    .getString("stream_type"));
                            String message = object.getString("message");
                            String timestamp = object.getString("timestamp");
                            String parentUuid = object.optString("parent_uuid", null);
                            SessionLiveStreamMessages.StreamStatus status = SessionLiveStreamMessages.StreamStatus.valueOf(object
                                    .getString("status").toUpperCase(Locale.US));
                            int visible = object
                                    .getInt("visible");
                            boolean anonymous = object
                                    .optInt("anonymous",  0) == 1;

                            //  Insert/update
                            SessionLiveStreamMessages.saveMessage(context, uuid, senderId, sessionId, message,
                                    streamType, timestamp, status, visible, parentUuid, anonymous);
                        }

                        //  Post event notification to the bus
                        BusProvider.getBus().post(new OnNewStreamMessageReceived(sessionId));
                    }

                    //  Mark all as synced if we sent messages, otherwise we're doing a fetch
                    if (!rows.isEmpty()) {
                        SessionLiveStreamMessages.markSynchronised(context, rows);
                    }
                } catch (JSONException e) {
                    Log.verbose("SessionLiveApi", "Error when reading the stream messages sync response", e);
                }

                //  Notify the message sync methods/flags
                BusProvider.getBus().post(new OnStreamMessageSynced(sessionId));
            }
        });
        request.execute();
    }

    /**
     * Synchronize all pending poll answers
     *
     * @param context   the context
     * @param sessionId the session Id
     * @param listener called back following completion or failure
     */
    public void syncPolls(Context context, String sessionId, OnFinishListener listener) {

        //  Query all non synchronized poll answers matching this session ID
        final Cursor cursor = SessionLivePolls.getUnsentAnswers(context, sessionId);
        final List<Integer> rows = new ArrayList<>(cursor.getCount());

        //  The request params
        Map<String, Object> params = new HashMap<>();

        //  Collect the unsent answers
        final JSONArray unsentAnswers = new JSONArray();
        final ApiRequest request = EbApiRequest.create(EbApiEndpoint.poll_sync);
        if (cursor.getCount() > 0) {

            try {
                int i = 0;
                while (cursor.moveToNext()) {

                    // Column 0 is the poll ID and column 1 the answers as JSON array text. rows
                    // collects poll IDs, which markAnswersSent later receives.
                    int pollId = cursor.getInt(0);
                    // Text that is not a JSON array throws here and aborts the sync like any other
                    // payload error.
                    JSONArray answers = new JSONArray(cursor.getString(1));

                    //  Credit for synchronizing
                    rows.add(pollId);

                    JSONObject obj = new JSONObject();
                    obj.put("poll_id", pollId);
                    obj.put("answers", answers);

                    //  Add to the answers array
                    unsentAnswers.put(i, obj);

                    i++;
                }
            } catch (JSONException e) {
                Log.verbose("SessionLiveApi", "Error when building the pollAnswers JSON payload", e);
                cursor.close();
                if (listener != null)
                    listener.onFinish(false);
                return;
            }
        } else {

            //  Nothing to send, so use GET to fetch the polls
            request.useGet();
        }
        cursor.close();

        //  append our unsent answers to the params
        params.put("answers", unsentAnswers.toString());
        params.put("session_id", sessionId);

        //  The poll sync request
        request.setVersionKey("PREF_POLLS_SYNC_VERSION" + sessionId);
        request.setParams(params);
        request.setJsonObjectRequestListener((success, apiRequest, response) -> {

            boolean update = false;
            if (success && response != null) {

                try {

                    //  Save all the polls
                    JSONArray fetchedPolls = response.getJSONArray("polls");

                    if (fetchedPolls.length() > 0) {

                        //  Loop polls and save to the database
                        for (int i = 0; i < fetchedPolls.length(); i++) {
                            JSONObject object = fetchedPolls.getJSONObject(i);

                            //  Get the relevant data
                            Integer pollId = object.optInt("id");
                            String question = object.optString("question");
                            // An absent key gives null, while a present but unknown name makes
                            // valueOf throw IllegalArgumentException. The same holds for layout
                            // below.
                            SessionLivePolls.PollType type = object.has("type") ? SessionLivePolls.PollType.valueOf(object
                                    .getString("type").toUpperCase(Locale.US)) : null;
                            // These fall back to null only when the key is absent. A JSON null
                            // comes back as the text "null".
                            String options = object.optString("options", null);
                            String added = object.optString("added", null);
                            String results = object.optString("results", null);
                            // -1 marks a missing num_users.
                            int users = object.optInt("num_users", -1);
                            String open = object.optString("open", null);
                            String closed = object.optString("closed", null);
                            // This is null when the key is absent and true only when the value
                            // reads as "1" (a numeric 1 is coerced to "1" by getString). Anything
                            // else gives false.
                            Boolean active = object.has("active") ? object.getString("active").equals("1") : null;
                            // The isNull check matters because getString on a JSON null returns
                            // the text "null", which parseInt would reject.
                            Integer group = object.has("group") && !object.isNull("group") ? Integer.parseInt(object.getString("group")) : null;
                            SessionLivePolls.PollChartType pollChartType = object.has("layout") ? SessionLivePolls.PollChartType.valueOf(
                                    object.getString("layout").toUpperCase(Locale.US)) : null;
                            String pvalue = object.optString("pvalue", null);

                            //  Insert/update
                            SessionLivePolls.savePoll(context, sessionId, pollId, question, type,
                                    options, added, results, users, open, closed, active, group, pollChartType,
                                    pvalue);
                            update = true;
                        }
                    }

                    //  Save all the answers
                    JSONArray fetchedAnswers = response.getJSONArray("answers");

                    if (fetchedAnswers.length() > 0) {

                        //  Loop answers and save to the database
                        for (int i = 0; i < fetchedAnswers.length(); i++) {
                            JSONObject object = fetchedAnswers.getJSONObject(i);

                            //  Insert these answers as synced data
                            SessionLivePolls.saveAnswers(context, sessionId, object.getInt("poll_id"), object.getJSONArray("answers"), true);
                        }
                        update = true;
                    }

                    //  We've also sent answers, so we need to mark them all as synced
                    if (!rows.isEmpty()) {
                        SessionLivePolls.markAnswersSent(context, rows);
                        update = true;
                    }

                    //  Notify
                    if (update) {
                        BusProvider.getBus().post(new OnPollsUpdated(sessionId));
                    }
                } catch (JSONException e) {
                    Log.verbose("SessionLiveApi", "Error when reading the polls sync response", e);
                }
            }

            //  Return the completion status
            if (listener != null)
                listener.onFinish(success);
        });
        request.execute();
    }

    /**
     * Fetch all event sessions that have active polls
     *
     * @param status the type of sessions to search for
     * @param listener called back upon completion, with the session IDs (if completed)
     */
    public void fetchSessionsWithPolls(String status, final OnFinishResultListener<ArrayList<String>> listener) {

        HashMap<String, Object> params = new HashMap<>(1);
        params.put("status", status);

        ApiRequest request = EbApiRequest.create(EbApiEndpoint.sessions_with_polls);
        request.useGet();
        request.setParams(params);
        request.setJsonArrayRequestListener((success, apiRequest, result) -> {

            // listener is called without a null check, so callers must pass one.
            if (success && result != null) {

                try {
                    //  Load up the session GUIDs
                    ArrayList<String> sessionIds = new ArrayList<String>(result.length());
                    for (int i = 0; i < result.length(); i++) {
                        // Every element must be an object with a "guid" string. One bad element
                        // reports failure for the whole list.
                        sessionIds.add(result.getJSONObject(i).getString("guid"));
                    }
                    listener.onFinishResult(true, sessionIds);
                } catch (JSONException e) {
                    listener.onFinishResult(false, null);
                }
            } else {
                listener.onFinishResult(false, null);
            }
        });
        request.execute();
    }

    /**
     * Builds a unique session key that can be used to identify this data object (usually a session)
     *
     * @param dataObject the objet to generate the key for
     * @return a unique key to be used to identify this exact object
     */
    public static String getSessionKey(DataObject dataObject) {

        // Both "attendee" and "a" types share the "attendee" prefix, while other objects use their
        // table name. For example, an attendee with serial 42 gives "attendee:::42".
        return dataObject.isType("attendee") || dataObject.isType("a")
                ? "attendee:::" + dataObject.getSerial()
                : dataObject.getTableName() + ":::" + dataObject.getSerial();
    }

    /**
     * The reverse of {@link #getSessionKey} - obtains the data object from the key
     *
     * @param key the key returned from {@link #getSessionKey}
     * @return the associated data object
     */
    public static DataObject fromSessionKey(String key) {

        // Expects exactly the "<table name>:::<serial>" shape. A key without ":::" fails on tokens[1],
        // and a non-numeric serial throws NumberFormatException.
        String[] tokens = key.split(":::");
        return DataObject.objectForTable(tokens[0], Long.parseLong(tokens[1]));
    }

    /**
     * Basic callback to indicate when session live call are complete
     */
    public interface OnSessionLiveInfoListener {

        /**
         * The available counts
         *
         * @param numMessages number of stream messages
         * @param numPolls number of polls available
         */
        void onCountsLoaded(int numMessages, int numPolls);

        /**
         * Indicates an error on the session info request
         */
        void onError();
    }

    /**
     * Event object that is triggered when a new stream update is received
     */
    public static class OnNewStreamMessageReceived {

        //  The associated session
        public String sessionId;

        /**
         * Saves the session Id that received a new message
         *
         * @param sessionId the session
         */
        OnNewStreamMessageReceived(String sessionId) {
            this.sessionId = sessionId;
        }
    }

    /**
     * Event object that is triggered when all/any stream messages are synced
     */
    public static class OnStreamMessageSynced {

        //  The associated session
        public String sessionId;

        /**
         * Saves the session Id that received new messages
         *
         * @param sessionId the session
         */
        OnStreamMessageSynced(String sessionId) {
            this.sessionId = sessionId;
        }
    }

    /**
     * Event object that is triggered when the polls are finished updating (ie adding new questions)
     */
    public static class OnPollsUpdated {

        //  The associated session
        public String sessionId;

        /**
         * Saves the session Id that received updated poll questions
         *
         * @param sessionId the session
         */
        OnPollsUpdated(String sessionId) {
            this.sessionId = sessionId;
        }
    }
}
