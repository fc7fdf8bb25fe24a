/*
 * Synchronises locally stored favorites with the favorite-sync endpoint. syncFavorites checks the
 * preconditions and then queues sendSyncRequest on the serial thread. sendSyncRequest asks a
 * SyncStrategy to gather unsynchronised rows into a JSON payload and to record their row ids per
 * list type. An empty payload turns the request into a GET; otherwise the stored sync version and
 * the favorites are sent as the body. On success the same strategy writes the server's favorites
 * into the user-data tables, marks the recorded ids as synchronised and announces the changes on
 * the bus, and every outcome also posts OnFavoriteSyncFinished.
 */
package com.selbero.azimov.services;

import android.database.Cursor;

import com.pritelor.config.CONFIG;
import com.pritelor.core.favorite.FavoriteManager;
import com.pritelor.core.model.Product;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.AttendeeFavorites;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.IndexFavorites;
import com.selbero.azimov.model.userData.SyncFavorite;
import com.selbero.azimov.model.userData.UserDataBase;
import com.selbero.azimov.model.userData.VenueFavorites;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.voting.VotingConfiguration;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class FavoriteSyncApi {
    /**
     * Created lazily by getInstance from Product; reset clears it so that the next getInstance
     * call fetches a new one.
     */
    protected static FavoriteSyncApi instance;

    /**
     * List type keys, used in the outgoing and incoming "favorites" objects and as keys of the
     * idsToUpdate map; they are constant variables, so DefaultSyncStrategy can use them as switch
     * labels.
     */
    public final String eventList = "schedule_list";
    public final String indexList = "index_list";
    public final String venueList = "venue_list";
    public final String attendeeList = "attendee_list";

    /**
     * Default list types returned by getListTypes, which DefaultSyncStrategy reads when it is
     * constructed.
     */
    private final String[] allListTypes = new String[]{eventList, indexList, venueList, attendeeList};
    /**
     * Pending delayed retry from syncFavorites; it is disposed at the start of every call, so at
     * most one retry is ever pending.
     */
    private Disposable scheduledSync = null;

    public boolean syncInProgress;

    public final FavoriteManager favoriteManager;

    /**
     * Decides per object id whether a cursor row is sent; a rejected row is neither sent nor
     * recorded in idsToUpdate, so it stays unsynchronised.
     */
    protected interface FavoriteFilter {
        boolean accept(long objectId);
    }

    /**
     * toString() on these constants gives the constant name, so object_id is read from the JSON
     * key "object_id".
     */
    protected enum FavoriteSyncField {
        event_id,
        version,
        object_id,
        timestamp,
        value
    }

    public FavoriteSyncApi() {
        favoriteManager = new FavoriteManager();
    }

    public static void reset() {
        instance = null;
    }

    /**
     * Only the first call, or the first call after reset, asks Product; later calls return the
     * cached object.
     */
    public static FavoriteSyncApi getInstance() {
        if (instance == null) {
            instance = Product.getInstance().getFavoriteSyncApi();
        }

        return instance;
    }

    /**
     * One strategy serves both halves of the exchange: the idsToUpdate map filled by
     * buildRequestPayload is the same map applyResponse uses to mark rows as synchronised.
     */
    protected void sendSyncRequest(OnFinishListener onFinishListener) {
        final SyncStrategy strategy = createSyncStrategy();
        final Map<String, List<Integer>> idsToUpdate = new HashMap<>();
        final JSONObject requestData = new JSONObject();
        final JSONObject favorites = strategy.buildRequestPayload(idsToUpdate);

        final ApiRequest request = EbApiRequest.create(EbApiEndpoint.favorite_sync);

        // Zero keys means no list type had any unsynchronised row, so there is nothing to store
        // and a GET only fetches server state.
        if (favorites.length() == 0) {
            request.useGet();
        } else {
            // If no version has been stored this is null, and JSONObject.put with a null value
            // removes the key, so the body then has no "version".
            final String version = Prefs.getDefault()
                    .getString("PREF_FAVORITES_SYNC_VERSION", null);

            // only send data when this is a store request. Get requests should not include data
            try {
                requestData.put("version", version);
                requestData.put("favorites", favorites);
            } catch (JSONException e) {
                Log.verbose(
                        "FavoriteSyncApi",
                        "JSONException: " + e.getMessage()
                );
            }

            request.setJsonBody(requestData);
        }

        // On failure nothing is applied or marked, so the same rows are gathered again on the next
        // sync; the bus event and the listener receive the same flag either way.
        // DefaultSyncStrategy queues its writes on the serial thread, so both can run before those
        // writes finish.
        request.setJsonObjectRequestListener((success, apiRequest, jsonObject) -> {
            if (success) {
                strategy.applyResponse(jsonObject, idsToUpdate);
            }

            BusProvider.post(new OnFavoriteSyncFinished(success));

            if (onFinishListener != null) {
                onFinishListener.onFinish(success);
            }
        });
        // These are the same preference names read above for the body and in getLastSyncTimestamp.
        request.setVersionKey("PREF_FAVORITES_SYNC_VERSION");
        request.setCacheDateKey("PREF_FAVORITES_SYNC_LAST_TIMESTAMP");
        request.execute();
    }

    /**
     * Listener results: sync disabled gives true, no sync account gives false, and an empty
     * database or a running download or attendee sync gives false; otherwise the listener receives
     * the request outcome.
     */
    public void syncFavorites(final OnFinishListener onFinishListener) {
        // cancel pending sync
        if (scheduledSync != null) {
            // Dispose first, so that an explicit call replaces any retry that is still pending.
            scheduledSync.dispose();
            scheduledSync = null;
        }

        if (!isSyncEnabled()) {
            if (onFinishListener != null) {
                // cannot sync
                onFinishListener.onFinish(true);
            }

            return;
        }

        // sync only in case if we have an attendee id
        if (!AttendeeApi.getInstance().hasSyncAccount()) {
            if (onFinishListener != null) {
                // cannot sync
                onFinishListener.onFinish(false);
            }

            return;
        }

        final boolean downloading = Database.isDownloading();
        final boolean syncing = AttendeeApi.getInstance().isSyncing();

        if (Database.isDatabaseEmpty() || downloading || syncing) {
            // Retries only when the database is busy and nobody waits for a result. For example,
            // with a download running and a null listener, syncFavorites(null) runs again after 5
            // seconds, repeats all the checks and may reschedule itself. An empty database with no
            // listener just returns.
            if (onFinishListener == null && (downloading || syncing)) {
                // wait and retry only if nobody wants the return
                scheduledSync = ThreadManager.serialManager().asScheduler().scheduleDirect(
                        () -> syncFavorites(null), 5, TimeUnit.SECONDS
                );
            } else if (onFinishListener != null) {
                onFinishListener.onFinish(false);
            }

            return;
        }

        // Queued on the serial manager so the request runs after earlier serial work.
        ThreadManager.serialManager().execute(() -> {
            sendSyncRequest(onFinishListener);
        });
    }

    public boolean isSyncEnabled() {
        return EbApiEndpoint.favorite_sync.isEnabled();
    }
    
    protected void postFavoriteChange(List<FavoriteChange.FavoriteInfo> infoList) {
        BusProvider.post(new FavoriteChange(infoList, this));
    }

    /**
     * Syncs only "vote_list": rows come from the index favorites and are kept only when the index
     * object's details display type equals the voting id given to the constructor.
     */
    protected class VoteSyncStrategy implements SyncStrategy {

        private final String[] voteListTypes = {"vote_list"};

        private String displayType;

        public VoteSyncStrategy(String displayType) {
            this.displayType = displayType;
        }

        @Override
        public JSONObject buildRequestPayload(Map<String, List<Integer>> idsToUpdate) {
            final JSONObject favorites = new JSONObject();

            for (String type : voteListTypes) {
                Cursor voteFavorites = null;
                // Each accept call builds a DataObject for the id, so filtering costs one object
                // creation per cursor row.
                final DisplayTypeFilter votesFilter = new DisplayTypeFilter("index", displayType);

                if (type.equals("vote_list")) {
                    voteFavorites = IndexFavorites.getUnsynchronised();
                }

                // voteFavorites stays null for any other type, and appendFavoritesJson then adds
                // nothing.
                appendFavoritesJson(type, favorites, voteFavorites, idsToUpdate, votesFilter);
            }

            return favorites;
        }

        /**
         * Unlike DefaultSyncStrategy, this runs on the thread that delivers the response, with no
         * transaction and no hop to the main thread.
         */
        @Override
        public void applyResponse(JSONObject jsonResponse, Map<String, List<Integer>> idsToUpdate) {
            try {
                for (String type : voteListTypes) {
                    JSONObject favoritesResponse = jsonResponse.optJSONObject("favorites");

                    if (shouldApplyResponse() && favoritesResponse != null) {
                        final JSONArray favoriteList = favoritesResponse.optJSONArray(type);

                        if (favoriteList != null && favoriteList.length() > 0) {
                            final List<FavoriteChange.FavoriteInfo> infoList = new ArrayList<>();

                            for (int i = 0; i < favoriteList.length(); i++) {
                                JSONObject favoriteObject = favoriteList.getJSONObject(i);

                                long objectId = favoriteObject.getLong(
                                        FavoriteSyncField.object_id.toString()
                                );

                                int value = favoriteObject.getInt(
                                        FavoriteSyncField.value.toString()
                                );

                                final String timestamp = favoriteObject.getString(
                                        FavoriteSyncField.timestamp.toString()
                                );
                                Index dataObject = null;

                                if (type.equals("vote_list")) {
                                    dataObject = new Index(objectId);
                                    IndexFavorites.saveFavorite(dataObject, 1, value, timestamp);
                                }

                                infoList.add(new FavoriteChange.FavoriteInfo(dataObject));
                            }
                            postFavoriteChange(infoList);
                        }
                    }

                    // Marking does not depend on the response carrying favorites or on
                    // shouldApplyResponse, because the server already accepted the upload.
                    final List<Integer> ids = idsToUpdate.get(type);

                    if (ids != null && !ids.isEmpty()) {
                        if (type.equals("vote_list")) {
                            IndexFavorites.markSynchronised(ids);
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed item ends the loop before the marking step, so this type's uploaded
                // rows stay unsynchronised and are sent again.
                Log.info("FavoriteSyncApi", "Error when reading the favorites sync response", e);
            }
        }
    }

    /**
     * Accepts every row; used by DefaultSyncStrategy.
     */
    public class MatchAllFilter implements FavoriteFilter {

        @Override
        public boolean accept(long objectId) {
            return true;
        }
    }

    /**
     * Accepts an id only when the object built from objectType and the id has expectedType as its
     * details display type; a null display type is rejected.
     */
    private class DisplayTypeFilter implements FavoriteFilter {

        private DisplayTypeFilter(String objectType, String expectedType) {
            this.objectType = objectType;
            this.expectedType = expectedType;
        }

        private String objectType;
        private String expectedType;

        @Override
        public boolean accept(long objectId) {
            DataObject dataObject = DataObjectUtil.createDataObject(objectType, objectId);
            return expectedType.equals(dataObject.getDetailsDisplayType());
        }
    }

    /**
     * A new VotingConfiguration is read for each request, so toggling voting takes effect on the
     * next sync.
     */
    protected SyncStrategy createSyncStrategy() {
        final VotingConfiguration votingConfiguration = new VotingConfiguration();

        if (votingConfiguration.isVotingEnabled()) {
            return new VoteSyncStrategy(votingConfiguration.getVotingId());
        }

        return new DefaultSyncStrategy();
    }

    /**
     * Contract: buildRequestPayload fills idsToUpdate with local row ids keyed by list type, and
     * applyResponse gets that same map after a successful request.
     */
    protected interface SyncStrategy {
        JSONObject buildRequestPayload(Map<String, List<Integer>> idsToUpdate);

        void applyResponse(JSONObject jsonResponse, Map<String, List<Integer>> idsToUpdate);
    }

    protected class DefaultSyncStrategy implements SyncStrategy {
        /**
         * Captured once at construction through getListTypes, so an overriding getListTypes
         * decides which lists this strategy syncs.
         */
        protected final String[] listTypes = getListTypes();

        @Override
        public JSONObject buildRequestPayload(Map<String, List<Integer>> idsToUpdate) {
            final JSONObject favorites = new JSONObject();

            for (String type : listTypes) {
                Cursor favoritesList = null;
                final MatchAllFilter matchAllFilter = new MatchAllFilter();

                // A type with no case here leaves the cursor null, and that type is skipped.
                switch (type) {
                    case eventList:
                        favoritesList = EventFavorites.getUnsynchronisedEvents();
                        break;
                    case indexList:
                        favoritesList = IndexFavorites.getUnsynchronised();
                        break;
                    case venueList:
                        favoritesList = VenueFavorites.getUnsynchronisedFavorites();
                        break;
                    case attendeeList:
                        favoritesList = AttendeeFavorites.getUnsynchronisedAttendees();
                        break;
                }

                appendFavoritesJson(
                        type,
                        favorites,
                        favoritesList,
                        idsToUpdate,
                        matchAllFilter
                );
            }

            return favorites;
        }

        @Override
        public void applyResponse(JSONObject jsonResponse, Map<String, List<Integer>> idsToUpdate) {
            // The whole response is processed later on the serial thread, so database writes stay
            // off the caller's thread.
            ThreadManager.serialManager().execute(() -> {
                try {
                    for (String type : listTypes) {
                        JSONObject favoritesResponse = jsonResponse.optJSONObject("favorites");

                        if (shouldApplyResponse() && favoritesResponse != null) {
                            final JSONArray favoriteList = favoritesResponse.optJSONArray(type);

                            if (favoriteList != null && favoriteList.length() > 0) {
                                final List<FavoriteChange.FavoriteInfo> infoList = new ArrayList<>();

                                // One transaction per list type; if an exception leaves the loop
                                // before setTransactionSuccessful, endTransaction in the finally
                                // block rolls back that type's saves.
                                final SQLiteDatabase database = UserDataBase.getDatabase();

                                try {
                                    database.beginTransaction();

                                    for (int i = 0; i < favoriteList.length(); i++) {
                                        long objectId;
                                        int value;
                                        String timestamp;

                                        JSONObject favoriteObject = favoriteList.getJSONObject(i);

                                        // A single malformed item is logged and skipped; the rest
                                        // of the batch is still saved.
                                        try {
                                            objectId = favoriteObject.getLong(
                                                    FavoriteSyncField.object_id.toString()
                                            );

                                            value = favoriteObject.getInt(
                                                    FavoriteSyncField.value.toString()
                                            );

                                            timestamp = favoriteObject.getString(
                                                    FavoriteSyncField.timestamp.toString()
                                            );
                                        } catch (JSONException ex) {
                                            Log.verbose(
                                                    "FavoriteSyncApi",
                                                    "processSyncResponse: Invalid json in favorites array item: " + i + ": " + jsonResponse
                                            );
                                            continue;
                                        }

                                        // Timestamps are tried in the UTC format first and then as
                                        // ISO 8601, in which case the string is rewritten in the
                                        // UTC format before it is saved. If neither parse works,
                                        // parsedTimestamp stays null and the original string is
                                        // passed on.
                                        Date parsedTimestamp = DateUtil.parseUtcDateTime(timestamp);
                                        if (parsedTimestamp == null) {
                                            parsedTimestamp = DateUtil.parseIso8601(timestamp);
                                            if (parsedTimestamp != null) {
                                                timestamp = DateUtil.formatUtcDateTime(parsedTimestamp);
                                            }
                                        }
                                        DataObject dataObject = null;

                                        switch (type) {
                                            case eventList:
                                                dataObject = new Event(objectId);
                                                SyncFavorite<Event> favorite = new SyncFavorite<>(
                                                        parsedTimestamp, (Event) dataObject, value
                                                );
                                                // Events go through favoriteManager with a
                                                // SyncFavorite instead of writing to EventFavorites
                                                // directly.
                                                favoriteManager.addFavorite(favorite, 1, null);
                                                break;
                                            case indexList:
                                                dataObject = new Index(objectId);
                                                IndexFavorites.saveFavorite((Index) dataObject, 1, value, timestamp);
                                                break;
                                            case venueList:
                                                dataObject = new Venue(objectId);
                                                VenueFavorites.saveFavorite((Venue) dataObject, 1, null, value, timestamp);
                                                break;
                                            case attendeeList:
                                                dataObject = new Attendee(objectId);
                                                AttendeeFavorites.saveFavorite((Attendee) dataObject, 1, value, timestamp);
                                                break;
                                        }

                                        infoList.add(new FavoriteChange.FavoriteInfo(dataObject));
                                    }
                                    database.setTransactionSuccessful();
                                } finally {
                                    database.endTransaction();
                                }

                                // The change event is posted on the main thread once this type's
                                // batch has committed.
                                Util.runOnMainThread(() -> postFavoriteChange(infoList));
                            }
                        }

                        // Marking runs even when no favorites were applied, as long as this type
                        // had uploaded ids.
                        final List<Integer> ids = idsToUpdate.get(type);

                        if (ids != null && !ids.isEmpty()) {
                            switch (type) {
                                case eventList:
                                    EventFavorites.markEventsSynchronised(ids);
                                    break;
                                case indexList:
                                    IndexFavorites.markSynchronised(ids);
                                    break;
                                case venueList:
                                    VenueFavorites.markSynchronised(ids);
                                    break;
                                case attendeeList:
                                    AttendeeFavorites.markAttendeesSynchronised(ids);
                                    break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Raised when an array entry is not an object: the current transaction rolls
                    // back, and the remaining types are neither applied nor marked.
                    Log.verbose("FavoriteSyncApi", "Error when reading the favorites sync response:" + e.getMessage());
                }
            });
        }
    }

    /**
     * Bus event posted after every favorite-sync request, carrying the request's success flag.
     */
    public static class OnFavoriteSyncFinished {
        private final boolean success;

        public OnFavoriteSyncFinished(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    public enum FavoriteObjectType {
        event,
        venue,
        index,
        attendee
    }

    /**
     * Maps each FavoriteSyncField to the JSON key used in the outgoing payload; every key equals
     * the constant's name.
     */
    public static class JSONBuilder {
        private Map<FavoriteSyncField, String> fieldNames;

        public JSONBuilder() {
            new HashMap<>();
            fieldNames = new HashMap<>();
            fieldNames.put(FavoriteSyncField.event_id, "event_id");
            fieldNames.put(FavoriteSyncField.version, "version");
            fieldNames.put(FavoriteSyncField.object_id, "object_id");
            fieldNames.put(FavoriteSyncField.timestamp, "timestamp");
            fieldNames.put(FavoriteSyncField.value, "value");
        }

        public String getFieldName(FavoriteSyncField field) {
            return fieldNames.get(field);
        }
    }

    /**
     * Expects cursor columns in this order: 0 is the local row id, 1 the object id, 2 the stored
     * timestamp string and 3 the value. The cursor is always closed. If the cursor has rows, an
     * array is added for the type even when the filter rejects them all; two rejected rows give
     * "type": [], which still makes the payload non-empty and the request a store.
     */
    protected void appendFavoritesJson(
            String type,
            JSONObject favoritesResult,
            Cursor cursor,
            Map<String, List<Integer>> idsToUpdate,
            FavoriteFilter matchesType) {
        try {
            // if we have lists, add them to the result and update the idsToUpdate map
            if (cursor != null && cursor.getCount() > 0) {
                final JSONBuilder builder = new JSONBuilder();

                final String objectId = builder.getFieldName(FavoriteSyncField.object_id);
                final String timestamp = builder.getFieldName(FavoriteSyncField.timestamp);
                final String value = builder.getFieldName(FavoriteSyncField.value);

                final JSONArray array = new JSONArray();

                while (cursor.moveToNext()) {
                    final int id = cursor.getInt(0);
                    final long objectIdValue = cursor.getLong(1);
                    final String timestampValue = cursor.getString(2);
                    final int valueValue = cursor.getInt(3);

                    if (matchesType.accept(objectIdValue)) {

                        // The list is sized to the cursor's row count, the most ids one type can
                        // add.
                        if (idsToUpdate.get(type) == null) {
                            // initialise a list of a count of the results
                            idsToUpdate.put(
                                    type,
                                    new ArrayList<>(cursor.getCount())
                            );
                        }

                        // add the id for update
                        idsToUpdate.get(type).add(id);

                        // create the JSON for the favorite item
                        final JSONObject favoriteJson = new JSONObject();
                        favoriteJson.put(
                                objectId,
                                objectIdValue
                        );
                        // Converts the stored UTC-format timestamp to ISO 8601 for the server, the
                        // reverse of the conversion applied to responses.
                        favoriteJson.put(
                                timestamp,
                                DateUtil.toIso8601String(DateUtil.parseUtcDateTime(timestampValue))
                        );
                        favoriteJson.put(
                                value,
                                valueValue
                        );

                        // add the favorite JSON to the list
                        array.put(favoriteJson);
                    }
                }

                favoritesResult.put(
                        type,
                        array
                );
            }
        } catch (JSONException e) {
            // The failure is logged and the cursor is still closed in the finally block.
            Log.verbose(
                    "FavoriteSyncApi",
                    "Error when building the favorites JSON payload: " + e.getMessage()
            );
        } finally {
            DatabaseUtil.closeQuietly(cursor);
        }
    }

    public boolean isFavoriteSyncConfigured() {
        return CONFIG.favoriteSyncOnClick();
    }

    /**
     * Reads the preference given as the cache date key in sendSyncRequest; returns null when
     * nothing has been stored.
     */
    public Date getLastSyncTimestamp(String type) {
        // check when the last favorites sync date was
        final String timestamp = Prefs.getDefault().getString(
                "PREF_FAVORITES_SYNC_LAST_TIMESTAMP",
                null
        );

        return timestamp != null
                ? DateUtil.DateBuilder.fromUtc(timestamp).getDate()
                : null;
    }

    public boolean isSyncAllowed() {
        return true;
    }

    /**
     * Hook: if it returns false, server favorites are ignored but uploaded rows are still marked
     * as synchronised.
     */
    protected boolean shouldApplyResponse() {
        return true;
    }

    /**
     * Hook read by DefaultSyncStrategy's constructor to choose which lists to sync.
     */
    protected String[] getListTypes() {
        return allListTypes;
    }
}
