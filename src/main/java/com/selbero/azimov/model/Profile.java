/*
 * Holds a user's name and two picture URLs, all fixed at construction. The getters are aliases
 * over just these two URLs: three return the regular picture and four return the big one.
 */
package com.selbero.azimov.model;

/**
 * The logged-in user's name and pictures (thumbnail and big), as AttendeeApi.getProfile gives them.
 */
public class Profile {
    private final String name;
    private final String pictureUrl;
    private final String pictureBigUrl;

    public Profile(String name, String pictureUrl, String pictureBigUrl) {
        this.name = name;
        this.pictureUrl = pictureUrl;
        this.pictureBigUrl = pictureBigUrl;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    /**
     * Same value as getPictureUrl; no separate thumbnail URL is kept.
     */
    public String getThumbUrl() {
        return pictureUrl;
    }

    public String getPhotoUrl() {
        return pictureUrl;
    }

    public String getAlternatePictureUrl() {
        return pictureBigUrl;
    }

    public String getPictureBigUrl() {
        return pictureBigUrl;
    }

    /**
     * Returns the big picture, as getAlternatePictureUrl and getPhotoPath also do.
     */
    public String getImageUrl() {
        return pictureBigUrl;
    }

    public String getPhotoPath() {
        return pictureBigUrl;
    }
}
