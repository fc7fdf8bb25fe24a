/*
 * Two-way note sync: unsynchronised local notes are sent to the note_sync endpoint, and the notes
 * the server returns are saved locally. syncNotes builds the payload on the disk thread, and
 * buildJsonPayload fills the id list that createSyncListener hands to NoteAsync, so the ids sent
 * are the ones later marked synchronised. NoteAsync runs on the serial executor, writes each
 * returned list in its own transaction, and posts a change event on the main thread only if a note
 * was saved.
 */
package com.selbero.azimov.services;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.NoteFavorites;
import com.selbero.azimov.model.userData.UserDataBase;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteSyncApi {

    public boolean isNoteSyncEnabled() {
        return EbApiEndpoint.note_sync.isEnabled();
    }

    public void syncNotes() {

        // Nothing is sent or read while the endpoint is disabled.
        if (!isNoteSyncEnabled()) {
            return;
        }

        ThreadManager.diskManager().execute(new Runnable() {
            @Override
            public void run() {
                // Filled by buildJsonPayload with the local row id of every note put in the
                // payload, then read by NoteAsync after the response.
                ArrayList<Integer> objectIds = new ArrayList<>();
                JSONObject payload = buildJsonPayload(objectIds);
                ApiRequest request = createApiRequest(payload);
                ApiRequest.JsonObjectRequestListener syncListener = createSyncListener(objectIds);
                request.setVersionKey("PREF_NOTES_SYNC_VERSION");
                request.setJsonObjectRequestListener(syncListener);
                request.execute();
            }
        });
    }

    /**
     * Maps a note type to its payload list key; NoteAsync applies the reverse mapping to the
     * response. Any other type gives null.
     */
    private String mapTypeToListKey(String type) {
        switch (type) {
            case "event":
                return "schedule_list";
            case "event_type":
                return "index_list";
            case "venue":
                return "venue_list";
            case "attendee":
                return "attendee_list";
        }

        return null;
    }

    protected ApiRequest createApiRequest(JSONObject payload) {
        ApiRequest request = EbApiRequest.create(EbApiEndpoint.note_sync);
        // With notes to send, the body is the payload wrapped under "notes", e.g.
        // {"notes":{"venue_list":[...]}}.
        if (payload.length() == 0) {
            // Nothing to upload: send an empty notes parameter as a GET request
            // so the notes from the API are still brought in
            Map<String, Object> params = new HashMap<>();
            params.put("notes", Uri.encode(new JSONObject().toString()));
            request.setParams(params);
            request.useGet();
        } else {
            JSONObject jsonWrapper = new JSONObject();
            try {
                jsonWrapper.put("notes", payload);
            } catch (JSONException e) {
                Log.error("NoteSyncApi", "createApiRequest: " + e.getMessage());
            }
            request.setJsonBody(jsonWrapper);
        }

        return request;
    }

    protected JSONObject buildJsonPayload(List<Integer> objectIdList) {
        JSONObject payload = new JSONObject();
        Cursor c = NoteFavorites.getUnsynchronised();
        try {
            // Cursor columns are read by position: row id, type, object id, note, timestamp,
            // active flag.
            while (c.moveToNext()) {
                int id = c.getInt(0);
                String type = c.getString(1);
                int objectId = c.getInt(2);
                String note = c.getString(3);
                String timestamp = c.getString(4);
                int active = c.getInt(5);
                // The row id, not the object id, is recorded, since it is what markSynchronised
                // receives later.
                objectIdList.add(id);
                String listKey = mapTypeToListKey(type);
                // Notes are grouped by list key; the first note of each type creates its array.
                if (!payload.has(listKey)) {
                    payload.put(listKey, new JSONArray());
                }

                JSONArray array = payload.getJSONArray(listKey);
                JSONObject note_object = new JSONObject();
                note_object.put("object_id", objectId);
                note_object.put("note", note);
                // Stored timestamps are parsed as UTC and sent as ISO 8601.
                note_object.put("timestamp", DateUtil.toIso8601String(DateUtil.parseUtcDateTime(timestamp)));
                note_object.put("active", active);

                array.put(note_object);
            }
        } catch (JSONException e) {
            Log.error("NoteSyncApi", "createJsonPayload: " + e.getMessage());
        } finally {
            DatabaseUtil.closeQuietly(c);
        }

        return payload;
    }

    protected ApiRequest.JsonObjectRequestListener createSyncListener(List<Integer> objectIdList) {
        return new ApiRequest.JsonObjectRequestListener() {
            @Override
            public void onResult(boolean success, ApiRequest request, JSONObject result) {
                // The success flag becomes the task parameter; the serial executor orders this
                // work with other serial tasks.
                new NoteAsync(result, objectIdList).executeOnExecutor(
                        ThreadManager
                                .serialManager()
                                .getExecutorService(),
                        success
                );
            }
        };
    }

    /**
     * hasChanges starts false and is set once any returned note is saved.
     */
    protected static class ApiResponse {
        boolean hasChanges;
    }

    protected static class NoteAsync extends AsyncTask<Boolean, Void, ApiResponse> {
        private final JSONObject payload;
        private final List<Integer> objectIds;

        protected NoteAsync(final JSONObject payload, final List<Integer> objectIds) {
            this.payload = payload;
            this.objectIds = objectIds;
        }

        @Override
        protected ApiResponse doInBackground(Boolean... bools) {
            boolean success = bools[0];
            final ApiResponse response = new ApiResponse();

            if (success && payload != null) {
                JSONObject notes = payload.optJSONObject("notes");
                if (notes != null) {
                    Iterator<String> keys = notes.keys();
                    SQLiteDatabase db = UserDataBase.getDatabase();
                    while (keys.hasNext()) {
                        String listKey = keys.next();
                        JSONArray rows = notes.optJSONArray(listKey);
                        if (rows != null && rows.length() > 0) {
                            // One transaction per list; a row that fails to parse is logged and
                            // skipped, and the transaction is still committed for the others.
                            db.beginTransaction();
                            try {
                                for (int i = 0; i < rows.length(); i++) {
                                    try {
                                        JSONObject row = rows.getJSONObject(i);
                                        int object_id = row.getInt("object_id");
                                        String note = row.getString("note");
                                        String timestamp = row.getString("timestamp");
                                        int active = row.getInt("active");
                                        String type = null;
                                        // Reverse of mapTypeToListKey; rows under an unknown key
                                        // leave type null and are skipped without counting as a
                                        // change.
                                        switch (listKey) {
                                            case "schedule_list":
                                                type = "event";
                                                break;
                                            case "index_list":
                                                type = "event_type";
                                                break;
                                            case "venue_list":
                                                type = "venue";
                                                break;
                                            case "attendee_list":
                                                type = "attendee";
                                                break;
                                        }

                                        if (type != null) {
                                            NoteFavorites.saveSynchronisedNote(type, object_id, note, active, timestamp);
                                            response.hasChanges = true;
                                        }
                                    } catch (JSONException e) {
                                        Log.error("NoteSyncApi", "Error when reading the notes sync response: " + e.getMessage());
                                    }
                                }
                                db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                            }
                        }
                    }
                }

                // Mark the uploaded ids as synchronised
                if (!objectIds.isEmpty()) {
                    NoteFavorites.markSynchronised(objectIds);
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(final ApiResponse response) {
            if (response.hasChanges) {
                BusProvider.getBus().post(new NoteFavorites.OnNoteChanged());
            }
        }
    }
}
