/*
 * Fetches one page of tag media as JSON, turns each usable item into a GalleryPhoto, writes the
 * page to a disk cache keyed by the request URL and reports to an optional listener.
 * processResponse parses the body and saveToCache stores the photos with the next-page URL; only
 * then does onPhotosLoaded fire. Failures end in onErrorMessage or onError. The cache file is
 * named by the MD5 hex of the URL inside the model cache directory, which is the same name
 * InstagramConnect reads back. Caching happens even with a null listener, so a request run with no
 * listener acts as a prefetch.
 */
package com.selbero.instagram.connect;

import android.content.Context;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.services.HttpRequest;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.instagram.model.GalleryPhoto;
import com.selbero.instagram.model.PhotosCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPhotoRequest extends HttpRequest {

    private String url;

    private Context context;

    /**
     * Callbacks for a finished request: the parsed page with its request and next-page URLs, a
     * user-facing error text, or a bare error for 400 and 503 responses.
     */
    public interface GetPhotoRequestListener {

        void onPhotosLoaded(ArrayList<GalleryPhoto> photos, String message, String requestUrl, String nextUrl);

        void onErrorMessage(String errorMessage);

        void onError();
    }

    ;

    private GetPhotoRequestListener listener;

    private String loadFailureMessage;

    private String connectionErrorMessage;

    public GetPhotoRequest(Context context, String url, GetPhotoRequestListener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;

        // Both messages are resolved once here from string resources.
        this.loadFailureMessage = context.getString(R.string.instagram_load_failure);
        this.connectionErrorMessage = context.getString(R.string.internet_connection_error);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    protected void processResponse(final HttpURLConnection connection) throws IOException {
        // An empty body counts as a load failure and gets the load-failure message.
        String result = readBody(connection);

        if (result.length() > 0) {
            JSONObject json = null;
            try {
                json = new JSONObject(result);
            } catch (JSONException e) {
                Log.info("GetPhotoRequest", "onRead", e);
                if (listener != null) {
                    listener.onErrorMessage(this.loadFailureMessage);
                }
                return;
            }

            ArrayList<GalleryPhoto> tmpPhotos = new ArrayList<GalleryPhoto>();

            JSONArray dataArray = null;
            try {
                // A missing or non-array data field aborts the whole page with the load-failure
                // message.
                dataArray = json.getJSONArray("data");
            } catch (JSONException e) {
                Log.info("GetPhotoRequest", "onRead", e);
                if (listener != null) {
                    listener.onErrorMessage(this.loadFailureMessage);
                }
                return;
            }

            if (dataArray == null) {
                if (listener != null) {
                    listener.onErrorMessage(this.loadFailureMessage);
                }
                return;
            }

            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject itemJson = null;
                try {
                    // Items that are not JSON objects are skipped with only a log line.
                    itemJson = dataArray.getJSONObject(i);
                } catch (JSONException e) {
                    Log.info("GetPhotoRequest", "onRead", e);
                    continue;
                }

                String message = null;

                try {
                    // Caption, author and likes are optional. On a parse error they stay null,
                    // null and 0, and the item is still kept.
                    message = itemJson.getJSONObject("caption").getString("text");
                } catch (JSONException e) {
                    Log.info("GetPhotoRequest", "onRead", e);
                }

                String author = null;
                try {
                    JSONObject userJson = itemJson.getJSONObject("user");
                    author = userJson.getString("username");
                } catch (JSONException e) {
                    Log.info("GetPhotoRequest", "onRead", e);
                }

                String iconUrl = null;
                String iconLowResUrl = null;
                String iconStandardUrl = null;
                try {
                    // All three image URLs are required. If images is missing, or any of
                    // thumbnail, low_resolution or standard_resolution lacks a url, the item is
                    // dropped.
                    JSONObject imagesJson = itemJson.getJSONObject("images");
                    if (imagesJson != null) {
                        JSONObject thumbnailJson = imagesJson.getJSONObject("thumbnail");
                        iconUrl = thumbnailJson.getString("url");

                        JSONObject lowResolutionJson = imagesJson.getJSONObject("low_resolution");
                        iconLowResUrl = lowResolutionJson.getString("url");

                        JSONObject standardResolution = imagesJson.getJSONObject("standard_resolution");
                        iconStandardUrl = standardResolution.getString("url");
                    } else {
                        continue;
                    }

                } catch (JSONException e) {
                    Log.info("GetPhotoRequest", "onRead", e);
                    continue;
                }

                int likesCount = 0;

                try {
                    likesCount = Integer.parseInt(itemJson.getJSONObject("likes").getString("count"));
                } catch (JSONException e) {
                    Log.info("GetPhotoRequest", "onRead", e);
                }

                tmpPhotos.add(new GalleryPhoto(message, author, iconUrl, iconLowResUrl, iconStandardUrl, likesCount, 0L));
            }

            // This defaults to the request URL, so a page without pagination.next_url names itself
            // as its next page, and reading that URL again gives back this same cached page.
            String nextUrl = this.url;
            try {
                JSONObject paginationJson = json.getJSONObject("pagination");
                nextUrl = paginationJson.getString("next_url");
            } catch (JSONException e) {
                Log.info("GetPhotoRequest", "onRead", e);
            }

            // nextUrl is stored with the photos, and readers take the cache's getMessage() as the
            // next-page URL.
            saveToCache(context, tmpPhotos, nextUrl);

            if (listener != null) {
                // The message is always null on success. this.url goes out as requestUrl so
                // callers can record which page was shown.
                listener.onPhotosLoaded(tmpPhotos, null, this.url, nextUrl);
            }

        } else {
            if (listener != null) {
                listener.onErrorMessage(this.loadFailureMessage);
            }
        }
    }

    @Override
    protected boolean prepareRequest(HttpURLConnection conn) throws IOException {
        super.prepareRequest(conn);
        conn.setRequestProperty("Content-Type", "application/json");
        return false;
    }

    @Override
    protected void onComplete(boolean success) {
        // Only failures are handled here; success is reported from processResponse.
        if (!success) {
            Log.verbose("GetPhotoRequest", "received error code: " + getStatusCode());

            // Status 400 and 503 give onError with no text. Any other failing code, such as 404,
            // gives the internet connection error message.
            if (getStatusCode() == 400 || getStatusCode() == 503) {
                if (listener != null) {
                    listener.onError();
                }
            } else {
                if (listener != null) {
                    listener.onErrorMessage(this.connectionErrorMessage);
                }
            }
        }
    }

    private void saveToCache(Context context, ArrayList<GalleryPhoto> photos, String message) {
        // This is the same name that InstagramConnect.isCached and loadFromCache build, so a page
        // saved here is found there by its URL.
        File cacheFile = new File(Model.getCacheDirPath(context), MathUtil.md5Hex(this.url));

        // A write failure is only logged, and the listener is still called with the parsed photos.
        try (FileOutputStream fos = new FileOutputStream(cacheFile);
             ObjectOutputStream os = new ObjectOutputStream(fos)) {
            os.writeObject(new PhotosCache(photos, message));
        } catch (IOException e) {
            Log.info("GetPhotoRequest", "cache", e);
        }
    }
}
