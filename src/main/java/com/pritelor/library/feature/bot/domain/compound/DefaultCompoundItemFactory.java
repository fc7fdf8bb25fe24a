/*
 * Converts compound bot message data, which is a list of typed item ids, into display results
 * built from the local model objects, and converts results back into data items. getResults looks
 * up the intent in the configured intent map: a non-empty mapped type keeps only items of that
 * type, otherwise every item is converted according to its own type. Each builder checks a
 * per-kind LruCache by serial first, and builds a result only when the model object has a serial,
 * so unknown ids yield null and are dropped. All three caches are emptied when the model reports a
 * completed database update, so later lookups rebuild from fresh data.
 */
package com.pritelor.library.feature.bot.domain.compound;

import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.pritelor.library.feature.bot.Config;
import com.pritelor.library.feature.bot.data.BotMessageData;
import com.pritelor.library.feature.bot.data.CompoundBotMessageData;
import com.pritelor.library.feature.bot.data.CompoundDataItem;
import com.pritelor.library.feature.bot.data.CompoundDataType;
import com.pritelor.library.feature.bot.data.GenericCompoundBotMessageData;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DefaultCompoundItemFactory implements CompoundItemFactory, Model.OnDatabaseUpdateCompleteListener {

    // Built results cached by object id; cleared whenever the database is updated.
    private final Config config;
    /**
     * Each cache holds at most 400 results, since each entry counts as one; sessions, index
     * entries and venues use separate caches, so equal ids of different kinds do not share an
     * entry.
     */
    private LruCache<Long, CompoundBotResult> sessionCache = new LruCache(400);
    private LruCache<Long, CompoundBotResult> indexCache = new LruCache(400);
    private LruCache<Long, CompoundBotResult> venueCache = new LruCache(400);

    public DefaultCompoundItemFactory(Config config) {
        this.config = config;
    }

    /**
     * Checks the SESSION type again even though the caller already passed SESSION items, and skips
     * null items and ids that produce no result.
     */
    private List<CompoundBotResult> toSessionResults(List<CompoundDataItem> items) {
        List<CompoundBotResult> results = new ArrayList<>();
        for (CompoundDataItem item : items) {
            if (item != null && item.getType() == CompoundDataType.SESSION) {
                CompoundBotResult result = createSessionResult(new Event(item.getId()));
                if (result != null) {
                    results.add(result);
                }
            }
        }
        return results;
    }

    /**
     * Performs no type check, so it relies on the caller passing only LOCATION items.
     */
    private List<CompoundBotResult> toVenueResults(List<CompoundDataItem> items) {
        List<CompoundBotResult> results = new ArrayList<>();
        for (CompoundDataItem item : items) {
            if (item != null) {
                CompoundBotResult result = createVenueResult(new Venue(item.getId()));
                if (result != null) {
                    results.add(result);
                }
            }
        }
        return results;
    }

    @Override
    public void onDatabaseUpdateComplete() {
        sessionCache.evictAll();
        indexCache.evictAll();
        venueCache.evictAll();
    }

    @Override
    public List<CompoundBotResult> getResults(String intent, BotMessageData data) {
        ArrayList<CompoundBotResult> results = new ArrayList<>();
        if (data instanceof CompoundBotMessageData) {
            CompoundBotMessageData item = (CompoundBotMessageData) data;
            String type = config.getCompoundIntentMap().get(intent);
            if (Util.isNotEmpty(type)) {
                addResultsByType(results, type, item);
            } else {
                addResults(results, item);
            }
        }
        return results;
    }

    private void addResultsByType(List<CompoundBotResult> results, String type, CompoundBotMessageData data) {
        // A mapped type other than these six leaves the results unchanged, so getResults returns
        // an empty list for it.
        switch (type) {
            case "session":
                results.addAll(toSessionResults(data.getItemsOfType(CompoundDataType.SESSION)));
                break;
            case "speaker":
                results.addAll(createTypedResults(type, data.getItemsOfType(CompoundDataType.SPEAKER)));
                break;
            case "artist":
                results.addAll(createTypedResults(type, data.getItemsOfType(CompoundDataType.ARTIST)));
                break;
            case "exhibitor":
                results.addAll(createTypedResults(type, data.getItemsOfType(CompoundDataType.EXHIBITOR)));
                break;
            case "entity":
                results.addAll(createTypedResults(type, data.getItemsOfType(CompoundDataType.ENTITY)));
                break;
            case "location":
                results.addAll(toVenueResults(data.getItemsOfType(CompoundDataType.LOCATION)));
                break;
        }
    }

    private void addResults(List<CompoundBotResult> results, CompoundBotMessageData data) {
        // Results keep the order of data.getItems(); a type outside the six cases leaves result
        // null, and the item is skipped.
        for (CompoundDataItem item : data.getItems()) {
            CompoundBotResult result = null;
            long itemId = item.getId();
            switch (item.getType()) {
                case SESSION:
                    result = createSessionResult(new Event(itemId));
                    break;
                case SPEAKER:
                    result = createIndexResult("speaker", new Index(itemId));
                    break;
                case ARTIST:
                    result = createIndexResult("artist", new Index(itemId));
                    break;
                case EXHIBITOR:
                    result = createIndexResult("exhibitor", new Index(itemId));
                    break;
                case ENTITY:
                    result = createIndexResult("entity", new Index(itemId));
                    break;
                case LOCATION:
                    result = createVenueResult(new Venue(itemId));
                    break;
            }
            if (result != null) {
                results.add(result);
            }
        }
    }

    @Override
    public CompoundBotMessageData toBotMessageData(List<CompoundBotResult> items) {
        List<CompoundDataItem> dataItems = new ArrayList<>();
        for (CompoundBotResult item : items) {
            CompoundDataType type = null;
            switch (item.getType()) {
                case "session":
                    type = CompoundDataType.SESSION;
                    break;
                case "speaker":
                    type = CompoundDataType.SPEAKER;
                    break;
                case "artist":
                    type = CompoundDataType.ARTIST;
                    break;
                case "exhibitor":
                    type = CompoundDataType.EXHIBITOR;
                    break;
                case "entity":
                    type = CompoundDataType.ENTITY;
                    break;
                case "location":
                    type = CompoundDataType.LOCATION;
                    break;
            }
            if (type != null) {
                dataItems.add(new CompoundDataItem(type, item.getId()));
            }
        }
        return new GenericCompoundBotMessageData(dataItems);
    }

    private CompoundBotResult createSessionResult(Event session) {
        // A cache hit is returned without reading the model. On a miss, an Event without a serial
        // returns null, so callers drop it.
        CompoundBotResult result = sessionCache.get(session.getSerial());
        if (result == null && session.hasSerial()) {
            // The small picture URL is preferred and the big one is the fallback; if both are
            // empty the picture Uri stays null.
            String picture = session.getPictureUrl();
            if (TextUtils.isEmpty(picture)) {
                picture = session.getPictureBigUrl();
            }
            Uri pictureUri = Util.isNotEmpty(picture) ? Uri.parse(picture) : null;
            Nav nav = new Nav(session);
            Uri linkUri = Uri.parse(nav.toUrlString(true));
            // The location is the venue name when the session has a venue serial, otherwise the
            // configured default text; an empty venue name also falls back to the default.
            Venue venue = new Venue(session.getVenueSerial());
            String location = venue.hasSerial() ? venue.name() : null;
            if (TextUtils.isEmpty(location)) {
                location = config.getDefaultSemantics();
            }
            // is_tba is read as an integer flag: only 1 marks the session as TBA, and a missing
            // value defaults to 0, which is false.
            result = new SessionCompoundBotResult(session.getSerial(), session.name(), session.getStartTime(),
                session.getStopTime(), location, pictureUri, linkUri, session.getIntegerValue("is_tba", 0) == 1);
            sessionCache.put(session.getSerial(), result);
        }
        return result;
    }

    /**
     * The same type string is attached to every result built from these items.
     */
    private List<CompoundBotResult> createTypedResults(String type, List<CompoundDataItem> items) {
        List<CompoundBotResult> results = new ArrayList<>();
        for (CompoundDataItem item : items) {
            if (item != null) {
                CompoundBotResult result = createIndexResult(type, new Index(item.getId()));
                if (result != null) {
                    results.add(result);
                }
            }
        }
        return results;
    }

    private CompoundBotResult createIndexResult(String type, Index index) {
        // This cache is keyed by serial alone, and it serves the speaker, artist, exhibitor and
        // entity results alike.
        CompoundBotResult result = indexCache.get(index.getSerial());
        if (result == null && index.hasSerial()) {
            Uri pictureUri = null;
            String picture = index.getPictureUrl();
            if (TextUtils.isEmpty(picture)) {
                picture = index.getPictureBigUrl();
            }
            if (Util.isNotEmpty(picture)) {
                pictureUri = Uri.parse(picture);
            }
            Nav nav = new Nav(index);
            Uri linkUri = Uri.parse(nav.toUrlString(true));
            // The subtitle comes from the index entry, and the picture uses the same
            // small-then-big fallback as sessions.
            result = new GenericCompoundBotResult(index.getSerial(), type, index.name(), index.getSubtitle(), pictureUri,
                linkUri);
            indexCache.put(index.getSerial(), result);
        }
        return result;
    }

    /**
     * The parameter named session holds a Venue; results are cached in venueCache by the venue's
     * serial.
     */
    private CompoundBotResult createVenueResult(Venue session) {
        CompoundBotResult result = venueCache.get(session.getSerial());
        if (result == null && session.hasSerial()) {
            Uri pictureUri = null;
            String picture = session.getPictureUrl();
            if (TextUtils.isEmpty(picture)) {
                picture = session.getPictureBigUrl();
            }
            if (Util.isNotEmpty(picture)) {
                pictureUri = Uri.parse(picture);
            }
            Nav nav = new Nav(session);
            Uri linkUri = Uri.parse(nav.toUrlString(true));
            String text = session.name();
            // A venue with an empty name is titled with the configured default text instead.
            String location = TextUtils.isEmpty(text) ? config.getDefaultSemantics() : text;
            result = new GenericCompoundBotResult(session.getSerial(), "location", location, session.getSubtitle(),
                pictureUri, linkUri);
            venueCache.put(session.getSerial(), result);
        }
        return result;
    }
}
