/*
 * Keeps the current user's likes on social messages in the user_likes table of the user database.
 * The singleton mirrors that table in two in-memory sets, which it loads once. setLiked records a
 * change in memory and in a row with synced 0. getUnsyncedLikes reads those rows back, and
 * markSynced sets a row's synced flag and drops its pending mark. isLiked and isPendingSync answer
 * only from memory, and SocialMessage uses them to adjust its like data. saveLikes and loadLikes
 * write and read the per-message list of likers in social_likes.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.core.util.Pair;

import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.store.SocialMessageStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.sqlcipher.database.SQLiteDatabase;

public class SocialLikesStore {

    /**
     * Created lazily by getInstance; the constructor's load of user_likes runs only when this is
     * first null.
     */
    private static SocialLikesStore instance;

    // Messages the current user likes
    private Set<String> likedMessageIds = new HashSet<>();
    // Messages whose like state has not been synced yet
    private Set<String> unsyncedMessageIds = new CopyOnWriteArraySet<>();

    /**
     * Loads every user_likes row once, on first use. A row's message goes into likedMessageIds
     * when its value is 1, and a row whose synced is not 1 is pending.
     */
    private SocialLikesStore() {
        // The column order fixes the cursor indexes below: 0 is message_uuid, 1 is synced and 2 is
        // value.
        Cursor cursor = getDatabase().query("user_likes", new String[]{"message_uuid", "synced", "value"}, null, null, null, null, null);
        while(cursor.moveToNext()) {
            String messageId = cursor.getString(0);
            boolean synced = cursor.getInt(1) == 1;
            if(cursor.getInt(2) == 1) {
                likedMessageIds.add(messageId);
            }
            if(!synced) {
                unsyncedMessageIds.add(messageId);
            }
        }
        cursor.close();
    }

    public static SocialLikesStore getInstance() {
        if(instance == null) {
            instance = new SocialLikesStore();
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return UserData.getInstance().getDatabase();
    }


    /**
     * Answers from the set loaded at start-up and kept up to date by setLiked and markSynced,
     * without querying the database.
     */
    public boolean isPendingSync(String messageId) {
        return unsyncedMessageIds.contains(messageId);
    }

    /**
     * Updates every user_likes row for the message and removes it from the pending set; an id with
     * no row just leaves both unchanged.
     */
    public void markSynced(String messageId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("synced", 1);
        getDatabase().update("user_likes", contentValues, "message_uuid = ?", new String[]{messageId});
        unsyncedMessageIds.remove(messageId);
    }

    public void deleteLike(final String messageId) {
        // The attendee id is a long turned into a string, so the argument must match attendee_uuid
        // as text.
        getDatabase().delete("social_likes", "message_uuid = ? AND attendee_uuid = ? ", new String[]{messageId, "" + AttendeeApi.getInstance().getAttendeeId()});
    }

    /**
     * Updates memory first, then writes the row with synced 0 so getUnsyncedLikes returns it. For
     * example, liking then unliking message m leaves m pending with value 0, and m out of
     * likedMessageIds.
     */
    public void setLiked(String messageId, boolean isLiked) {
        unsyncedMessageIds.add(messageId);
        if(isLiked) {
            likedMessageIds.add(messageId);
        } else {
            likedMessageIds.remove(messageId);
        }
        SocialMessageStore.newInstance().incrementUpdateCount();
        ContentValues contentValues = new ContentValues();
        contentValues.put("message_uuid", messageId);
        contentValues.put("value", isLiked ? 1 : 0);
        contentValues.put("synced", 0);
        // CONFLICT_REPLACE lets a repeated call for the same message overwrite a conflicting row
        // rather than fail.
        getDatabase().insertWithOnConflict("user_likes", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Reads the database rather than the in-memory set and pairs each pending message id with its
     * stored like state (value 1 gives true).
     */
    public List<Pair<String, Boolean>> getUnsyncedLikes() {
        Cursor cursor = getDatabase().query("user_likes", new String[]{"message_uuid", "value"}, "synced = ?", new String[]{"0"}, null, null, null);
        List<Pair<String, Boolean>> unsyncedLikes = new ArrayList<>();
        while(cursor.moveToNext()) {
            String messageId = cursor.getString(0);
            boolean isLiked = cursor.getInt(1) == 1;
            unsyncedLikes.add(new Pair<>(messageId, isLiked));
        }
        cursor.close();
        return unsyncedLikes;
    }

    public boolean isLiked(String messageId) {
        return likedMessageIds.contains(messageId);
    }

    /**
     * Replaces the whole liker list for one message: every existing row is deleted first, so an
     * empty list leaves none.
     */
    public void saveLikes(List<SocialMessage.Like> likes, String messageId) {
        getDatabase().delete("social_likes", "message_uuid = ? ", new String[]{messageId});

        ContentValues cv = new ContentValues();
        for(int j = 0; j < likes.size(); j++) {
            // The same ContentValues is reused for each like, so clearing it keeps values from the
            // previous like out of the next insert.
            cv.clear();
            SocialMessage.Like like = likes.get(j);
            // Likes with included set to false are dropped and not stored.
            if(like.included) {
                cv.put("attendee_uuid", like.attendeeId);
                cv.put("message_uuid", messageId);
                cv.put("user_name", like.userName);
                getDatabase().insertWithOnConflict("social_likes", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    /**
     * Rebuilds Like objects from social_likes; each has included left at its default of true,
     * since that flag is not stored.
     */
    public List<SocialMessage.Like> loadLikes(String messageId) {
        Cursor cursor = getDatabase().query("social_likes",
                new String[] { "attendee_uuid", "user_name" }, "message_uuid = ?", new String[] { messageId }, null, null, null);
        List<SocialMessage.Like> likes = new ArrayList<>();
        while(cursor.moveToNext()) {
            SocialMessage.Like like = new SocialMessage.Like();
            like.userName = cursor.getString(1);
            like.attendeeId = cursor.getLong(0);
            likes.add(like);
        }
        cursor.close();
        return likes;
    }
}
