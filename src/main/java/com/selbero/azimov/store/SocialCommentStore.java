/*
 * Stores and reads the comments attached to social messages in the social_comment table of the
 * shared UserData database. Saving turns each Comment into a row, with booleans as 1 or 0 and the
 * sent date as a UTC string. Reading rebuilds Comments from the same columns array, so the array's
 * order fixes the cursor indexes used by readComment. Unsynced rows are listed so they can be
 * sent, and each is then flagged with markSynced.
 */
package com.selbero.azimov.store;

import android.content.ContentValues;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Comment;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SocialCommentStore {

    /**
     * Index order matters: readComment reads uuid at 0, the parent at 1, the message at 2 and so
     * on through visible at 8.
     */
    private static final String[] columns = new String[]{
            "uuid",
            "parent_uuid",
            "message",
            "status",
            "attendee_id",
            "anonymous",
            "date",
            "synced",
            "visible",
    };

    /**
     * Opened by UserData, not by this class, so each call uses that instance's current database.
     */
    private SQLiteDatabase getDatabase(){
        return UserData.getInstance().getDatabase();
    }


    /**
     * Null entries between 0 and getCommentCount are skipped; every other comment is written or
     * replaced on its own.
     */
    public void saveComments(SocialMessage message) {
        for(int i = 0;i < message.getCommentCount();i++){
            Comment comment = message.getComment(i);
            if(comment != null) {
                insertComment(comment, message.getUuid());
            }
        }
    }


    /**
     * Booleans become 1 or 0 and the date is written with DateUtil.formatUtcDateTime, matching the
     * == 1 checks and parseUtcDateTime in readComment.
     */
    private ContentValues toContentValues(Comment c, String messageUuid){
        ContentValues values = new ContentValues();

        values.put("uuid",c.getId());
        values.put("parent_uuid",messageUuid);
        values.put("message",c.getText());
        values.put("status",c.getStatus());
        values.put("attendee_id",c.getAttendeeId());
        values.put("anonymous",c.isAnonymous() ? 1 : 0);
        values.put("date", DateUtil.formatUtcDateTime(c.getSentDate()));
        values.put("synced", c.isSynced() ? 1 : 0);
        values.put("parent_uuid", c.getParentUuid());
        values.put("visible", c.isVisible() ? 1 : 0);
        return values;
    }


    /**
     * CONFLICT_REPLACE means a comment that clashes with an existing row's unique key overwrites
     * that row instead of failing.
     */
    public void insertComment(Comment c,String messageUuid) {

        ContentValues values = toContentValues(c,messageUuid);
        getDatabase().insertWithOnConflict("social_comment", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }




    /**
     * Returns only rows with visible set to 1 for the given parent, sorted by the stored date
     * text.
     */
    public List<Comment> getVisibleComments(String messageId) {

        List<Comment> comments = new ArrayList<Comment>();
        Cursor cursor  = getDatabase().query(
                "social_comment",
                columns,
                "parent_uuid = ? AND visible = ?",
                new String[] {messageId,"1"},
                null,
                null,
                "date"
        );

       while(cursor.moveToNext() ) {
           final Comment c = readComment(comments, cursor);
           comments.add(c);
       }
        cursor.close();
        return comments;

    }


    /**
     * Returns every comment with synced 0 across all messages, in no fixed order.
     */
    public List<Comment> getUnsyncedComments() {
        List<Comment> comments = new ArrayList<Comment>();

        Cursor cursor  = getDatabase().query(
                "social_comment",
                columns,
                "synced = ?",
                new String[] {"0"},
                null,
                null,
                null
        );

        while(cursor.moveToNext() ){
            final Comment c = readComment(comments,cursor);

            comments.add(c);
        }
        cursor.close();
        return comments;
    }

    /**
     * Matches by uuid; an unknown uuid updates nothing.
     */
    public void markSynced(String uuid) {
        ContentValues values = new ContentValues();

        values.put("synced",1);
        getDatabase().update("social_comment",values,"uuid = ?",new String[] {uuid});
    }

    /**
     * Indexes follow the columns array; attendee_id is wrapped in a new Attendee that holds only
     * that id.
     */
    private Comment readComment(List<Comment> comments, Cursor cursor) {
        String uuid = cursor.getString(0);
        String body = cursor.getString(2);
        String status = cursor.getString(3);
        long attendeeId = cursor.getLong(4);
        boolean anonymous = cursor.getInt(5) == 1;
        Date date = DateUtil.parseUtcDateTime(cursor.getString(6));
        boolean synced = cursor.getInt(7) == 1;
        String parentId = cursor.getString(1);
        boolean visible = cursor.getInt(8) == 1;
        return new Comment(uuid,body,status,new Attendee(attendeeId),anonymous,date,synced,parentId,visible);
    }
}
