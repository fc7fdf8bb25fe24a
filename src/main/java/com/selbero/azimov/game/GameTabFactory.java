/*
 * Picks the tab subclass from the JSON "type" field. An unknown type returns null, and a missing
 * type makes getString throw JSONException.
 */
package com.selbero.azimov.game;

import org.json.JSONException;
import org.json.JSONObject;

public class GameTabFactory {
    public static GameTab createTab(JSONObject json) throws JSONException {
        String type = json.getString("type");
        switch (type) {
            case "actions":
                return new GameTabActions(json);
            case "my_code":
                return new GameTabMyCode(json);
            case "my_network":
                return new GameTabMyNetwork(json);
            default:
                return null;
        }
    }
}
