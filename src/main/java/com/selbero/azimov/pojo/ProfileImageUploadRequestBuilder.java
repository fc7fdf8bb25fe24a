/*
 * Uploads a profile image from a local path under a fresh random UUID. The returned picture URLs
 * are then saved to the attendee profile through AttendeeApi.
 */
package com.selbero.azimov.pojo;

import android.text.TextUtils;

import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.services.AttendeeApi;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

public class ProfileImageUploadRequestBuilder {

    private String imagePath;

    public ProfileImageUploadRequestBuilder setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }


    public void upload(final OnFinishListener listener) {
        // Each call generates a new UUID, so repeated uploads never share an id.
        final String uuid = UUID.randomUUID().toString();
        File file = null;

        if (!TextUtils.isEmpty(imagePath)) {
            file = new File(imagePath);
        }

        // With a null or empty path nothing is uploaded and the listener is never called.
        if (file != null) {
            new ImageUploadRequestBuilder().upload(file, uuid, new ImageUploadRequestBuilder.ImageUploadListener() {
                @Override
                public void onUploaded(Picture image, Picture thumbnail) {
                    HashMap<String, String> profile = new HashMap<>();

                    if (image != null) {
                        profile.put("picture_url", image.getUrl());
                    }
                    if (thumbnail != null) {
                        profile.put("picture_big_url", thumbnail.getUrl());
                    }


                    // The listener is passed on to updateProfile.
                    AttendeeApi.getInstance().updateProfile(profile, null, listener);
                }

                @Override
                public void onError(String error) {
                    // An upload failure is reported as onFinish(false), and the profile is not
                    // updated.
                    if (listener != null) {
                        listener.onFinish(false);
                    }
                }
            });
        }
    }
}
