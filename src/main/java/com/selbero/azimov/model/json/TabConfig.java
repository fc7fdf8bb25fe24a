/*
 * Parses a JSON array of tab objects into FavTab entries, then answers count, name and index
 * lookups over them, either across all tabs or filtered by a types array. Entries that fail to
 * parse are logged and skipped, so a tab's index can differ from its position in the JSON. All the
 * filtered methods share one test, ArrayUtil.containsAll(types, tab.getTypes()), so filtered index
 * n always means the n-th matching tab in input order.
 */
package com.selbero.azimov.model.json;

import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabConfig
{
    /**
     * Filled once by the constructor and read by the lookups here and by subclasses.
     */
    protected List<FavTab> tabs = new ArrayList<>();

    public TabConfig(final JSONArray json)
    {
        for (int i = 0; i < json.length(); i++)
        {
            try
            {
                final JSONObject obj = json.getJSONObject(i);
                // getString throws when tab_name is absent, which drops the whole entry through
                // the outer catch.
                final String tabName = obj.getString("tab_name");
                final String sqlTable = obj.optString("sql_table");
                // Without a "type" key the tab keeps an empty types array rather than null.
                String[] types = new String[0];
                if (obj.has("type"))
                {
                    // Spaces are removed before splitting, so "session, activity" becomes
                    // {"session", "activity"}.
                    types = obj.getString("type").replaceAll(" ", "").split(",");
                }
                // The opt* calls fall back to "" for style and sql_table, 0 for max_degree and
                // false for force_login when a key is absent.
                final String style = obj.optString("style");
                final int maxDegree = obj.optInt("max_degree");
                final boolean forceLogin = obj.optBoolean("force_login");
                String emptyViewTitle;
                // Unlike the opt* fields, a missing empty-view title is stored as null rather than
                // "".
                try
                {
                    emptyViewTitle = obj.getString("empty_view_title");
                }
                catch (JSONException err)
                {
                    emptyViewTitle = null;
                }
                String emptyViewSubtitle;
                try
                {
                    emptyViewSubtitle = obj.getString("empty_view_subtitle");
                }
                catch (JSONException err)
                {
                    emptyViewSubtitle = null;
                }
                tabs.add(new FavTab(types, sqlTable, tabName, style, maxDegree, forceLogin, emptyViewTitle,
                        emptyViewSubtitle));
            }
            catch (final JSONException e)
            {
                Log.verbose("com.selbero.azimov.model.json.TabConfig", "TabConfig", e);
            }
        }
    }

    /**
     * @return size of {@link #tabs}
     */
    public int getTabCount()
    {
        return tabs.size();
    }

    /**
     * @return array of tab names
     */
    public String[] getTabNames()
    {
        String[] ret = new String[tabs.size()];
        for (int i = 0; i < tabs.size(); i++)
        {
            ret[i] = tabs.get(i).getTabName();
        }
        return ret;
    }

    /**
     * Count how many tabs have matching types - used for indexing tabs in pager
     *
     * @param types
     *
     * @return everything if null, otherwise the true count of tabs
     */
    public int countMatching(final String[] types)
    {
        if (types != null)
        {
            int count = 0;
            for (FavTab tab : tabs)
            {
                if (ArrayUtil.containsAll(types, tab.getTypes()))
                {
                    count++;
                }
            }
            return count;
        }
        return tabs.size();
    }

    /**
     * @param types
     *
     * @return names of the tabs with matching types
     */
    public String[] getTabNamesMatching(final String[] types)
    {
        // The result is sized by countMatching, so the loop below must use the same test or the
        // array would be too short or have null slots.
        String[] ret = new String[countMatching(types)];

        int i = 0;

        for (FavTab tab : tabs)
        {
            if (ArrayUtil.containsAll(types, tab.getTypes()))
            {
                ret[i] = tab.getTabName();
                i++;
            }
        }

        return ret;
    }

    /**
     * Get the tab at index
     *
     * @param index
     *
     * @return
     */
    public FavTab getTab(final int index)
    {
        return tabs.get(index);
    }

    /**
     * Get the tab at index among the tabs with matching types; falls back to the plain index
     *
     * @param index
     *
     * @return
     */
    public FavTab getMatchingTab(final int index, final String[] types)
    {
        // Walks only the matching tabs and returns the one whose count equals index; with tabs A
        // (match), B (no), C (match), index 1 gives C.
        if (types != null)
        {
            int current = 0;
            for (FavTab tab : tabs)
            {
                if (ArrayUtil.containsAll(types, tab.getTypes()))
                {
                    if (current == index)
                    {
                        return tab;
                    }
                    current++;
                }
            }
        }
        // Reached when types is null or fewer than index + 1 tabs match; the index is then applied
        // to the full list.
        return tabs.get(index);
    }

    /**
     * Get the tab name at index
     *
     * @param index
     *
     * @return
     */
    public String getTabName(final int index)
    {
        // Builds the full name array on every call just to read one entry.
        return getTabNames()[index];
    }

    /**
     * @param name
     *
     * @return index of the tab with this name, ignoring case; -1 if none
     */
    public int indexOfTab(final String name)
    {
        // Returns the first case-insensitive name match, so a duplicate name later in the list is
        // never found.
        for (int i=0;i<tabs.size();i++)
        {
            if (tabs.get(i).getTabName().equalsIgnoreCase(name))
            {
                return i;
            }
        }
        return -1;
    }

    public String getMatchingTabName(final int index, final String[] types)
    {
        int ret = 0;

        if (types != null)
        {
            int count = 0;

            for (FavTab tab : tabs)
            {
                if (ArrayUtil.containsAll(types, tab.getTypes()))
                {
                    // When enough tabs match, the loop stops with count equal to index; for A
                    // (match), B (no), C (match) and index 1, it picks name C from the matching
                    // names.
                    if (count == index)
                    {
                        break;
                    }
                    count++;
                }
            }

            ret = count;

            return getTabNamesMatching(types)[ret];
        }

        return getTabNames()[index];
    }

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing TabConfig; its
     * fields are set only in the constructor.
     */
    public class FavTab
    {
        private String[] types;
        private String sqlTable;
        private String tabName;
        private String style;
        private int maxDegree;
        private boolean forceLogin;
        private String emptyViewTitle;
        private String emptyViewSubtitle;

        public FavTab(final String[] types, final String sqlTable, final String tabName, final String style,
                final int maxDegree, final boolean forceLogin, final String emptyViewTitle,
                final String emptyViewSubtitle)
        {
            this.types = types;
            this.sqlTable = sqlTable;
            this.tabName = tabName;
            this.style = style;
            this.maxDegree = maxDegree;
            this.forceLogin = forceLogin;
            this.emptyViewTitle = emptyViewTitle;
            this.emptyViewSubtitle = emptyViewSubtitle;
        }

        public String getEmptyViewSubtitle()
        {
            return emptyViewSubtitle;
        }

        public String getEmptyViewTitle()
        {
            return emptyViewTitle;
        }

        public int getMaxDegree()
        {
            return maxDegree;
        }

        public String getStyle()
        {
            return style;
        }

        public String getTabName()
        {
            return tabName;
        }

        public String getSqlTable()
        {
            return sqlTable;
        }

        /**
         * Returns the stored array itself, so any caller changing it changes the tab.
         */
        public String[] getTypes()
        {
            return types;
        }

        public boolean isForceLogin()
        {
            return forceLogin;
        }
    }
}
