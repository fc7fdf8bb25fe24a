/*
 * Keeps hash tags for social messages in the UserData database. The hash_tags table holds each
 * lower-cased tag once under its own id, and hash_tag_message_links ties tag ids to message ids.
 * Saving finds or inserts a tag before linking it. Lookups in either direction join the two
 * tables, and a prefix search feeds a cursor loader.
 */
package com.selbero.azimov.store;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SocialHashTagStore {

    private SQLiteDatabase getDatabase(){
        return UserData.getInstance().getDatabase();
    }

    /**
     * Tags come back in the lower case they were saved in.
     */
    public List<String> getHashTagsForMessage(String messageId) {
        List<String> tags = new ArrayList<String>();

        final Cursor cursor = getDatabase().rawQuery("Select hash_tag from hash_tags join hash_tag_message_links on _id=hash_tag_id where message_id = ?", new String[]{messageId});
        while (cursor.moveToNext()){
            tags.add(cursor.getString(0));
        }
        cursor.close();
        return tags;
    }

    /**
     * The tag is lower-cased before matching, so Java and java find the same messages.
     */
    public List<String> getMessageIdsForHashTag(String tag) {
        List<String> messages = new ArrayList<String>();

        final Cursor cursor = getDatabase().rawQuery("Select message_id from hash_tags join hash_tag_message_links on _id=hash_tag_id where hash_tag = ?", new String[]{tag.toLowerCase()});
        while (cursor.moveToNext()){
            messages.add(cursor.getString(0));
        }
        cursor.close();
        return messages;
    }


    /**
     * Each tag reuses its existing id or gets a new row, and is then linked. CONFLICT_IGNORE
     * leaves an existing link alone when the pair clashes with a unique key, so saving a message
     * twice does not fail. A tag repeated in the list finds the row inserted for its first copy.
     */
    public void saveHashTags(List<String> tags, String messageId) {
        ContentValues values = new ContentValues();
        for(int i = 0;i < tags.size(); i++){
            values.clear();
            String tag = tags.get(i).toLowerCase();
            values.put("hash_tag",tags.get(i).toLowerCase());
            long pk = -1;
            final Cursor cursor = getDatabase().query("hash_tags",new String[] {"_id"},"hash_tag = ?",new String[] {tag},null,null,null);
            if(cursor.moveToFirst()){
                pk = cursor.getLong(0);
            }else{
                // insert returns the new row id, or -1 when the insert fails.
                pk = getDatabase().insert("hash_tags",null,values);
            }
            cursor.close();
            values.clear();
            values.put("hash_tag_id", pk);
            values.put("message_id", messageId);
            getDatabase().insertWithOnConflict("hash_tag_message_links",null,values,SQLiteDatabase.CONFLICT_IGNORE);
        }

    }


    /**
     * Prefix match: Conf becomes the pattern conf%. The tag is aliased to _id so the loader's
     * cursor has an _id column.
     */
    public SqlCursorLoader searchHashTags(String start) {
        SqlQuery query = new SqlQuery();
        query.appendSql("SELECT hash_tag as _id FROM hash_tags WHERE hash_tag LIKE ?");
        query.addArg(start.toLowerCase()+"%");
        return new SqlCursorLoader(Controller.getAppContext(),query,getDatabase());
    }
}
