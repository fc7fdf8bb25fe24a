/*
 * Game client that loads tab definitions, the user's global stats and the leaderboard from server
 * endpoints, and records user actions locally before uploading them. Each fetch method starts a
 * request and returns whatever is already in memory, else the JSON cached in Prefs, else an empty
 * value. The request callback later replaces the field, saves the JSON to Prefs and posts an Otto
 * bus event so views can refresh. Tracking runs on the serial thread manager: trackActionInternal
 * filters the key, logs it through GameUserAction, and syncUserActions then uploads the
 * unsynchronised rows in one batch. actionsByKey, which parseTabs rebuilds, decides which keys
 * count as tracked or unlocked, so tracking depends on the tabs having been parsed.
 */
package com.selbero.azimov.game;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.GameUserAction;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.EbApiRequest;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameApi {
    private static final String TAG = GameApi.class.getName();

    private static final String PREF_LEADERBOARD_JSON_ARRAY = "PREF_LEADERBOARD_JSON_ARRAY";
    private static final String PREF_GAME_TABS_JSON_ARRAY = "PREF_GAME_TABS_JSON_ARRAY";

    // 各ユーザーの globalstats JSON データは、そのユーザーのランクを表示するのと、点数を表示するために使う。
    private static final String PREF_GAME_USER_GLOBAL_STATS = "PREF_GAME_USER_GLOBAL_STATS";
    /**
     * This is a prefix. The clicked menu item's index is appended, so each item gets its own flag;
     * index 3 gives "PREF_MENU_ITEM_CLICKED3".
     */
    private static final String PREF_MENU_ITEM_CLICKED = "PREF_MENU_ITEM_CLICKED";

    // DB 名ごとのインスタンス。
    protected static Map<String, GameApi> instances = new HashMap<>();
    /**
     * Instances are keyed by the current database name, so each database keeps its own cached
     * tabs, stats, leaderboard and in-flight set.
     */
    public static GameApi getInstance() {
        String eventDbId = Model.getDbName();
        if(!instances.containsKey(eventDbId)) {
            instances.put(eventDbId, new GameApi());
        }
        return  instances.get(eventDbId);
    }

    protected GameApi() {}

    /**
     * Index of every action across all action tabs. It is null until the first parseTabs, and
     * every parse replaces it completely.
     */
    private Map<String, GameAction> actionsByKey;

    /**
     * Last known stats. It is set by updateGlobalStats, or by fetchGlobalStats when the server has
     * not answered yet.
     */
    private GameUserGlobalStats globalStats;

    private ArrayList<GameLeader> leaderboard;

    private ArrayList<GameTab> tabs;

    // Rows sent and not yet answered; a sync that runs meanwhile leaves them out.
    private final Set<Integer> sendingActions = Collections.synchronizedSet(new HashSet<Integer>());

    // ACTIONS 機能が有効化どうか判断する。
    private boolean isActionConnectionEnabled() {
        // ACTIONS 機能が有効化には、他の要素も必要。
        return  CONFIG.actionsEnabled()
                && AttendeeApi.getInstance().hasSyncAccount() // ユーザー ログイン状態でないといけない。
                && Restrictions.getInstance().isPermitted(Restrictions.Permission.action_connections);
    }

    // prefs から、PREF_GAME_USER_GLOBAL_STATS というキーのバリューを get する。
    private GameUserGlobalStats loadGlobalStatsFromPrefs() {
        Prefs prefs = Prefs.getDefault();
        // prefs が PREF_GAME_USER_GLOBAL_STATS というキーを含まない場合。
        if(!prefs.contains(PREF_GAME_USER_GLOBAL_STATS)) {
            return null;
        }
        try {
            // The "{}" default is not reached because the key was checked above. Stored JSON that
            // fails to parse ends at the null return below.
            return new GameUserGlobalStats(new JSONObject(prefs.getString(PREF_GAME_USER_GLOBAL_STATS, "{}")));
        } catch (JSONException e) {
            // Nothing
        }

        return null;
    }

    private JSONArray loadLeaderboardFromPrefs() {
        Prefs prefs = Prefs.getDefault();
        // prefs が PREF_LEADERBOARD_JSON_ARRAY というキーを含まない場合。
        if(!prefs.contains(PREF_LEADERBOARD_JSON_ARRAY)) {
            // null を返す。
            return null;
        }

        try {
            // The key was checked just above, so the null default is not reached. Malformed stored
            // JSON is logged and treated as no cache.
            return new JSONArray(prefs.getString(PREF_LEADERBOARD_JSON_ARRAY, (String) null));
        } catch (JSONException e) {
            Log.info(TAG, "Error while parsing leaderboard JSON array from prefs", e);
            return null;
        }
    }

    // prefs から、PREF_GAME_TABS_JSON_ARRAY というキーのバリューを get する。
    private JSONArray loadTabsFromPrefs() {
        Prefs prefs = Prefs.getDefault();
        // prefs が PREF_GAME_TABS_JSON_ARRAY というキーを含まない場合。
        if(!prefs.contains(PREF_GAME_TABS_JSON_ARRAY)) {
            // null を返す。
            return null;
        }

        try {
            return new JSONArray(prefs.getString(PREF_GAME_TABS_JSON_ARRAY, (String) null));
        } catch (JSONException e) {
            Log.info(TAG, "Error while parsing tabs JSON array from prefs", e);
            return null;
        }
    }

    // Refresh the game data
    public void refreshGameData() {
        // Load the game tabs
        if(!isActionConnectionEnabled()) return;
        // Tabs load on the calling thread, which also rebuilds actionsByKey. The upload is queued
        // on the serial thread so it runs in order with tracking calls.
        loadTabs();
        // refresh the user actions
        ThreadManager.serialManager().execute(new Runnable() {
            @Override
            public void run() {
                // No listener is passed, so this refresh only uploads pending rows and updates
                // stats.
                syncUserActions(null);
            }
        });
    }

    // 各タブの JSON をプリフスに保存する。
    private void saveTabsToPrefs(JSONArray jsonTabs) {
        // Save the tabs as the preferences
        final Prefs prefs = Prefs.getDefault();
        prefs.putString(PREF_GAME_TABS_JSON_ARRAY, jsonTabs.toString());
    }

    /**
     * Returns the tabs field as it stands after execute. The Prefs fallback fills it only while
     * nothing has been parsed, so a list already in memory is never replaced by the cached copy.
     * The method never returns null.
     */
    public ArrayList<GameTab> loadTabs() {
        // load the tabs from the API
        ApiRequest request = EbApiRequest.create(EbApiEndpoint.action_get_sections);
        request.useGet();
        request.setJsonArrayListener(new ApiRequest.OnJsonArrayListener() {
            @Override
            public void onResult(boolean success, JSONArray result) {

                // 各タブを正しく読み込んだとき、プリフスを update させる。
                if(success && result != null && result.length() != 0) {
                    // Failed, null or empty responses leave both Prefs and the in-memory tabs
                    // untouched, so an empty answer cannot wipe a good cache.
                    saveTabsToPrefs(result);
                    // Upadte the tabs
                    tabs = parseTabs(result, true);
                }

            }
        });
        request.execute();

        // tabs が null のとき。
        if (tabs == null) {
            // プリフスに保存された PREF_GAME_TABS_JSON_ARRAY をロードする。
            JSONArray jsonTabs = loadTabsFromPrefs();
            // JSONArray データがnull でないなら、parseTabs メソッド実行して、すべてのタブ データをロードする。
            if (jsonTabs != null) {
                // The cached copy is parsed with send set to false, so restoring from Prefs posts
                // no bus events.
                tabs = parseTabs(jsonTabs, false);
            }
        }

        // すべてのタブ データがnull だったら、空のリストを作る。
        if (tabs == null) {
            tabs = new ArrayList<GameTab>();
        }

        return tabs;
    }

    /**
     * Works like loadTabs. Any successful object response replaces the stats through
     * updateGlobalStats, and the method always returns a non-null stats object.
     */
    public GameUserGlobalStats fetchGlobalStats() {
        EbApiRequest request = EbApiRequest.create(EbApiEndpoint.action_get_rank);
        request.withRole();
        request.useGet();
        request.setJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
            @Override
            public void onResult(boolean success, JSONObject result) {
                if(success && result != null) {
                    updateGlobalStats(result);
                }
            }
        });
        request.execute();

        // The Prefs copy and the empty stats object are used only while nothing has been set in
        // memory.
        if(globalStats == null) {
            globalStats = loadGlobalStatsFromPrefs();
        }

        if(globalStats == null) {
            globalStats = new GameUserGlobalStats();
        }

        return globalStats;
    }

    private ArrayList<GameTab> parseTabs(JSONArray jsonTabs, boolean send) {
        final ArrayList<GameTab> tabs = new ArrayList<GameTab>(jsonTabs.length());
        // The index is reset before parsing. If a JSONException stops the loop, the index and the
        // returned list both hold only the tabs parsed before the bad entry.
        actionsByKey = new HashMap<String, GameAction>();
        try {
            for (int t = 0; t < jsonTabs.length(); t++) {
                // The factory can return null for a tab it does not build; such entries are
                // skipped and not indexed.
                final GameTab tab = GameTabFactory.createTab(jsonTabs.getJSONObject(t));
                if (tab != null) {
                    // Keep an index of all the actions
                    if (tab instanceof GameTabActions) {
                        GameTabActions tabActions = (GameTabActions) tab;
                        final Map<String, GameAction> actions = tabActions.getActionsByKey();
                        // If two tabs share an action key, the tab parsed later overwrites the
                        // earlier one in the index.
                        actionsByKey.putAll(actions);
                    }

                    tabs.add(tab);
                    // 更新イベントを post する。
                    if (send) {
                        // Each tab is announced on its own, so GameActions_F can refresh the
                        // matching tab. The full list is then posted once after the loop.
                        BusProvider.getBus().post(new OnGameTabUpdated(tab));
                    }
                }
            }

            if (send) {
                BusProvider.getBus().post(new OnGameTabsUpdated(tabs));
            }
        } catch (JSONException je) {
            Log.info(TAG, "error parsing action_get_sections JSON", je);
        }
        return tabs;
    }

    // 各ユーザーの globalstats JSON データをプリフスに保存する。
    private void saveGlobalStatsToPrefs(JSONObject data) {
        final Prefs prefs = Prefs.getDefault();
        prefs.putString(PREF_GAME_USER_GLOBAL_STATS, data.toString());
    }

    /**
     * Only a disabled actions config stops tracking outright. Each later check (no sync account,
     * key not tracked, action already unlocked) drops the action only when
     * gameSaveActionsBeforeLogin is false. With that flag true, every key gets through to
     * logAction; for example, an untracked key from a logged-out user is still stored.
     */
    private void trackActionInternal(String key, Map<String, Object> params, OnFinishResultListener<String> resultListener) {

        // Check if the CONFIG is set up correctly
        if (!CONFIG.actionsEnabled()) {
            return;
        }

        // user は アカウント加入してない場合。
        if(!AttendeeApi.getInstance().hasSyncAccount()) {
            if (!CONFIG.gameSaveActionsBeforeLogin()) {
                return;
            }
        }

        // Check if we are tracking this action.
        if (!isTrackedAction(key)) {
            if (!CONFIG.gameSaveActionsBeforeLogin()) {
                return;
            }
        }

        // Check if this action is already unlocked
        if (isActionUnlocked(key)) {
            if(!CONFIG.gameSaveActionsBeforeLogin()) {
                return;
            }
        }

        // サイドメニューの項目をclickする。
        if(GameActionType.NAV_ITEM.toString().equals(key)) {
            // NAV_ITEM calls must pass params containing "index". For example, clicking menu item
            // 2 twice stores "PREF_MENU_ITEM_CLICKED2" the first time and returns early the second
            // time.
            Prefs prefs = Prefs.getDefault();
            String prefKey = PREF_MENU_ITEM_CLICKED + params.get("index");
            if(prefs.contains(prefKey)) {
                // 既にこの項目を一回以上 Track したので、なにもせずに実行を終える。
                return;
            }
            // まだこの項目を一回以上 Track したことないので、記録する。
            prefs.putBoolean(prefKey, true);
        }

        // Track the action
        GameUserAction.logAction(key, params);

        // APP OPEN 項目以外の　action かつ、オンラインですか？
        if(!GameActionType.APP_OPEN.toString().equals(key) && NetworkUtil.isOnline()) {
            // APP_OPEN actions are stored but not uploaded here. Like actions recorded while
            // offline, they wait for the next sync, for example the one refreshGameData starts.
            syncUserActions(resultListener);
        }
    }

    // leaderboard の JSON データをプリフスに保存する。
    private void saveLeaderboardToPrefs(JSONArray data) {
        final Prefs prefs = Prefs.getDefault();
        prefs.putString(PREF_LEADERBOARD_JSON_ARRAY, data.toString());
    }

    /**
     * Every tracking request is queued on the serial manager, so the filters, local logging and
     * sync for each call run one at a time in call order. The listener is called only when a sync
     * runs and the server answers with success.
     */
    public void trackAction(final String key, final Map<String, Object> params, final OnFinishResultListener<String> listener) {
        ThreadManager.serialManager().execute(new Runnable() {
            @Override
            public void run() {
                trackActionInternal(key, params, listener);
            }
        });
    }

    // 各ユーザーの globalstats JSON データを使って、そのユーザーのランクを表示するようにする。
    private void updateGlobalStats(JSONObject data) {
        // 各ユーザーの globalstats を代入する。
        globalStats = new GameUserGlobalStats(data);
        // 各ユーザーの globalstats JSON データをプリフスに保存する。
        saveGlobalStatsToPrefs(data);
        // The event is posted after the stats are saved, so subscribers such as GameHeader_F read
        // the same stats that will be restored from Prefs later.
        BusProvider.getBus().post(new OnGameUserGlobalStatsChanged(globalStats));

    }

    /**
     * An action counts as unlocked when the user's count has reached a positive maxUses. For
     * example, maxUses 3 with count 3 is unlocked, count 2 is not, and maxUses 0 never unlocks.
     */
    private boolean isActionUnlocked(String key) {
        if (key == null || actionsByKey == null) {
            return false;
        }
        // The key is lowercased before lookup, so only entries stored under lowercase keys can
        // match.
        GameAction action = actionsByKey.get(key.toLowerCase());
        if (action != null
                && action.getMaxUses() != null
                && action.getUser() != null
                && action.getUser().getCount() != null
                && action.getUser().getCount() >= action.getMaxUses()
                && action.getMaxUses() > 0) {
            return true;
        }
        return false;
    }

    // leaderboard usersをとる。
    public ArrayList<GameLeader> fetchLeaderboard() {
        // Need to add the parameters of show_name =1 when requesting the leaderboards
        final HashMap<String, Object> params = new HashMap<>();
        // show_names is sent as "1" so that the leaderboard request asks for names.
        params.put("show_names", "1");

        // action_leaderboard の list を呼ぶ。
        final EbApiRequest request = EbApiRequest.create(EbApiEndpoint.action_leaderboard);
        request.withRole();
        request.useGet();
        request.setParams(params);
        request.setJsonArrayListener(new ApiRequest.OnJsonArrayListener() {
            @Override
            public void onResult(boolean success, JSONArray result) {
                // Unlike the tab response, an empty leaderboard array is accepted, saved and
                // posted.
                if(success && result != null) {
                    saveLeaderboardToPrefs(result);
                    leaderboard = parseLeaderboard(result);
                    BusProvider.getBus().post(new OnLeaderboardUpdated(leaderboard));
                }
            }
        });
        request.execute();

        if(leaderboard == null) {
            JSONArray jsonLeaderboard = loadLeaderboardFromPrefs();
            if(jsonLeaderboard != null) {
                leaderboard = parseLeaderboard(jsonLeaderboard);
            }
        }

        if(leaderboard == null) {
            leaderboard = new ArrayList<GameLeader>();
        }

        return leaderboard;
    }

    private boolean isTrackedAction(String key) {
        // CODE actions are always tracked, even before any tabs have been parsed.
        if(GameActionType.CODE.toString().equals(key)) {
            return true;
        }

        // Check the game action map
        return actionsByKey != null
                && key != null
                && actionsByKey.keySet().contains(key.toLowerCase());
    }

    private ArrayList<GameLeader> parseLeaderboard(JSONArray data) {
        final ArrayList<GameLeader> leaders = new ArrayList<GameLeader>(data.length());
        for(int i = 0; i < data.length(); ++i) {
            JSONObject  leader = data.optJSONObject(i);
            leaders.add(new GameLeader(leader));
        }
        return leaders;
    }

    public void trackAction(final GameActionType type) {
        // Every overload ends in trackAction(String, Map, listener), so they all pass through the
        // same serial queue and filters.
        trackAction(type.toString(), null, (OnFinishResultListener<String>) null);
    }

    public void trackAction(final GameActionType type, final DataObject item) {
        trackActionWithData(type.toString(), item, null, (OnFinishResultListener<String>) null);
    }

    public void trackAction(final GameActionType type, final DataObject item, final String hashKey) {
        trackActionWithHash(type.toString(), item, hashKey);
    }

    public void trackActionWithHash(final String type, final DataObject item, final String hashKey) {
        // A null or empty hash key tracks nothing.
        if(TextUtils.isEmpty(hashKey)) {
            return;
        }

        // Only the first 7 hex characters of the key's MD5 digest are sent, for example "5d41402"
        // for a digest that begins that way.
        Map<String, Object> params = new HashMap<>();
        // ハッシュの先頭 7 文字を送る。
        params.put("hash", MathUtil.md5Hex(hashKey).substring(0, 7));
        trackActionWithData(type, item, params, null);
    }

    public void trackAction(final GameActionType type, final DataObject item, final Map<String, Object> params) {
        trackActionWithData(type.toString(), item, params, null);
    }

    public void trackAction(final GameActionType type, final DataObject object, final OnFinishResultListener<String> listener) {
        trackActionWithData(type.toString(), object, null, listener);
    }

    /**
     * The item must be non-null. Caller params are merged after serial and type, so a "serial" or
     * "type" entry in params overrides the item's value.
     */
    public void trackActionWithData(final String type, final DataObject item, final Map<String, Object> params, final OnFinishResultListener<String> listener) {
        final Map<String, Object> res = new HashMap<>();
        res.put("serial", item.getSerial());
        res.put("type", item.getDetailsDisplayType());

        if(params != null) {
            res.putAll(params);
        }

        trackAction(type, res, listener);
    }

    public void trackAction(final GameActionType type, final Map<String, Object> params) {
        // A null type is ignored rather than turned into a key.
        if(type == null) {
            return;
        }
        trackAction(type.toString(), params, (OnFinishResultListener<String>) null);
    }

    public void trackAction(final GameActionType type, final Map<String, Object> params, final OnFinishResultListener<String> listener) {
        if(type == null) {
            return;
        }
        trackAction(type.toString(), params, listener);
    }

    /**
     * Sends all unsynchronised rows that no earlier request is still sending in one request. Rows
     * are marked synchronised only when the server answers with success, so a failed request
     * leaves them to be sent by the next sync.
     */
    private void syncUserActions(final OnFinishResultListener<String> resultListener) {
        // 未同期の GameUserAction をサーバーに送る。
        final Cursor cursor = GameUserAction.queryUnsynchronised();
        // This early return happens before the try block, so the cursor is closed here instead of
        // in the finally.
        if(cursor.getCount() == 0) {
            closeCursor(cursor);
            return;
        }
        try {
            Integer key = null;
            String type = null;
            String data = null;
            String timestamp = null;
            List<Integer> unsynced = new ArrayList<Integer>(cursor.getCount());
            JSONArray jsonActions = new JSONArray();

            // The columns are read as row id, action type, data JSON and UTC timestamp, in that
            // order.
            while(cursor.moveToNext()) {
                key = cursor.getInt(0);
                // Rows still waiting on an earlier request are skipped, so the same row is not
                // sent twice at once.
                if(sendingActions.contains(key)) {
                    continue;
                }
                type = cursor.getString(1);
                data = cursor.getString(2);
                timestamp = cursor.getString(3);

                JSONObject jsonAction = new JSONObject();
                // Locale.US keeps the lowercased key the same whatever the device locale is.
                jsonAction.put("key", type.toLowerCase(Locale.US));
                if(!TextUtils.isEmpty(data)) {
                    // Stored data is parsed back into an object. Invalid JSON throws before any
                    // row is added to sendingActions, so nothing is sent and every row stays
                    // pending.
                    jsonAction.put("data", new JSONObject(data));
                }
                // The stored UTC timestamp text is re-encoded as ISO 8601 for the server.
                jsonAction.put("timestamp", DateUtil.toIso8601String(DateUtil.parseUtcDateTime(timestamp)));

                jsonActions.put(jsonAction);
                unsynced.add(key);
            }
            // When every pending row is already in flight, nothing is sent; the finally block
            // still closes the cursor.
            if(unsynced.isEmpty()) {
                return;
            }
            // Rows are marked before the request starts, so a sync running meanwhile leaves them
            // out.
            sendingActions.addAll(unsynced);

            final HashMap<String, Object> params = new HashMap<>();
            // The whole batch travels as a single "actions" parameter holding the JSON array as
            // text.
            params.put("actions", jsonActions.toString());

            final EbApiRequest request = EbApiRequest.create(EbApiEndpoint.action_add_actions);
            request.withRole();
            request.setParams(params);
            request.setJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                @Override
                public void onResult(boolean success, JSONObject result) {
                    if(success && result != null) {
                        GameUserAction.markSynchronised(unsynced);

                        // The response can carry a "rank" object, which refreshes the stats
                        // without a separate fetch.
                        if(result.optJSONObject("rank") != null) {
                            updateGlobalStats(result.optJSONObject("rank"));
                        }

                        if(resultListener != null) {
                            JSONArray request = result.optJSONArray("request");
                            // The listener gets the server's own result only when exactly one
                            // action came back. It receives success when there is no "error"
                            // entry, plus the "info" text. Any other count gives (null, null).
                            if(request != null && request.length() == 1) {
                                JSONObject obj = request.optJSONObject(0);
                                resultListener.onFinishResult(!obj.has("error"), obj.optString("info"));
                            } else {
                                resultListener.onFinishResult(null, null);
                            }
                        }
                    }
                    // This runs on success and on failure alike, so rows from a failed request can
                    // be picked up again by the next sync.
                    sendingActions.removeAll(unsynced);
                }
            });
            request.execute();
        } catch (JSONException e) {
            Log.info(TAG, "Error when building the game actions JSON payload", e);
        } finally {
            // The callback uses only the unsynced id list, so closing the cursor here does not
            // affect the pending request.
            closeCursor(cursor);
        }
    }

    private void closeCursor(Cursor cursor) {
        try {
            cursor.close();
        } catch (Exception e) {
            Log.info(TAG, "syncGameUserActions close", e);
        }
    }

    public GameAction getAction(String serial) {
        if(actionsByKey == null) {
            // With no index yet, tabs are loaded first. This may fill the index from Prefs or, if
            // the request has already answered, from the server.
            loadTabs();
        }
        if(actionsByKey == null) {
            // If no tabs could be parsed, an empty index is used, so the lookup returns null
            // instead of failing.
            actionsByKey = new HashMap<>();
        }
        return actionsByKey.get(serial);
    }
}
