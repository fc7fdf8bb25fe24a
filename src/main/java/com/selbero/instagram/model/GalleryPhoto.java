/*
 * Serializable value object for one feed photo. It holds the caption, the author, the thumbnail
 * and full-size image URLs and the like count. Because it is Serializable, the gallery pager can
 * pass it to each page inside the fragment's argument Bundle.
 */
package com.selbero.instagram.model;

import java.io.Serializable;

/**
 * A POJO to represent a photo that has been retrieved from an instagram feed
 */
public class GalleryPhoto implements Serializable {
    private String description;
    private String author;
    private String thumbUrl;
    private String fullUrl;
    /**
     * The detail page shows this count only when it is above zero.
     */
    private int likes;

    public GalleryPhoto(String description, String author, String thumbUrl, String lowResUrl, String fullUrl, int likes, long createTime) {
        this.description = description;
        this.author = author;
        this.thumbUrl = thumbUrl;
        this.fullUrl = fullUrl;
        this.likes = likes;
    }

    public String getDescription() {
        return description;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public int getLikes() {
        return likes;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getAuthor() {
        return author;
    }
}
