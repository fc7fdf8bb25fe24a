package com.pritelor.core.pojo;

/**
 * An attendee whose schedule is shared with the user.
 */
public class Friend {

    public String id;
    public String name;
    public String imageUrl;
    public String pictureUrl;

    public Friend(String id) {
        this.id = id;
    }

    public Friend(String id, String name, String imageUrl, String pictureUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.pictureUrl = pictureUrl;
    }
}
