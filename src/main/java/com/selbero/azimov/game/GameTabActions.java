/*
 * Builds an actions tab from JSON and carries it across Android parcels. The constructor fills two
 * views of the parsed actions: a list with only the visible top-level actions, and a key map with
 * every top-level action and its direct children, visible or not. writeToParcel stores the base
 * fields, then the list, then the map's values. The parcel constructor reads them back in that
 * same order and rebuilds the map by key.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameTabActions extends GameTab implements Parcelable {

    /**
     * Every constructor sets this, so it is never null after construction; on a duplicate key, the
     * action put last wins.
     */
    private Map<String, GameAction> actionsByKey;

    /**
     * Starts as an empty list so the parcel constructor can read straight into it. The JSON
     * constructor replaces it only when an "actions" array exists.
     */
    private ArrayList<GameAction> actions = new ArrayList<>();

    @Override
    public Fragment createFragment() {
        return GameActions_F.newInstance(this);
    }

    public Map<String, GameAction> getActionsByKey() {
        return actionsByKey;
    }

    public ArrayList<GameAction> getActions() {
        return actions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public GameTabActions(JSONObject json) {
        super(json);
        JSONArray actions = json.optJSONArray("actions");
        // optString gives an empty string when the key is missing, and each action receives this
        // value.
        String lockedIcon = json.optString("locked_picture_url");
        if (actions != null) {
            this.actions = new ArrayList<>(actions.length());
            this.actionsByKey = new HashMap<>(actions.length());
            for (int i = 0; i < actions.length(); i++) {
                JSONObject item = actions.optJSONObject(i);
                // Entries that are not JSON objects are skipped rather than failing the whole tab.
                if (item == null) {
                    continue;
                }
                GameAction gameAction = new GameAction(item, lockedIcon);
                if (gameAction.getVisible()) {
                    this.actions.add(gameAction);
                }
                // Hidden actions are indexed as well, so a lookup by key still finds them.
                this.actionsByKey.put(gameAction.getKey(), gameAction);

                // Only one level of children is indexed; grandchildren are not added to the map.
                List<GameAction> children = gameAction.getChildren();
                if (children != null) {
                    for (GameAction child : children) {
                        this.actionsByKey.put(child.getKey(), child);
                    }
                }
            }
        } else {
            this.actionsByKey = new HashMap<>();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(actions);
        // HashMap value order is unspecified, but the read side rebuilds the map by key, so order
        // does not matter here.
        dest.writeTypedList(new ArrayList<>(actionsByKey.values()));
    }

    private GameTabActions(Parcel source) {
        super(source);
        // Reads must follow the write order: base fields, visible list, then indexed actions.
        source.readTypedList(actions, GameAction.CREATOR);
        ArrayList<GameAction> indexed = new ArrayList<>();
        source.readTypedList(indexed, GameAction.CREATOR);
        this.actionsByKey = new HashMap<>(indexed.size());
        for (GameAction gameAction : indexed) {
            this.actionsByKey.put(gameAction.getKey(), gameAction);
        }
    }

    public static final Creator<GameTabActions> CREATOR = new Creator<GameTabActions>() {
        public GameTabActions createFromParcel(Parcel source) {
            return new GameTabActions(source);
        }

        public GameTabActions[] newArray(int size) {
            return new GameTabActions[size];
        }
    };

}
