/*
 * Holds the state and helpers shared by the gallery and thumbnail loaders: context, prefs, client
 * id, hashtag and the current photo list. buildRequestUrl makes the first-page URL for the
 * hashtag. isCached and loadFromCache look up pages that GetPhotoRequest wrote, by the MD5 hex of
 * the page URL.
 */
package com.selbero.instagram.connect;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.API;
import com.pritelor.config.AUTH;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.instagram.model.GalleryPhoto;
import com.selbero.instagram.model.PhotosCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class InstagramConnect {

    /**
     * Gallery-level callbacks: the photos with an optional note, an error text, or a bare error.
     */
    public interface PhotosLoadListener {
        void onPhotosLoaded(ArrayList<GalleryPhoto> photos, String message);

        void onErrorMessage(String errorMessage);

        void onError();
    }

    ;

    protected Context context;

    protected Prefs prefs;

    protected String clientId;

    protected String hashtag;

    /**
     * Subclasses replace the whole list when a page loads; it stays null until the first page.
     */
    protected ArrayList<GalleryPhoto> photos;

    protected InstagramConnect(Context context) {
        this.context = context;
        this.prefs = Prefs.getDefault();
        this.clientId = AUTH.instagramClientId();
        AUTH.instagramClientSecret();
        AUTH.instagramRedirectUri();
        this.hashtag = API.getInstagramHashtag();
    }

    protected String buildRequestUrl() {
        // Page size comes from the instagram_total_photos_per_page integer resource. For example,
        // hashtag cats with 20 per page and no stored token gives
        // .../tags/cats/media/recent?count=20&client_id= followed by the client id.
        String url = "https://api.instagram.com/v1/tags/" + this.hashtag + "/media/recent?count=" + context.getResources().getInteger(R.integer.instagram_total_photos_per_page);
        final String USER_TOKEN = prefs.getString("InstagramGalleryConnect.PREF_USER_TOKE", "");
        // A stored user token takes precedence; the client id is used only when the token pref is
        // empty or absent.
        if (TextUtils.isEmpty(USER_TOKEN)) {
            url += "&client_id=" + this.clientId;
            Log.verbose(InstagramConnect.class.getName(), "loading using client id.");
        } else {
            url += "&access_token=" + USER_TOKEN;
            Log.verbose(InstagramConnect.class.getName(), "loading using user token.");
        }
        return url;
    }

    public ArrayList<GalleryPhoto> getPhotos() {
        return photos;
    }

    protected boolean isCached(Context context, String url) {
        File cacheFile = new File(Model.getCacheDirPath(context), MathUtil.md5Hex(url));
        return cacheFile.exists();
    }

    protected PhotosCache loadFromCache(Context context, String url) {
        File cacheFile = new File(Model.getCacheDirPath(context), MathUtil.md5Hex(url));
        if (cacheFile.exists()) {
            try (FileInputStream fis = new FileInputStream(cacheFile)) {
                ObjectInputStream ois = new ObjectInputStream(fis);
                final Object photosObj = ois.readObject();
                // A missing, unreadable, wrong-type or empty cache all give null, so callers treat
                // null as no usable page.
                if (photosObj instanceof PhotosCache && ((PhotosCache) photosObj).getPhotos().size() > 0) {
                    return (PhotosCache) photosObj;
                }
            } catch (Exception e) {
                Log.info(InstagramConnect.class.getName(), "getFromCache", e);
            }
        }
        return null;
    }
}
