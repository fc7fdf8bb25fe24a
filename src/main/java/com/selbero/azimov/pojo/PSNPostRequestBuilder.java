/*
 * Posts a social message through SocialMessageApi. When the message names a local image, that
 * image is uploaded first, and the returned pictures are attached before posting.
 */
package com.selbero.azimov.pojo;

import android.text.TextUtils;

import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.services.SocialMessageApi;

import java.io.File;

public class PSNPostRequestBuilder {

    /**
     * Set through setMessage and read by post, which needs it to be non-null.
     */
    private SocialMessage message;

    public PSNPostRequestBuilder setMessage(SocialMessage message) {
        this.message = message;
        return this;
    }

    /**
     * setMessage must be called first. A non-empty image path names a local file, and the
     * image is uploaded before posting.
     */
    public void post() {
        if (!TextUtils.isEmpty(message.getImagePath())) {
            File imageFile = new File(message.getImagePath());
            // The message's own UUID identifies the upload.
            new ImageUploadRequestBuilder().upload(
                    imageFile,
                    message.getUuid(),
                    new ImageUploadRequestBuilder.ImageUploadListener() {
                        // Only pictures that came back are set, so a missing one leaves the
                        // message's existing value unchanged.
                        public void onUploaded(Picture picture, Picture bigPicture) {
                            if (bigPicture != null) {
                                message.setBigPicture(bigPicture);
                            }
                            if (picture != null) {
                                message.setPicture(picture);
                            }
                            SocialMessageApi.getInstance().postMessage(message);
                        }

                        // When the upload fails, the message is not posted at all.
                        @Override
                        public void onError(String error) {
                            // no-op
                        }
                    });
        } else {
            // A message without an image path is posted right away.
            SocialMessageApi.getInstance().postMessage(message);
        }
    }
}
