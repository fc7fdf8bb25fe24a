/*
 * Finds the tags linked to an attendee and the attendees linked to a tag, using the
 * attendee_tag_links table in the main database. For the current user, it also adds the locally
 * stored tags from TagSync. syncTags sends tag changes to TagSync, which records them as unsynced.
 */
package com.selbero.azimov.model;

import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.pojo.TagImpl;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

public class TagLinks {
    
    private static String attendeeColumn = "attendee";
    
    private static String tagColumn = "tag";

    private static String linksTable = "attendee_tag_links";
    
    /**
     * Merges the current user's locally stored tags with every linked tag from the table. Each
     * linked tag is marked selected. If the main database is unavailable, only the local tags are
     * returned.
     */
    public Collection<Tag> getTagsForAttendee(String attendeeId) {
        String selection;
        String selectionArgs[];

        selection = attendeeColumn + " = ? ";
        selectionArgs = new String[] {attendeeId};
        
        Set<Tag> ret = new HashSet<>();

        addSyncedTags(attendeeId, ret);

        SQLiteDatabase db = getDatabase();
        if(db != null) {
            Cursor c = db.query(linksTable,
                    new String[] { tagColumn }, selection, selectionArgs, null, null, null);
            
            while (c.moveToNext()) {
                Tag tag = new TagImpl(c.getString(0));
                tag.setSelected(true);
                ret.add(tag);
            }

            DatabaseUtil.closeQuietly(c);
        }

        return ret;
    }

    protected void addSyncedTags(String attendeeId, Set<Tag> ret) {
        // The current attendee id is turned into a string, so this matches only when attendeeId is
        // its exact decimal text.
        if(attendeeId.equals(""+ AttendeeApi.getInstance().getAttendeeId())) {
            ret.addAll(new TagSync().getAllTags());
        }
    }

    /**
     * Returns a loader over the attendee column for the given tag id, passed as a string argument.
     * The query runs when the loader loads, not here.
     */
    public CursorLoader getAttendeesForTag(Tag tag) {
        SqlQuery query = new SqlQuery();
        query.appendSql("SELECT " + attendeeColumn + " FROM " + linksTable + " WHERE " + tagColumn + " = ?");
        query.addArg(tag.getTagId()+"");
        return new SqlCursorLoader(Controller.getAppContext(), query);
    }
    
    /**
     * Returns null when there is no main database, and callers must check for it.
     */
    private SQLiteDatabase getDatabase() {        
        SqliteDB aDb = Database.getDatabase();
        if(aDb != null) {
            return aDb.getDatabase();
        } else {
            return null;
        }
    }

    /**
     * Saves each tag in order; an empty collection writes nothing.
     */
    public void syncTags(Collection<Tag> tags) {
        TagSync tagSync = new TagSync();
        for(Tag t : tags) {
            tagSync.saveTag(t);
        }
    }
}
