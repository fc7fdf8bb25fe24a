package com.pritelor.proxy.favs;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.proxy.config.ProxyConfig;
import com.pritelor.proxy.data.MissingClusterGroupExceptionKt;
import com.pritelor.proxy.data.ProxyAPIRequestFactory;
import com.pritelor.proxy.data.ProxyEndpoint;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.IndexFavorites;
import com.selbero.azimov.model.userData.SyncFavorite;
import com.selbero.azimov.model.userData.UserDataBase;
import com.selbero.azimov.model.userData.VenueFavorites;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.services.SyncPackage;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Favorite sync that first pushes unsynced favorites of the configured types to the proxy. It can
 * then run the base sync.
 */
public class ProxyFavoriteSyncApi extends FavoriteSyncApi {

    private final ProxyConfig config = new ProxyConfig();
    protected final ProxyFavsHelper favsHelper = new ProxyFavsHelper(config);

    /**
     * Make request to the proxy to sync external favorites (if configured), then sync with base
     * if enabled.
     */
    @Override
    protected void sendSyncRequest(OnFinishListener listener) {
        // If external sync is not enabled, go to regular behaviour
        if (!CONFIG.favoriteSyncEnableExternalSync()) {
            super.sendSyncRequest(listener);
            return;
        }

        Set<FavoriteSyncApi.FavoriteObjectType> typesToSync = favsHelper.getFavoriteTypes();

        // If there's no configured favorites to sync externally, just report success
        if (typesToSync.isEmpty()) {
            notifyListener(listener, true /*don't care if success if nothing to be synced*/);
            return;
        }

        // Get all out of sync favorites & build request
        List<ProxyFavsRequestItem> favs = new ArrayList<>();
        // All types are gathered into one request. If nothing is unsynced, the list is empty but
        // the request is still sent.
        for (FavoriteSyncApi.FavoriteObjectType syncableType : typesToSync) {
            favs.addAll(getUnsyncedFavorites(syncableType));
        }

        // Send out request to the proxy
        createRequest(success -> {
            // success is boxed, and null counts as failure. The base sync runs only after a
            // successful proxy sync and only when favsHelper enables it.
            boolean syncToBase = favsHelper.isSyncEnabled() && success != null && success;

            // Called whether the proxy sync succeeded or not.
            Product.getInstance().onFavoriteSyncResponse();

            // sync to base after success
            if (syncToBase) {
                syncWithBase(listener);
            } else { // else skip
                if (listener != null) {
                    listener.onFinish(success);
                }
            }
        }, favs).execute();
    }

    /**
     * Final, so subclasses can still reach the base sync after overriding sendSyncRequest.
     */
    protected final void syncWithBase(OnFinishListener listener) {
        super.sendSyncRequest(listener);
    }

    /**
     * The external identifier used as key
     *
     * @return externalUserId
     */
    public String getSyncKey() {
        return Sync.getExternalUserId();
    }

    /**
     * The external token used as secret
     *
     * @return externalToken
     */
    public String getSyncSecret() {
        return Sync.getExternalToken();
    }

    /**
     * Build & initialize request ready to be executed
     *
     * @return initialized request
     */
    protected ApiRequest createRequest(OnFinishListener listener, List<ProxyFavsRequestItem> favs) {
        // Builds a new ProxyConfig instead of using the field. ProxyConfig holds no state, so both
        // read the same settings.
        ApiRequest request = new ProxyAPIRequestFactory(new ProxyConfig()).createRequest(ProxyEndpoint.FAV_SYNC);
        request.setJsonBody(buildRequestBody(getSyncKey(), getSyncSecret(), favs));
        request.setJsonObjectRequestListener(createResponseListener(listener, favs));
        return request;
    }

    /**
     * Build complete request json
     *
     * @param key   the apiKey to use
     * @param token the secret to use
     * @param items the list of favorite items to sync
     * @return the json object to send as json body
     */
    protected JSONObject buildRequestBody(String key, String token, List<ProxyFavsRequestItem> items) {
        return favsHelper.createRequestJson(key, token, items);
    }

    /**
     * Create the listener handling the response from the request
     *
     * @param listener the OnFinishListener, optional
     * @param syncItems the list of items being synced
     *
     * @return the listener object
     */
    protected ApiRequest.JsonObjectRequestListener createResponseListener(OnFinishListener listener, List<ProxyFavsRequestItem> syncItems) {
        // The failure path notifies on the callback's thread. The success path parses, writes the
        // database and notifies on the disk thread. The listener may therefore be called on either
        // thread.
        return (success, request, data) -> {
            if (!success || data == null) {
                // check if request error was because of missing cluster groups
                MissingClusterGroupExceptionKt.handleMissingClusterGroupException(request);
                notifyListener(listener, false);
                return;
            }

            ThreadManager.diskManager()
                         .execute(() -> {
                             try {
                                 // parse response
                                 ProxyFavsResponse response = parseResponse(data);

                                 // Only a top-level errorCode of 0 allows local changes. Any other
                                 // code gives the listener false but still posts the bus event.
                                 boolean isSuccess = response.getErrorCode() == 0;

                                 // If errorCode == 0, then we can update favorite state in local db
                                 if (isSuccess) {
                                     // Process response and update local db state
                                     processResponse(response, syncItems, true);
                                 }

                                 // Notify the listener
                                 notifyListener(listener, isSuccess);

                                 // Post a favorite sync finished event
                                 BusProvider.post(new OnFavoriteSyncFinished(isSuccess));

                             } catch (JSONException e) {
                                 // A parse error notifies the listener but posts no bus event.
                                 Log.verbose("ProxyFavoriteSyncApi", "onJsonObjectReady: error parsing response: " + e.getMessage());
                                 notifyListener(listener, false);
                             } catch (SQLiteException | IllegalStateException e) {
                                 Log.verbose("ProxyFavoriteSyncApi", "onJsonObjectReady: error saving response: " + e.getMessage());
                                 notifyListener(listener, false);
                             }
                         });
        };
    }

    /**
     * Fetches unsynced favorites for an object type to be synced externally
     *
     * @param type the object type to sync
     *
     * @return a list of items to sync
     */
    @SuppressWarnings({"rawtypes", "ConstantConditions"})
    protected List<ProxyFavsRequestItem> getUnsyncedFavorites(FavoriteSyncApi.FavoriteObjectType type) {
        // Cursor columns are 1 serial, 2 UTC date string and 3 favorite flag. Rows without a ref
        // id, a parsable date or a handled type are skipped. If the cursor or database is missing,
        // the result is an empty list.
        List<ProxyFavsRequestItem> unsyncedItems = new ArrayList<>();

        SyncPackage sync = new SyncPackage();
        Cursor cursor = sync.getFavoritesCursor(type);
        if (cursor == null) {
            return unsyncedItems;
        }

        SqliteDB userDb = Database.getDatabase();
        if (userDb == null) {
            DatabaseUtil.closeQuietly(cursor);
            return unsyncedItems;
        }

        try {
            // An SQLiteException ends the loop early. The items collected up to that point are
            // still returned, and the transaction is not marked successful.
            userDb.beginTransaction();

            while (cursor.moveToNext()) {
                // get data
                long serialCode = cursor.getInt(1);
                // Converts the stored UTC date to ISO 8601 for the request body.
                String date = DateUtil.toIso8601String(DateUtil.parseUtcDateTime(cursor.getString(2)));
                int isFavorite = cursor.getInt(3);

                // get ref id
                String refId = favoriteManager.getObjectKey(type, serialCode);

                // get data object for getting detail type
                DataObject object = null;
                switch (type) {
                    case event:
                        object = new Event(serialCode);
                        break;
                    case index:
                        object = new Index(serialCode);
                        break;
                    case venue:
                        object = new Venue(serialCode);
                        break;
                    case attendee:
                        object = new Attendee(serialCode);
                        break;
                }

                if (object == null || TextUtils.isEmpty(refId) || TextUtils.isEmpty(date)) {
                    continue;
                }

                // Get the details view type of the object set as type override in request
                String typeOverride = object.getDetailsDisplayType();

                unsyncedItems.add(new ProxyFavsRequestItem(refId, type, typeOverride, date, isFavorite));
            }

            userDb.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Log.verbose("ProxyFavoriteSyncApi", "getUnsyncedFavoritesForFavType: " + e.getMessage());
        } finally {
            userDb.endTransaction();
            // Closes the cursor on every path, including after an exception.
            DatabaseUtil.closeQuietly(cursor);
        }

        return unsyncedItems;
    }

    /**
     * Parses the json response
     */
    protected ProxyFavsResponse parseResponse(JSONObject json) throws JSONException {
        return favsHelper.parseResponse(json);
    }

    /**
     * After receive data from proxy, update local cache
     */
    protected void processResponse(ProxyFavsResponse response, List<ProxyFavsRequestItem> requestItems, boolean cleanup) {
        // If any database is missing, the method returns without saving or posting changes.
        SQLiteDatabase userDb = UserDataBase.getDatabase();
        if (userDb == null) {
            return;
        }
        SqliteDB appDb = Database.getDatabase();
        if (appDb == null) {
            return;
        }
        net.sqlcipher.database.SQLiteDatabase db = appDb.getDatabase();
        if (db == null) {
            return;
        }

        List<FavoriteChange.FavoriteInfo> changeInfos = new ArrayList<>();

        try {
            userDb.beginTransaction();

            // handle each type separate
            for (Map.Entry<FavoriteSyncApi.FavoriteObjectType, List<ProxyFavsResponse.FavItem>> entry : response.getItemsByType()
                                                                                                               .entrySet()) {
                FavoriteSyncApi.FavoriteObjectType handledType = null;
                Set<String> foundSerials = new HashSet<>();

                for (ProxyFavsResponse.FavItem item : entry.getValue()) {
                    // get serial
                    long serial = favoriteManager.getSerialFromKey(entry.getKey(), item.getObjectId());
                    // Set for every item, so it stays null only for an empty list, and that type
                    // then gets no cleanup.
                    handledType = entry.getKey();

                    if (serial == -1) {
                        Log.verbose("ProxyFavoriteSyncApi", "processResponse: no serial found for: " + item.getObjectId());
                        continue;
                    }

                    // save serial for cleanup
                    foundSerials.add(Long.toString(serial));

                    // item is synced if errorCode == 0
                    int isSynced = 0;
                    int isFav = 0;
                    // Index, venue and attendee store isFav. Events instead pass the item value
                    // through SyncFavorite.
                    if (item.getErrorCode() == 0) {
                        isSynced = 2;
                        isFav = 1;
                    }

                    // format time
                    String dateString = DateUtil.formatUtcDateTime(item.getDate());

                    // Every case except the last ends with continue, so no case falls through to
                    // the next.
                    switch (entry.getKey()) {
                        case event: {
                            Event event = new Event(serial);
                            SyncFavorite<Event> sync = new SyncFavorite<>(item.getDate(), event, item.getValue());
                            favoriteManager.addFavorite(sync, isSynced, null);

                            changeInfos.add(new FavoriteChange.FavoriteInfo(event));
                            continue; // goes to next object
                        }

                        case index: {
                            Index index = new Index(serial);
                            IndexFavorites.saveWithSync(index, isFav, item.getValue(), dateString, isSynced);

                            changeInfos.add(new FavoriteChange.FavoriteInfo(index));
                            continue; // goes to next object
                        }

                        case venue: {
                            Venue venue = new Venue(serial);
                            VenueFavorites.updateFavoriteState(venue, isFav, item.getValue(), dateString, isSynced);

                            changeInfos.add(new FavoriteChange.FavoriteInfo(venue));
                            continue; // goes to next object
                        }

                        case attendee: {
                            favoriteManager.updateAttendeeFavorite(serial, isFav, item.getValue(), dateString, isSynced);

                            changeInfos.add(new FavoriteChange.FavoriteInfo(new Attendee(serial)));
                        }
                    }
                }

                // clean up the favorites of this type, based on the serials found in the response
                if (handledType != null && cleanup && !foundSerials.isEmpty()) {
                    String appId = Product.getInstance()
                                          .getAppComponent(AppInfoProvider.class)
                                          .getAppInfo()
                                          .getEventCode();
                    if (appId != null) {
                        favsHelper.deleteFavorites(handledType, userDb, db, appId, foundSerials);
                    }
                }
            }

            // An exception anywhere rolls back every type's writes together.
            userDb.setTransactionSuccessful();
        } catch (net.sqlcipher.database.SQLiteException | IllegalStateException e) {
            Log.verbose("ProxyFavoriteSyncApi", "processResponse: " + e.getMessage());
            throw e;
        } finally {
            // A failure is rethrown after the rollback, so postFavoriteChange below runs only
            // after the changes are saved.
            userDb.endTransaction();
        }

        // Post the favorite changes
        postFavoriteChange(changeInfos);
    }

    /**
     * The listener is optional, and null is ignored.
     */
    protected void notifyListener(OnFinishListener listener, boolean success) {
        if (listener != null) {
            listener.onFinish(success);
        }
    }
}
