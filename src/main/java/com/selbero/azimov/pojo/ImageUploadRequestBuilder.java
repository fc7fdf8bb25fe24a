/*
 * Uploads a PNG file to the API base URL. Headers name the database, the caller's UUID and an
 * HmacSHA256 signature over "uuid:pid". On success the response's "picture" and "picture_big"
 * objects become Picture instances for the listener. On failure the listener gets the response's
 * "error" text or a default string resource.
 */
package com.selbero.azimov.pojo;

import com.pritelor.config.API;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;

import java.io.File;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class ImageUploadRequestBuilder {
    private static final String TAG = "ImageUploadRequestBuild";

    public void upload(File file, String uuid, final ImageUploadListener listener) {
        // The database name serves as the pid header and is also part of the signed text.
        String pid = Model.getDbName();

        String hmac = null;
        try {
            // The signed text joins the UUID and pid with a colon; for example, UUID "abc" and pid
            // "db1" give "abc:db1".
            hmac = MathUtil.hmac("HMAC_SECRET_PLACEHOLDER", uuid + ":" + pid, "HmacSHA256");
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // A key generation failure is only logged at verbose level, and the request is still
            // built and sent.
            Log.verbose(TAG, "Error generating HMAC key: " + e.getMessage());
        }

        final ApiRequest request = ApiRequest.create(Controller.getAppContext(), API.getBaseUrl());
        request.addHeader("X-EB-PID", pid);
        request.addHeader("X-UUID", uuid);
        request.addHeader("X-EB-Authorization", hmac);
        request.useImagePng();
        request.setImageFile(file);
        request.setJsonObjectRequestListener(new ApiRequest.JsonObjectRequestListener() {
            @Override
            public void onResult(boolean success, ApiRequest request, JSONObject jsonObject) {
                // Success also needs a non-null body. Each picture is optional and stays null when
                // its object is absent.
                if (success && jsonObject != null) {
                    JSONObject picJsonObject = jsonObject.optJSONObject("picture_big");
                    Picture bigPic = null;
                    if(picJsonObject != null) {
                        bigPic = new Picture(jsonObject.optJSONObject("picture_big"));
                    }
                    JSONObject thumbObject = jsonObject.optJSONObject("picture");
                    Picture thumb = null;
                    if(thumbObject != null) {
                        thumb = new Picture(jsonObject.optJSONObject("picture"));
                    }
                    if (listener != null) {
                        // The thumbnail is passed first and the big picture second.
                        listener.onUploaded(thumb, bigPic);
                    }
                } else {
                    // The default message is replaced by the response's "error" field when that
                    // field exists.
                    String errorMsg = Controller.getAppContext().getString(R.string.error_psn_image_upload_unknown);
                    if (jsonObject != null) {
                        errorMsg = jsonObject.optString("error", errorMsg);
                    }
                    Log.verbose(TAG, errorMsg);
                    if (listener != null) {
                        listener.onError(errorMsg);
                    }
                }
            }
        });
        request.execute();
    }



    /**
     * Receives the result of upload: either both optional pictures or an error message.
     */
    public static interface ImageUploadListener {
        public void onUploaded(Picture thumbnail, Picture image);

        public void onError(String error);
    }
}
