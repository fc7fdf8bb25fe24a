/*
 * Keeps the tag set for one source object, tells observers about changes, saves the set locally
 * and to the profile service, and builds tag search queries. The constructor loads the object's
 * existing tags; addTag and removeTag change selection and notify observers with the whole set,
 * unselected tags included, while getTags filters it to checked tags. refresh writes the full set
 * through TagLinks, then posts the checked tag ids and marks them synced only when the request
 * reports success.
 */
package com.selbero.azimov.controllers;

import androidx.loader.content.CursorLoader;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.interfaces.TagObserver;
import com.selbero.azimov.interfaces.TagsController;
import com.selbero.azimov.model.TagLinks;
import com.selbero.azimov.model.TagSync;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic controller used by the TagsView to manage tags
 */
public class TagsControllerImpl implements TagsController {

    /**
     * Insertion-ordered; whether addTag sees a tag as new depends on Tag's equals and hashCode.
     */
    private Set<Tag> tags = new LinkedHashSet<>();
    private List<TagObserver> observers = new ArrayList<>();
    private String sourceSerial;

    /**
     * Create the controller
     *
     * @param sourceSerial the source data object (ie. event, attendee, etc) that is associate with the tags
     */
    public TagsControllerImpl(String sourceSerial) {
        this.sourceSerial = sourceSerial;
        loadTags();
    }

    /**
     * Load and check the correct selected tags
     */
    private void loadTags() {
        final TagLinks tagLinks = new TagLinks();
        this.tags.addAll(tagLinks.getTagsForAttendee(sourceSerial));
    }

    /**
     * Notify the observers
     */
    private void notifyObservers() {
        for (TagObserver observer : observers) {
            observer.onTagsChanged(tags);
        }
    }

    @Override
    public void removeObserver(TagObserver observer) {
        observers.remove(observer);
    }

    @Override
    public boolean hasTags() {
        return !getTags().isEmpty();
    }

    @Override
    public void refresh() {
        // sync into local DB
        TagLinks tagLinks = new TagLinks();
        // The full set, unchecked tags included, goes to TagLinks, while the request below carries
        // only checked tag ids.
        tagLinks.syncTags(tags);

        // Comma separate list for marking the tags as synced
        StringBuilder tagsList = new StringBuilder();
        JSONArray tagIdArray = new JSONArray();
        // Builds the same checked ids twice: a JSON array for the request body and a comma list
        // for marking, so ids a and b give both array entries and "a,b".
        for(Tag tag : getTags()){
            if(tagsList.length() >0){
                tagsList.append(",");
            }
            tagIdArray.put(tag.getTagId());
            tagsList.append(tag.getTagId());
        }

        final String tagsSyncedList = tagsList.toString();
        JSONObject data = new JSONObject();
        try {
            // A JSONException while building the body skips the request entirely, so nothing is
            // marked synced.
            data.put("tags",tagIdArray);

            AttendeeApi.getInstance().sendProfileRequest(true, success -> {
                // after a successful request mark the tags as synced
                if ( success != null && success ){
                    TagSync tagSync = new TagSync();
                    tagSync.markTagsSynced(tagsSyncedList);
                }
            }, null, data);
        } catch (
                JSONException e ) {
            Log.verbose("TagsControllerImpl", e.getMessage());
        }
    }

    @Override
    public void removeTag(Tag tag) {
        // reset the state of remembered selected tag if it has changed
        for (Tag t : tags) {
            // Tags match by id rather than set equality, and removeTag only clears their
            // selection, leaving them in the set.
            if (t.getTagId().equals(tag.getTagId())) {
                t.setSelected(false);
            }
        }
        notifyObservers();
    }

    @Override
    public void addTag(Tag tag) {
        // A new tag is added exactly as passed; only when an equal tag already exists are the
        // entries with its id marked selected.
        if (!tags.add(tag)) {
            for (Tag t : tags) {
                if (t.getTagId().equals(tag.getTagId())) {
                    t.setSelected(true);
                }
            }

        }

        notifyObservers();
    }

    @Override
    public void addObserver(TagObserver observer) {
        observers.add(observer);
    }

    @Override
    public Collection<Tag> getTags() {
        // A fresh list each call, so changes a caller makes to it do not touch the controller's
        // set.
        Collection<Tag> tagged = new ArrayList<>();
        for (Tag tag : this.tags) {
            if (tag.isChecked()) {
                tagged.add(tag);
            }
        }

        // return the checked tags
        return tagged;
    }

    @Override
    public CursorLoader createCursorLoader(String query) {

        // build the query
        SqlQuery sqlQuery = new SqlQuery();
        // SQLite's LIKE(pattern, tag) gives 1 or 0, so bonus sums the weights of matching
        // patterns; for query "ann" and tag "ann lee", "ann %" scores 140, "ann%" 75 and "%ann%"
        // 25, totalling 240.
        sqlQuery.appendSql("SELECT serial as _id, LIKE(?, tag) * 300 + LIKE(?, tag) * 140 + LIKE(?, tag) * 120 + LIKE(?, tag) * 80 + LIKE(?, tag) * 75 + LIKE(?, tag) * 50 + LIKE(?, tag) * 25 + 0 AS bonus FROM attendees.tag WHERE ((tag LIKE ?)) ORDER BY bonus DESC, tag ASC, serial ASC LIMIT ?");
        // Arguments bind in placeholder order: exact, word at start, word in middle, word at end,
        // prefix, suffix, anywhere, then the WHERE filter and the row limit.
        sqlQuery.addArg(query);
        sqlQuery.addArg(query + " %");
        sqlQuery.addArg("% " + query + " %");
        sqlQuery.addArg("% " + query);
        sqlQuery.addArg(query + "%");
        sqlQuery.addArg("%" + query);
        sqlQuery.addArg("%" + query + "%");
        sqlQuery.addArg("%" + query + "%");
        sqlQuery.addArg(CONFIG.addTagsSearchLimit());
        return new SqlCursorLoader(Controller.getAppContext(), sqlQuery);
    }


}
