package com.selbero.azimov.model.json;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for the JSON value for {@link CONFIG#favTabs()}
 *
 */
public class FavConfig extends TabConfig
{
    /**
     * the instance of {@link FavConfig} class<br>
     * It will be set by {@link #getInstance()}
     */
    private static FavConfig instance;

    private FavConfig(final JSONArray array)
    {
        // Throws if array is null.
        super(array);

        new JSONArray();
    }

    /**
     * Add style as fav so that we keep backwards compatibility
     *
     * @param array
     */
    private static void addDefaultStyle(final JSONArray array)
    {
        // Changes the given array in place. Non-object entries are logged and skipped.
        for (int i = 0; i < array.length(); i++)
        {
            try
            {
                final JSONObject json = array.getJSONObject(i);
                if (!json.has("style"))
                {
                    // Tabs without a style become "fav" so isFavorite still treats them as
                    // favourites.
                    json.put("style", "fav");
                }
            }
            catch (final JSONException e)
            {
                Log.info("com.selbero.azimov.model.json.FavConfig", "addBackSupport", e);
            }
        }
    }

    /**
     * reset cached value
     */
    public static void reset()
    {
        // The next getInstance call reads CONFIG.favTabs() again.
        instance = null;
    }

    public static FavConfig getInstance()
    {
        if (instance == null)
        {
            JSONArray arr = CONFIG.favTabs();

            if (arr != null)
            {
                addDefaultStyle(arr);
            }

            if (arr == null)
            {
                try
                {
                    // With no configured tabs, a single placeholder tab of style fav is used so
                    // the instance is still built.
                    arr = new JSONArray("[{\"tab_name\":\"Json is wrong\",\"type\":\"\",\"sql_table\":\"\",\"style\": \"fav\"}]");
                }
                catch (final JSONException e)
                {
                    Log.info("com.selbero.azimov.model.json.FavConfig", "getInstance", e);
                }
            }

            instance = new FavConfig(arr);
        }
        return instance;
    }

    /**
     * @param contentType
     *         content type e.g. session, activity
     *
     * @return true if a tab with style fav or meeting lists this content type
     */
    public boolean isFavorite(final String contentType)
    {
        for (final FavTab ct : tabs)
        {
            String[] types = ct.getTypes();

            for (final String t : types)
            {
                // Type matching ignores case; only tabs styled "fav" or "meeting" count.
                if (t.equalsIgnoreCase(contentType)
                        && ("fav".equals(ct.getStyle()) || "meeting".equals(ct.getStyle())))
                {
                    return true;
                }
            }
        }

        return false;
    }
}
