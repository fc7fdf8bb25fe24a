/*
 * Holds an image URL and its pixel height and width, read from and written back to JSON under the
 * keys url, height and width.
 */
package com.selbero.azimov.pojo;

import com.selbero.azimov.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Picture {

    private static final String TAG = Picture.class.getName();
    String url;
    int height;
    int width;

    public Picture(JSONObject jsonObject) {
        // Keys are read in order, and a JSONException is only logged. If height is missing, url is
        // kept while height and width stay 0.
        try {
            url = jsonObject.getString("url");
            height = jsonObject.getInt("height");
            width = jsonObject.getInt("width");
        } catch (JSONException e) {
            Log.verbose(TAG, "error creating picture", e);
        }
    }

    public String getUrl() {
        return url;
    }

    /**
     * Creates a new object on each call with the three current field values.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("url", url);
            jsonObject.put("height", height);
            jsonObject.put("width", width);
        } catch (JSONException e) {
            Log.verbose(TAG, "error creating picture json", e);
        }
        return jsonObject;
    }
}
