/*
 * Saves and reads social messages in the UserData database and drives the comment, hash-tag and
 * like stores that hold each message's parts. Saving writes the message row, its comments, tags
 * and likes, and a per-message sync flag in messages_sync, and can then post SocialMessagesUpdated
 * on the main thread. Reading joins social_messages with the deleted table so that tombstoned
 * messages are hidden, and readMessage loads comments, tags and likes for each row. A static
 * counter guarded by lock goes up on notified saves and on deletions. The optional hash tag set on
 * an instance narrows getMessages.
 */
package com.selbero.azimov.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Comment;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.SocialLikesStore;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.otto.SocialMessagesUpdated;
import com.selbero.azimov.pojo.Picture;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.PSNUtil;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialMessageStore {

    private static final String LOG_TAG = SocialMessageStore.class.getName();
    private final SocialCommentStore commentStore;
    private final SocialHashTagStore hashTagStore;
    /**
     * Static, so all instances share one count; it is read and changed only inside lock.
     */
    private static int updateCounter;

    private static final Object lock = new Object();


    /**
     * When set and non-empty, getMessages lists only messages linked to this tag.
     */
    private String hashTag = null;

    public SocialMessageStore(){
        commentStore = new SocialCommentStore();
        hashTagStore = new SocialHashTagStore();
    }


    /**
     * The message row is replaced whole, then its comments, tags and likes are saved; a message
     * marked not liked also has its like removed after the likes are saved.
     */
    private void storeMessage(SocialMessage message) {
        final ContentValues values = toContentValues(message);
        getDatabase().insertWithOnConflict("social_messages",null, values, SQLiteDatabase.CONFLICT_REPLACE);
        commentStore.saveComments(message);
        hashTagStore.saveHashTags(message.getTags(),message.getUuid());
        SocialLikesStore.getInstance().saveLikes(message.getLikes(),message.getUuid());
        if(message.isNotLiked()){
            SocialLikesStore.getInstance().deleteLike(message.getUuid());
        }
    }


    private String getColumnsCsv() {
        return TextUtils.join(",",getColumns());
    }
    /**
     * This order fixes readMessage's indexes, for example large_image_url at 9 and image_path at
     * 11; adding a column means updating both.
     */
    private String[] getColumns() {
        return new String[] {
                "uuid",
                "parent_uuid",
                "author_id",
                "date",
                "like_count",
                "comment_count",
                "small_image_url",
                "message",
                "anonymous",
                "large_image_url",
                "visible",
                "image_path"
        };
    }

    private SQLiteDatabase getDatabase(){
        return UserData.getInstance().getDatabase();
    }


    public static SocialMessageStore newInstance() {
        return new SocialMessageStore();
    }


    /**
     * Wraps one message in a list so it goes through the same batch path.
     */
    public void saveMessage(SocialMessage message,boolean notify,boolean synced) {
        List<SocialMessage> messages = new ArrayList<>();
        messages.add(message);
        saveMessages(messages,notify,synced);
    }


    /**
     * Returns tombstones whose deletion has not yet been flagged by markDeletedSynced.
     */
    public List<String> getUnsyncedDeletedSerials() {
        final Cursor cursor = getDatabase().query("deleted", new String[]{"deleted_serial"}, "synced = ?", new String[]{"0"}, null, null, null);
        List<String> serials = new ArrayList<>();
        while(cursor.moveToNext()) {
            serials.add(cursor.getString(0));
        }
        cursor.close();
        return serials;
    }


    /**
     * Callers can compare two readings to detect that messages changed in between.
     */
    public int getUpdateCount() {
        synchronized (lock){
            return updateCounter;
        }
    }


    public void incrementUpdateCount() {
        synchronized (lock){
            updateCounter ++;
        }
    }

    /**
     * Each message is stored and has its sync flag set one at a time. With notify set and a
     * non-empty list, the counter goes up once for the whole batch and one SocialMessagesUpdated
     * event is posted on the main thread.
     */
    public void saveMessages(List<SocialMessage> messages,boolean notify,boolean synced) {
        for(int i = 0;i < messages.size();i++){
            final SocialMessage message = messages.get(i);
            storeMessage(message);
            setMessageSynced(message.getUuid(),synced);
        }
        if(notify && messages.size() > 0){
            synchronized (lock){
                updateCounter ++;
            }
            Util.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    BusProvider.post(new SocialMessagesUpdated());
                }
            });
        }
    }

    public void setHashTag(String tag) {
        this.hashTag = tag;
    }




    public void markDeletedSynced(String deleteSerial) {
        ContentValues values = new ContentValues();
        values.put("synced",1);
        getDatabase().update("deleted",values,"deleted_serial = ?",new String[] {deleteSerial});
    }


    /**
     * Returns null when the uuid is unknown, hidden, or has a row in deleted.
     */
    public SocialMessage getVisibleMessage(String uuid) {
        SocialMessage socialMessage = null;

        net.sqlcipher.Cursor cursor = getDatabase().rawQuery("SELECT " + getColumnsCsv() + " FROM social_messages LEFT JOIN deleted ON deleted_serial = uuid WHERE visible = ? AND uuid = ?  AND deleted_serial IS NULL", new String[]{"1",uuid});
        if(cursor.moveToFirst()){
            socialMessage = readMessage(cursor);
        }
        cursor.close();
        return socialMessage;
    }


    /**
     * Returns only messages whose messages_sync row says 0; a message with no sync row is never
     * returned.
     */
    public List<SocialMessage> getUnsyncedMessages() {

        List<SocialMessage> messages = new ArrayList<>();
        net.sqlcipher.Cursor cursor  = getDatabase().rawQuery("SELECT " + getColumnsCsv() + " FROM social_messages JOIN messages_sync ON message_uuid = uuid WHERE synced = ? ", new String[]{"0"}) ;
        while(cursor.moveToNext() ){
            messages.add(readMessage(cursor));
        }
        cursor.close();
        return messages;
    }


    /**
     * Keeps one row per message uuid, replaced on each save, with the flag stored as the text 1 or
     * 0.
     */
    private void setMessageSynced(String messageUuid, boolean synced) {
        ContentValues values = new ContentValues();
        values.put("message_uuid",messageUuid);
        values.put("synced",synced ? "1" :"0");
        getDatabase().insertWithOnConflict("messages_sync",null,values,SQLiteDatabase.CONFLICT_REPLACE);
    }


    /**
     * Pictures are stored as JSON text. A missing picture leaves its column out, so a replaced row
     * takes that column's default.
     */
    private ContentValues toContentValues(SocialMessage m) {
        ContentValues values = new ContentValues();
        values.put("uuid",m.getUuid());
        values.put("parent_uuid", m.getParentId());
        values.put("author_id",m.getAuthorId());
        values.put("date",DateUtil.formatUtcDateTime(m.getSentDate()));
        values.put("comment_count",m.getCommentCount());
        values.put("like_count",m.getLikeCount());

        Picture picture = m.getPicture();
        if(picture != null) {
            values.put("small_image_url", picture.toJson().toString());
        }

        picture = m.getBigPicture();
        if(picture != null) {
            values.put("large_image_url", picture.toJson().toString());
        }

        values.put("message",m.getText());
        values.put("anonymous",m.isAnonymous());
        values.put("visible",m.isVisible());
        values.put("image_path",m.getImagePath());
        return values;
    }


    /**
     * A non-numeric author_id is logged and leaves the author as -1, and empty or malformed
     * picture JSON leaves that picture null. Each call also runs separate queries for the
     * message's visible comments, its tags and its likes.
     */
    private SocialMessage readMessage(net.sqlcipher.Cursor cursor) {
        String uuid = cursor.getString(0);
        String parentId = cursor.getString(1);
        long authorId = -1;
        try {
            authorId = Long.valueOf(cursor.getString(2));
        }catch(NumberFormatException ex) {
            Log.error(LOG_TAG, ex.getMessage(), ex);
        }
        Attendee author = new Attendee(authorId);
        Date date = DateUtil.parseUtcDateTime(cursor.getString(3));
        int likeCount = cursor.getInt(4);
        String message = cursor.getString(7);
        Picture bigPicture = null;
        Picture picture = null;
        String pictureJsonStr = cursor.getString(6);
        if(!TextUtils.isEmpty(pictureJsonStr)){
            try {
                picture = new Picture(new JSONObject(pictureJsonStr));
            } catch (JSONException e) {
                Log.error(LOG_TAG, "Error creating picture json from db",e);
            }
        }
        pictureJsonStr = cursor.getString(9);
        if(!TextUtils.isEmpty(pictureJsonStr)){
            try {
                bigPicture = new Picture(new JSONObject(pictureJsonStr));
            } catch (JSONException e) {
                Log.error(LOG_TAG, "Error creating large picture json from db",e);
            }
        }
        int commentCount = cursor.getInt(5);

        boolean anonymous = cursor.getInt(8) == 1;
        List<Comment> comments = commentStore.getVisibleComments(uuid);
        List<String> tags = hashTagStore.getHashTagsForMessage(uuid);
        List<SocialMessage.Like> likes = SocialLikesStore.getInstance().loadLikes(uuid);
        boolean visible = cursor.getInt(10) == 1;
        String imagePath = cursor.getString(11);
        return new SocialMessage(uuid,parentId,author,date,likeCount,commentCount,picture,bigPicture, message,likes,comments,anonymous,tags,visible,imagePath);
    }


    /**
     * Lists visible, undeleted top-level messages, newest first by date text; a parent of NULL or
     * the text null counts as top-level.
     */
    public List<SocialMessage> getMessages() {

        List<SocialMessage> messages = new ArrayList<>();
        String visibleClause = "visible = ? ";
        if(!TextUtils.isEmpty(hashTag)){
            List<String> ids = hashTagStore.getMessageIdsForHashTag(hashTag);
            StringBuilder builder = new StringBuilder();

            for(String id : ids){
                if(builder.length() > 0){
                    builder.append(",");
                }
                builder.append("'");
                // Single quotes in ids are doubled before quoting, so an id o'k becomes 'o''k' in
                // the IN list.
                builder.append(id.replace("'", "''"));
                builder.append("'");
            }
            visibleClause= "visible = ?  AND uuid in("+builder.toString()+")";
        }
        String querySql = "SELECT " + getColumnsCsv() + " FROM social_messages LEFT JOIN deleted ON deleted_serial = uuid WHERE " + visibleClause + " AND deleted_serial IS NULL AND ( parent_uuid IS NULL OR parent_uuid = \"null\" ) ORDER BY date DESC";
        net.sqlcipher.Cursor cursor  = getDatabase().rawQuery(querySql,new String[]{"1"});
        // When anonymous messages are not to be shown, messages with a hidden author are left out
        // of the list.
        Boolean showAnonymous = CONFIG.psnShowAnonymousMessages();
        String prevMessageId = null;

        while(cursor.moveToNext() ) {
            SocialMessage message = readMessage(cursor);

            if (showAnonymous || !message.isAuthorHidden()){
                messages.add(message);
                prevMessageId = message.getUuid();
            } else {
                // a skipped message: remember the previously listed one for this hash tag
                if(prevMessageId != null) {
                    // Example: A is listed, then hidden B is the stored last-seen message, so A's
                    // id replaces it under that tag's key; with no earlier listed message nothing
                    // changes.
                    if(PSNUtil.isLastSeenMessage(hashTag, message.getUuid())) {
                        Prefs.getDefault().putString(PSNUtil.lastMessageIdKey(hashTag), prevMessageId);
                    }
                }
            }
        }
        cursor.close();
        return messages;
    }

    /**
     * Adds a row to deleted instead of removing the message, so reads hide it and
     * getUnsyncedDeletedSerials can report it; the counter goes up but no event is posted.
     */
    public void deleteMessage(String uuid) {
        ContentValues values = new ContentValues();
        values.put("deleted_serial",uuid);
        getDatabase().insert("deleted",null,values);
        synchronized (lock){
            updateCounter++;
        }
    }
}
