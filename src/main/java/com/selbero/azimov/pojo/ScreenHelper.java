/*
 * Resolves a navigation target to the row of the "screen" table that describes it, then exposes
 * that row's title, attributes, tabs and subtitle. Lookups first check screensByUri, which holds
 * resolved screens keyed by URI. They then use either the per-path item lists filled by
 * loadScreenTable or a direct database query. Both sources pick the best row among those sharing a
 * path with the same matching rule. A single shared instance holds these caches and the whitelist
 * of unique URL parameters that is handed to every Screen it builds.
 */
package com.selbero.azimov.pojo;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Screen;
import com.pritelor.core.model.ScreenItem;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages {@link Screen}s, caches {@link ScreenItem}s
 */
@SuppressWarnings("Duplicates")
public class ScreenHelper {

    private static ScreenHelper instance;
    /**
     * Dropping the instance makes the next getInstance start with empty caches and read the
     * whitelist again.
     */
    public static void reset() {
        instance = null;
    }

    public static ScreenHelper getInstance() {
        if (instance == null) {
            instance = new ScreenHelper();
        }
        return instance;
    }

    /**
     * readScreenItem reads columns by position, so this order must stay in step with the indexes
     * used there.
     */
    private final static String[] DEFAULT_COLUMNS = new String[]
            {
                    "path", "title", "analytics", "analytics_enabled", "unique_params", "uri_params"
            };
    /**
     * Used only when the table has a "tabs" column, which then becomes index 6.
     */
    private final static String[] COLUMNS_WITH_TABS = new String[]
            {
                    "path", "title", "analytics", "analytics_enabled", "unique_params", "uri_params", "tabs"
            };
    /**
     * Keyed by the string form of the navigation's Android URI. Only findScreenInDatabase adds
     * entries.
     */
    private HashMap<String, Screen> screensByUri = new HashMap<>();
    /**
     * All table rows grouped by path, filled by loadScreenTable.
     */
    private HashMap<String, List<ScreenItem>> itemsByPath = new HashMap<>();
    /**
     * Whitelisted URL parameter names from configuration. A null whitelist leaves this empty.
     */
    private Set<String> uniqueParams = new HashSet<>();
    /**
     * Set only after loadScreenTable reads every row without an exception.
     */
    private boolean tableCached = false;

    private ScreenHelper() {
        String[] whitelist = CONFIG.whiteListUrlParams();
        for (int i=0; whitelist != null && i<whitelist.length; i++) {
            uniqueParams.add(whitelist[i]);
        }
    }

    private Screen findScreenInCache(Nav nav) {
        // Once the table is cached or any items are present, the cache is the only source. A path
        // missing from it returns null without a query.
        if (tableCached || !itemsByPath.isEmpty()) {
            String path = nav.getPath();
            List<ScreenItem> items = itemsByPath.get(path);
            if (items == null) {
                return null;
            }
            // Rows with unique params win when they match more params than the current best. A row
            // without them is taken only while the best score is 0 or lower. For example, if a row
            // matching 2 params comes before a plain row, the first row is kept. If it matched 0,
            // the later plain row would replace it.
            int bestMatches = -1;
            Screen bestScreen = null;
            for(ScreenItem item: items) {
                if (item.getUniqueParams() != null) {
                    int matches = nav.countMatches(item.getUniqueParams());
                    if (matches > bestMatches) {
                        bestMatches = matches;
                        bestScreen = new Screen(nav, uniqueParams, item);
                    }
                } else if (bestMatches <= 0) {
                    bestMatches = 0;
                    bestScreen = new Screen(nav, uniqueParams, item);
                }
            }
            return bestScreen;
        } else {
            return findScreenInDatabase(nav);
        }
    }

    /**
     * Applies the same best-row rule as the cache path to rows queried by path. Returns null when
     * there is no database, the path is empty, or a SQLiteException is logged.
     */
    private Screen findScreenInDatabase(Nav nav) {
        String path = nav.getPath();
        SqliteDB db = Database.getDatabase();
        Screen screen = null;
        Cursor cur = null;

        if (db != null && Util.isNotEmpty(path)) {
            try {
                // query for the requested screen, possibly with several items
                SqlQuery.Builder builder = buildScreenQuery(db);
                builder.appendWhereArgs(" path = ? ", path);
                SqlQuery query = builder.build();

                int bestMatches = -1;
                cur = db.runQuery(query);
                while (cur.moveToNext()) {
                    ScreenItem item = readScreenItem(cur);
                    if (item == null) {
                        continue;
                    }
                    if (item.getUniqueParams() != null) {
                        int matches = nav.countMatches(item.getUniqueParams());
                        if (matches > bestMatches) {
                            bestMatches = matches;
                            screen = new Screen(nav, uniqueParams, item);
                        }
                    } else if (bestMatches <= 0) {
                        bestMatches = 0;
                        screen = new Screen(nav, uniqueParams, item);
                    }
                }
                if (screen != null) {
                    // Storing the winner lets later title, param and tab lookups for the same URI
                    // skip the query.
                    screensByUri.put(nav.toAndroidUri().toString(), screen);
                }
            } catch (SQLiteException e) {
                Log.verbose("ScreenHelper", e.getMessage());
            } finally {
                DatabaseUtil.closeQuietly(cur);
            }
        }
        return screen;
    }

    /**
     * Groups every readable row by path. Each call appends to the existing lists without clearing
     * them. When a SQLiteException occurs, tableCached stays false, but any rows already added
     * still send lookups to the cache.
     */
    public void loadScreenTable() {
        SqliteDB db = Database.getDatabase();
        if (db == null) {
            return;
        }
        SqlQuery.Builder builder = buildScreenQuery(db);
        SqlQuery query = builder.build();
        Cursor cur = null;
        try {
            cur = db.runQuery(query);
            while (cur.moveToNext()) {
                ScreenItem item = readScreenItem(cur);
                if (item == null) {
                    continue;
                }
                String path = item.getPath();
                List<ScreenItem> items = itemsByPath.get(path);
                if (items == null) {
                    items = new LinkedList<>();
                    itemsByPath.put(path, items);
                }
                items.add(item);
            }
            tableCached = true;
        } catch (SQLiteException e) {
            Log.verbose("ScreenHelper", "Error caching screen table items: " + e.getMessage());
        } finally {
            DatabaseUtil.closeQuietly(cur);
        }
    }

    /**
     * Checks the URI-keyed cache first, then the path lookup. Returns null if neither finds a
     * screen.
     */
    public String getScreenTitle(Nav nav) {
        String title = getCachedScreenTitle(nav.toAndroidUri());
        if (title == null) {
            Screen screen = findScreenInCache(nav);
            title = screen != null ? screen.getTitle() : null;
        }
        return title;
    }

    public Map<String, String> getScreenParams(Nav nav) {
        // attempt to fetch from cache
        Screen screen = findCachedScreen(nav.toAndroidUri());
        // fall back on screen table lookup
        if (screen == null) {
            screen = findScreenInCache(nav);
        }
        // Returns an empty map, never null, when no screen matches.
        return screen == null ? new HashMap<String, String>() : screen.getAttributes();
    }

    public JSONArray getScreenTabs(Nav nav) {
        // attempt to fetch from cache
        Screen screen = findCachedScreen(nav.toAndroidUri());
        // fall back on screen table lookup
        if (screen == null) {
            screen = findScreenInCache(nav);
        }
        // Returns null both when no screen matches and when the screen has no tabs.
        return screen != null ? screen.getItems() : null;
    }

    private Screen findCachedScreen(Uri androidUri) {
        return screensByUri.get(androidUri.toString());
    }

    /**
     * Uses the subtitle. It skips the path cache and queries the database, which also stores the
     * result by URI. It falls back to the navigation's display title when no subtitle is found.
     */
    public String getScreenName(Nav nav) {
        Screen screen = findCachedScreen(nav.toAndroidUri());
        String name = screen != null ? screen.getSubtitle() : null;

        if (name == null) {
            screen = findScreenInDatabase(nav);
            name = screen != null ? screen.getSubtitle() : null;
        }

        if (name == null) {
            // fail over on default title
            name = nav.getDisplayTitle();
        }

        return name;
    }

    private String getCachedScreenTitle(Uri androidUri) {
        Screen screen = findCachedScreen(androidUri);
        return screen == null ? null : screen.getTitle();
    }

    private SqlQuery.Builder buildScreenQuery(SqliteDB db) {
        // Asks for the tabs column only when the table has one, because older tables do not.
        String[] cols = SqliteDB.fieldExists(db, "screen", "tabs") ? COLUMNS_WITH_TABS : DEFAULT_COLUMNS;
        SqlQuery.Builder builder = new SqlQuery.Builder();
        builder.setTable("screen");
        builder.setColumns(cols);
        return builder;
    }

    /**
     * Skips rows with a null path. An empty analytics value falls back to the title. A column-3
     * value of 0 disables analytics, and a failed read leaves analytics enabled. Unique params and
     * tabs that are not valid JSON are logged and left null.
     */
    private ScreenItem readScreenItem(Cursor cur) {
        String path = cur.getString(0);
        if (path == null) {
            return null;
        }
        String title = cur.getString(1);
        if (Settings.isLiveApi() && title == null) {
            com.selbero.azimov.util.Log.warn("ScreenHelper", "Path " + path + " has no title");
        }
        String analytics = cur.getString(2);
        if (TextUtils.isEmpty(analytics)) {
            analytics = title;
        }
        if (Settings.isLiveApi() && analytics == null) {
            com.selbero.azimov.util.Log.warn("ScreenHelper", "Path " + path + " has no analytics");
        }
        String uniqueParamsStr = cur.getString(4);
        JSONObject uniqueParams = null;
        if (Util.isNotEmpty(uniqueParamsStr)) {
            try {
                uniqueParams = new JSONObject(uniqueParamsStr);
            } catch (JSONException e) {
                com.selbero.azimov.util.Log.verbose("ScreenHelper", e.getMessage());
            }
        }
        boolean analyticsDisabled = false;
        try {
            analyticsDisabled = cur.getInt(3) == 0;
        } catch (SQLiteException e) {
            com.selbero.azimov.util.Log.verbose("ScreenHelper", e.toString());
        }
        String uriParams = cur.getString(5);
        // A count above 6 means the tabs column was selected.
        String tabsStr = cur.getColumnCount() > 6 ? cur.getString(6) : null;
        JSONArray tabs = null;
        if (Util.isNotEmpty(tabsStr)) {
            try {
                tabs = new JSONArray(tabsStr);
            } catch (JSONException e) {
                com.selbero.azimov.util.Log.verbose("ScreenHelper", "Invalid query tabs" + path);
            }
        }
        return new ScreenItem(path, title, analytics, uniqueParams, analyticsDisabled, uriParams, tabs);
    }

}
