/*
 * Turns the typed id references (CompoundDataItem) of a compound bot message into JSON and back.
 * serialize and deserialize are final and hand off to a short-lived Creator. Creator reads the
 * owner's items through getItems and stores parsed ones through setItems. The base versions of
 * those two keep nothing, so a subclass must supply the storage. Output always uses an "all" array
 * of {type, id} objects, while input also accepts the per-type FEED_* arrays of bare ids.
 */
package com.pritelor.library.feature.bot.data;

import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data holder for {@link BotMessage}s of type `compound`.
 *
 */
public abstract class CompoundBotMessageData implements BotMessageData {

    /**
     * Bound to one owner, it converts between that owner's items and JSON and keeps no state of
     * its own.
     */
    public static final class Creator {

        private final CompoundBotMessageData owner;

        Creator(final CompoundBotMessageData owner) {
            super();
            this.owner = owner;
        }

        /**
         * A null value leaves the owner untouched, and a malformed root throws JSONException. For
         * example, {"FEED_speaker":[5,7]} with no "all" key gives two SPEAKER items with ids 5 and
         * 7. Per-type arrays are gathered in the fixed order session, speaker, artist, exhibitor,
         * entity, location.
         */
        public final void parse(final String value) throws JSONException {
            if (value != null) {
                final JSONObject root = new JSONObject(value);
                final JSONArray allData = root.optJSONArray("all");
                if (allData != null) {
                    owner.setItems(fromJsonArray(allData));
                } else {
                    final List<CompoundDataItem> temp = new ArrayList<>();
                    addItemsOfType(CompoundDataType.SESSION, root.optJSONArray("FEED_session"), temp);
                    addItemsOfType(CompoundDataType.SPEAKER, root.optJSONArray("FEED_speaker"), temp);
                    addItemsOfType(CompoundDataType.ARTIST, root.optJSONArray("FEED_artist"), temp);
                    addItemsOfType(CompoundDataType.EXHIBITOR, root.optJSONArray("FEED_exhibitor"), temp);
                    addItemsOfType(CompoundDataType.ENTITY, root.optJSONArray("FEED_entity"), temp);
                    addItemsOfType(CompoundDataType.LOCATION, root.optJSONArray("FEED_location"), temp);
                    owner.setItems(temp);
                }
            }
        }

        /**
         * Always writes the "all" form, so parse reads its own output through its first branch.
         */
        public final String toJson() {
            final JSONObject root = new JSONObject();
            try {
                root.put("all", toJsonArray(owner.getItems()));
            } catch (JSONException e) {
                Log.verbose("BotMessageData", e.getMessage());
            }
            return root.toString();
        }

        /**
         * Skips and logs each entry that can't be read as a long but keeps the others. A null
         * array adds nothing.
         */
        private void addItemsOfType(final CompoundDataType type, final JSONArray array, final List<CompoundDataItem> results) {
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        final long id = array.getLong(i);
                        results.add(new CompoundDataItem(type, id));
                    } catch (JSONException e) {
                        Log.verbose("BotMessageData", e.getMessage());
                    }
                }
            }
        }

        /**
         * Each item becomes {"type": enum constant name, "id": long}. An item that fails to encode
         * is logged and left out of the array.
         */
        private JSONArray toJsonArray(final List<CompoundDataItem> items) {
            final JSONArray array = new JSONArray();
            for (CompoundDataItem item : items) {
                try {
                    final JSONObject obj = new JSONObject();
                    obj.put("type", item.getType().name());
                    obj.put("id", item.getId());
                    array.put(obj);
                } catch (JSONException e) {
                    Log.verbose("BotMessageData", e.getMessage());
                }
            }
            return array;
        }

        /**
         * Reverses toJsonArray. An entry that lacks type or id, or whose type is not a
         * CompoundDataType constant name (so valueOf throws IllegalArgumentException), is logged
         * and skipped.
         */
        private List<CompoundDataItem> fromJsonArray(final JSONArray array) {
            final List<CompoundDataItem> data = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        final JSONObject obj = array.getJSONObject(i);
                        final String type = obj.getString("type");
                        final long id = obj.getLong("id");
                        data.add(new CompoundDataItem(CompoundDataType.valueOf(type), id));
                    } catch (JSONException e) {
                        Log.verbose("BotMessageData", e.getMessage());
                    } catch (IllegalArgumentException e) {
                        Log.verbose("BotMessageData", e.getMessage());
                    }
                }
            }
            return data;
        }

    }

    public CompoundBotMessageData() {
        super();
    }

    /**
     * Sets the {@link CompoundDataItem}s contained in this {@link CompoundBotMessageData}.
     */
    protected void setItems(final List<CompoundDataItem> items) {
        // Empty by default; subclasses override this to keep the items
    }

    /**
     * @return a list of {@link CompoundDataItem}s contained in this {@link CompoundBotMessageData}
     */
    public List<CompoundDataItem> getItems() {
        // The base class holds no items, so it returns an immutable empty list and serialize
        // yields {"all":[]}.
        return Collections.emptyList();
    }

    /**
     * Get all the {@link CompoundDataItem}s in the list that match this {@link CompoundDataType}.
     */
    public List<CompoundDataItem> getItemsOfType(final CompoundDataType type) {
        // The base class returns an empty list for every type; subclasses that keep items override
        // this.
        return Collections.emptyList();
    }

    @Override
    public final String serialize() {
        // A fresh Creator per call reads the current items through getItems.
        return new Creator(this).toJson();
    }

    /**
     * Malformed JSON is swallowed, which leaves the owner's items as they were.
     */
    @Override
    public final void deserialize(final String value) {
        try {
            new Creator(this).parse(value);
        } catch (JSONException ex) {
            //ignore
        }
    }

}
