/*
 * Holds one social message, with its author, pictures, text, tags, likes and comments, for display
 * through the PSNMessage interface. On construction it combines the server's like list and count
 * with the current user's local like state from SocialLikesStore. A like recorded locally but not
 * yet synced is added to or removed from the list, and the count is corrected to match. setLiked
 * later changes the same list and count in memory only, while the store keeps the local state.
 */
package com.selbero.azimov.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.PSNMessage;
import com.selbero.azimov.pojo.Picture;
import com.selbero.azimov.services.AttendeeApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A social message with its likes and comments.
 */
public class SocialMessage implements PSNMessage {
    
    /**
     * Both uuid and parentUuid are final; the like lookups in the constructor use uuid.
     */
    private final String uuid;
    private final String parentUuid;
    private Attendee author;
    private Date date;
    private Picture picture;
    private Picture bigPicture;
    private String text;
    /**
     * Never null after construction; a null argument becomes a new empty list.
     */
    private final List<Like> likes;
    private final List<Comment> comments;
    private boolean anonymous;
    /**
     * Taken from the server and kept separately from likes.size(); the constructor and setLiked
     * adjust it by one when they add or remove the current user.
     */
    private int likeCount;
    private int commentCount;
    private final List<String> tags;
    private final boolean visible;
    private String imagePath;

    /**
     * True when the current user does not like this message; it is set in the constructor from
     * SocialLikesStore.isLiked.
     */
    private boolean notLiked = false;

    public SocialMessage(String uuid, String parentUuid, Attendee author, Date date, int likeCount, int commentCount, Picture picture, Picture bigPicture, String text,
            List<Like> likes, List<Comment> comments, boolean anonymous, List<String> tags, boolean visible, String imagePath) {
        this.uuid = uuid;
        this.parentUuid = parentUuid;
        this.author = author;
        this.date = date;
        this.picture = picture;
        this.bigPicture = bigPicture;
        // Null or empty text is stored as "", so getText never returns null.
        this.text = TextUtils.isEmpty(text) ? "" : text;

        // The parameter is reassigned so the like adjustment below works on the same list that the
        // field keeps.
        likes = likes == null ? new ArrayList<>() : likes;
        comments = comments == null ? new ArrayList<>() : comments;

        this.likes = likes;
        this.comments = comments;
        this.anonymous = anonymous;
        this.likeCount = likeCount;
        this.commentCount = commentCount;
        this.tags = tags;
        this.visible = visible;
        this.imagePath = imagePath;
        // The like state is looked up by uuid, not by parentUuid.
        notLiked = !SocialLikesStore.getInstance().isLiked(uuid);
        // Like.equals compares only attendeeId, so this object finds the current user's entry in
        // the list whatever its userName is.
        Like thisAttendee = new Like();
        DataObject dataObject = AttendeeApi.getInstance().getAttendee();
        // Without a current attendee, the list and count stay exactly as the server sent them.
        if(dataObject != null) {
            thisAttendee.attendeeId = dataObject.getSerial();
            thisAttendee.userName = dataObject.name();
            // Apply the current user's like state that has not been synced yet
            if (SocialLikesStore.getInstance().isPendingSync(uuid)) {
                // For example, for a message pending an unlike, with count 3 and the user in the
                // list, the entry is removed and the count becomes 2. The guard keeps the count
                // from dropping below 0.
                if (notLiked) {
                    if (likes.remove(thisAttendee)) {
                        if (this.likeCount > 0) {
                            this.likeCount--;
                        }
                    }
                } else {
                    // The contains check stops the user being added twice when the server list
                    // already holds the pending like.
                    if (!likes.contains(thisAttendee)) {
                        likes.add(thisAttendee);
                        this.likeCount++;
                    }
                }
            }
        }
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getId() {
        return uuid;
    }

    @Override
    public Date getSentDate() {
        return date;
    }

    public long getAuthorId() {
        return author.getSerial();
    }

    public String getAuthorAvatarUrl() { return author.getPictureUrl(); }

    public String getAuthorName() { return  author.name(); }

    /**
     * The stored count, which can differ from countComments(), the size of the loaded comment
     * list.
     */
    public int getCommentCount() {
        return commentCount;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getImagePath() {
        return imagePath;
    }
    
    public Picture getBigPicture() {
        return bigPicture;
    }
    
    public int getLikeCount() {
        return likeCount;
    }
    
    public List<Like> getLikes() {
        return likes;
    }
    
    public int countComments() {
        return comments.size();
    }
    
    /**
     * The message's own uuid: callers pass it first to the constructor (uuid); the second
     * argument is the parent message's uuid.
     */
    public String getUuid() {
        return uuid;
    }

    public String getParentId() {
        return parentUuid;
    }
    
    public Picture getPicture() {
        return picture;
    }
    
    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isAuthorHidden() {
        return author.isHidden();
    }

    public boolean isNotLiked() {
        return notLiked;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setBigPicture(Picture bigPicture) {
        this.bigPicture = bigPicture;
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
    }

    /**
     * An index out of range, negative or too large, returns null instead of throwing.
     */
    public Comment getComment(int i) {
        if(comments.size() > i && i >= 0) {
            return comments.get(i);
        } else {
            return null;
        }
    }

    /**
     * The stored count and the list size both grow by one.
     */
    public void addComment(Comment comment) {
        comments.add(comment);
        commentCount++;
    }

    /**
     * Adds or removes the current user only when the requested state differs from notLiked, so
     * repeated calls do not change the count twice. Nothing changes, notLiked included, when no
     * attendee is available.
     */
    public void setLiked(boolean isLiked) {
        Like thisAttendee = new Like();
        DataObject dataObject = AttendeeApi.getInstance().getAttendee();
        if(dataObject != null) {
            thisAttendee.attendeeId = dataObject.getSerial();
            thisAttendee.userName = dataObject.name();
            if (isLiked && notLiked) {
                likes.add(thisAttendee);
                likeCount++;
            } else if (!isLiked && !notLiked) {
                likes.remove(thisAttendee);
                likeCount--;
            }
            notLiked = !isLiked;
        }
    }

    /**
     * A single liker. Only userName and attendeeId go into a Parcel, so included comes back as
     * true after unparcelling.
     */
    public static class Like implements Parcelable {
        public static final Creator<Like> CREATOR = new Creator<Like>() {
            @Override
            public Like createFromParcel(Parcel in) {
                return new Like(in);
            }

            @Override
            public Like[] newArray(int size) {
                return new Like[size];
            }
        };

        public String userName;
        public long attendeeId;
        /**
         * saveLikes stores a like only while this is true.
         */
        public boolean included = true;

        public Like() {

        }

        /**
         * Identity is attendeeId alone, matching hashCode, so two likes by the same attendee are
         * equal even with different names.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj instanceof Like) {
                return ((Like) obj).attendeeId == attendeeId;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Long.valueOf(attendeeId).hashCode();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(userName);
            dest.writeLong(attendeeId);
        }

        protected Like(Parcel in) {
            userName = in.readString();
            attendeeId = in.readLong();
        }
    }
}
