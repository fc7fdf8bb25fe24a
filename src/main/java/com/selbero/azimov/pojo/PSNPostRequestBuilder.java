package com.selbero.azimov.pojo;

import android.text.TextUtils;

import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.services.SocialMessageApi;

import java.io.File;

public class PSNPostRequestBuilder {

    private SocialMessage message;

    public PSNPostRequestBuilder setMessage(SocialMessage message) {
        this.message = message;
        return this;
    }

    /**
     * setMessage must be called first. A non-empty extra is taken as a local image path, and the
     * image is uploaded before posting.
     */
    public void post() {
        if (!TextUtils.isEmpty(message.getExtra())) {
            File imageFile = new File(message.getExtra());
            new ImageUploadRequestBuilder().upload(
                    imageFile,
                    message.getUuid(),
                    new ImageUploadRequestBuilder.ImageUploadListener() {
                        // The first argument receives the upload's "picture" object and the second
                        // its "picture_big". Missing pictures leave the message unchanged.
                        public void onUploaded(Picture image, Picture thumbnail) {
                            if (thumbnail != null) {
                                message.setThumbnail(thumbnail);
                            }
                            if (image != null) {
                                message.setPicture(image);
                            }
                            SocialMessageApi.getInstance().postMessage(message);
                        }

                        // If the upload fails, the message is never posted.
                        @Override
                        public void onError(String error) {
                            // no-op
                        }
                    });
        } else {
            // Without an image, the message is posted at once.
            SocialMessageApi.getInstance().postMessage(message);
        }
    }
}
