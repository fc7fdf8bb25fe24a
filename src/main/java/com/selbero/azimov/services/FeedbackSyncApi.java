/*
 * Uploads unsynchronised feedback answers to the feedback-sync endpoint and stores the answers the
 * server returns. sync reads every unsynchronised answer into a JSON payload and remembers each
 * answer's identifier; with no answers the request becomes a GET. The response is handled by an
 * AsyncTask on the serial executor: on success it marks the remembered answers as synchronised,
 * saves the returned rows in one transaction and re-adds configured event favorites. Then, on the
 * main thread, it posts change events and calls the listener.
 */
package com.selbero.azimov.services;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.model.userData.FeedbackAnswers;
import com.selbero.azimov.model.userData.UserDataBase;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSyncApi {
    protected static FeedbackSyncApi instance;
    
    /**
     * Only changed through setSyncing; sync itself never sets it.
     */
    protected boolean syncing = false;

    protected FeedbackSyncApi() {
    }

    public static FeedbackSyncApi getInstance() {
        if (instance == null) {
            instance = new FeedbackSyncApi();
        }

        return instance;
    }

    public static class FeedbackSent {

    }

    /**
     * When the endpoint is disabled the listener gets true at once and no request is made.
     */
    public void sync(final OnFinishListener finishListener) {
        if (!isFeedbackSyncEnabled()) {
            if (finishListener != null) {
                finishListener.onFinish(true);
            }

            return;
        }

        final JSONObject payload = new JSONObject();
        final JSONArray feedback = new JSONArray();
        final List<FeedbackAnswers.FeedbackAnswerIdentifier> identifiers = new ArrayList<>();
        // whether any unsynchronised answer was read; without any a GET request is sent
        boolean hasAnswers = false;

        final Cursor cursor = FeedbackAnswers.queryUnsynchronised();

        try {
            while (cursor.moveToNext()) {
                hasAnswers = true;
                // A JSON failure drops this row from the payload and the loop continues with the
                // next row.
                try {
                    final JSONObject favorite = new JSONObject();

                    final String eventId = cursor.getString(cursor.getColumnIndex("event_Serial"));
                    final String type = cursor.getString(cursor.getColumnIndex("type"));
                    final long questionId = cursor.getLong(cursor.getColumnIndex("question_serial"));
                    final long questionSetId = cursor.getLong(cursor.getColumnIndex("set_id"));

                    // The identifier is kept so that exactly the rows read here can be marked as
                    // synchronised after a successful response.
                    identifiers.add(new FeedbackAnswers.FeedbackAnswerIdentifier(eventId, type, questionSetId, questionId));

                    favorite.put("object_id", eventId);
                    favorite.put("type", type);
                    favorite.put("question_set_id", String.valueOf(questionSetId));
                    favorite.put("question_id", String.valueOf(questionId));

                    final String timestampField = cursor.getString(cursor.getColumnIndex("timestamp"));
                    // An empty timestamp or "0" means the answer has no stored time, so the
                    // current time is sent; for example, "0" becomes now in ISO 8601.
                    final String timestamp = !TextUtils.isEmpty(
                            timestampField
                    ) && !TextUtils.equals(
                            timestampField,
                            "0"
                    )
                            ? DateUtil.DateBuilder.fromUtc(timestampField).toIso8601()
                            : DateUtil.DateBuilder.now().toIso8601();

                    favorite.put("timestamp", timestamp);

                    final String answerList = cursor.getString(cursor.getColumnIndex("ANSWER"));

                    if (TextUtils.isEmpty(answerList)) {
                        favorite.put("values", new JSONArray());
                    } else {
                        // The ANSWER column holds a JSON array text; an empty column is sent as an
                        // empty array.
                        favorite.put("values", new JSONArray(answerList));
                    }

                    feedback.put(favorite);
                } catch (JSONException e) {
                    Log.verboseFor(this, "JSON invalid", e);
                }
            }

            // The payload always carries "feedback", which is an empty array when there are no
            // answers.
            payload.put("feedback", feedback);
        } catch (JSONException e) {
            Log.verboseFor(this, "JSON invalid", e);
        } finally {
            cursor.close();
        }

        final ApiRequest.OnJsonObjectListener listener = (success, response) -> {
            final AsyncTask<Boolean, Void, ResponseResult> task = new AsyncTask<Boolean, Void, ResponseResult>() {
                @Override
                protected ResponseResult doInBackground(Boolean... params) {
                    // A null success value is treated as a failure.
                    boolean success = params[0] != null && params[0];

                    final ResponseResult result = new ResponseResult();

                    if (success && response != null) {

                        // Uploaded answers are marked before the server rows are saved, so
                        // saveAnswer's final true flag applies to the server's version.
                        for (FeedbackAnswers.FeedbackAnswerIdentifier identifier : identifiers) {
                            // update identifiers
                            FeedbackAnswers.markSynchronised(identifier);
                        }

                        JSONArray feedbackJson = response.optJSONArray("feedback");

                        if (feedbackJson != null) {
                            final SQLiteDatabase database = UserDataBase.getDatabase();

                            database.beginTransaction();

                            try {
                                // save the feedback to the database - if success has occurred.
                                for (int i = 0; i < feedbackJson.length(); i++) {
                                    try {
                                        final JSONObject row = feedbackJson.getJSONObject(i);

                                        final String eventId = row.getString("object_id");
                                        final long questionId = row.getLong("question_id");
                                        final long questionSetId = row.getLong("question_set_id");
                                        final String timestamp = row.getString("timestamp");
                                        final String type = DataObjectUtil.getTypeCode(row.getString("type"));

                                        JSONArray values;

                                        try {
                                            // "values" may come as an array or as a string holding
                                            // an array; the fallback parses the string.
                                            values = row.getJSONArray("values");
                                        } catch (JSONException e) {
                                            values = new JSONArray(row.getString("values"));
                                        }

                                        FeedbackAnswers.saveAnswer(
                                                eventId,
                                                type,
                                                questionId,
                                                questionSetId,
                                                values,
                                                timestamp,
                                                true
                                        );

                                        // A question id of -1 marks a change to required feedback,
                                        // which is posted separately.
                                        if (questionId == -1) {
                                            result.requiredChanged = true;
                                        }

                                    } catch (JSONException e) {
                                        Log.info("FeedbackSyncApi", "sync", e);
                                        // A bad row is skipped and makes the listener receive
                                        // false, but the other rows in the transaction still
                                        // commit.
                                        success = false;
                                    }
                                }

                                refreshFavorites();
                                // Set whenever the response has a feedback array, even an empty
                                // one.
                                result.feedbackChanged = true;
                                database.setTransactionSuccessful();
                            } finally {
                                database.endTransaction();
                            }
                        }
                    }

                    result.success = success && response != null;

                    return result;
                }

                @Override
                protected void onPostExecute(ResponseResult result) {
                    if (result.feedbackChanged) {
                        BusProvider.getBus().post(new FeedbackAnswers.OnFeedbackChanged());
                    }

                    if (result.requiredChanged) {
                        BusProvider.getBus().post(new FeedbackAnswers.OnRequiredFeedbackChanged());
                    }

                    if (finishListener != null) {
                        finishListener.onFinish(result.success);
                    }
                }
            };

            // AsyncTask's onPostExecute runs on the main thread, so the bus posts and the listener
            // happen there.
            task.executeOnExecutor(ThreadManager.serialManager().getExecutorService(), success);
        };

        final ApiRequest request = EbApiRequest.create(EbApiEndpoint.feedback_sync);
        // The payload is attached in both cases; only the method changes.
        if (!hasAnswers) {
            request.useGet();
        }

        request.setJsonBody(payload);
        request.setJsonObjectListener(listener);
        request.setVersionKey("FeedbackSyncApi_sync_version");

        request.execute();
    }

    /**
     * Hooks with no behaviour here.
     */
    public void onEventChanged(long eventSerial) {

    }

    public void onTypeChanged(String type) {

    }

    public void onFeedbackChanged(List<FeedbackAnswer> answerList) {

    }

    public void refreshFavorites() {
        favoriteUnansweredEvents();
    }

    /**
     * For each configured event serial of 1 or more with no "e" answer, calls
     * updateFeedbackOnRemoval(serial, true); null, zero and negative entries are skipped.
     */
    public void favoriteUnansweredEvents() {
        final List<Long> injectedEvents = CONFIG.eventFeedbackInjectedFavorites();

        for (int i = 0; i < injectedEvents.size(); i++) {
            final Long eventSerial = injectedEvents.get(i);

            if (eventSerial != null && eventSerial >= 1
                    && !FeedbackAnswers.hasEventAnswer(eventSerial, "e")) {
                EventFavorites.updateFeedbackOnRemoval(eventSerial, true);
            }
        }
    }

    public boolean allowsSync() {
        return true;
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public boolean isSyncSkipped() {
        return false;
    }

    public boolean isOfflineMode() {
        return false;
    }

    /**
     * Carries the results from the background work to onPostExecute.
     */
    private static class ResponseResult {
        boolean success;
        boolean requiredChanged;
        boolean feedbackChanged;
    }

    /**
     * CONFIG decides this from whether the feedback endpoint is enabled.
     */
    public boolean isSyncRequired() {
        return CONFIG.feedbackEnableAutoSync(isFeedbackSyncEnabled());
    }

    public boolean isFeedbackSyncEnabled() {
        return EbApiEndpoint.feedback_sync.isEnabled();
    }
}
