/*
 * Serializable container that pairs a list of gallery photos with a message string; both are set
 * once in the constructor.
 */
package com.selbero.instagram.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Model used to hold cached photos
 */
public class PhotosCache implements Serializable {
    ArrayList<GalleryPhoto> photos;
    String message;

    public PhotosCache(ArrayList<GalleryPhoto> photos, String message) {
        this.photos = photos;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<GalleryPhoto> getPhotos() {
        return photos;
    }
}
