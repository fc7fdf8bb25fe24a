/*
 * Serves the photo gallery one page per loadPhotos call, keeping the last and next page URLs in
 * prefs so paging resumes across launches. A cached next page is delivered at once, and an offline
 * device falls back to the last cached page. Otherwise GetPhotoRequest fetches the page on a new
 * thread. The class also detects and launches the Instagram app by package name and opens its
 * market entry.
 */
package com.selbero.instagram.connect;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.instagram.model.GalleryPhoto;
import com.selbero.instagram.model.PhotosCache;

import java.util.ArrayList;

public class InstagramGalleryConnect extends InstagramConnect {

    private static InstagramGalleryConnect instance;

    protected InstagramGalleryConnect(Context context) {
        super(context);
    }

    public static void openInstagramStore(Context context) {
        Util.openMarket(context, "com.instagram.android");
    }

    /**
     * The context from the first call is kept; contexts passed later are ignored for the instance.
     */
    public static synchronized InstagramGalleryConnect getInstance(Context context) {
        if (instance == null) {
            instance = new InstagramGalleryConnect(context);
        }
        return instance;
    }

    public static boolean isInstagramInstalled(Context context) {
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity.
        final Intent i = context.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
        return null != i;
    }

    public static void launchInstagram(Context context) {
        final Intent i = context.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
        context.startActivity(i);
    }

    /**
     * The context argument locates the cache, while error texts come from the stored context.
     */
    public void loadPhotos(Context context, final PhotosLoadListener listener) {

        // An unset hashtag ends the call at once with a configuration message.
        if (TextUtils.isEmpty(this.hashtag)) {
            listener.onErrorMessage(this.context.getString(R.string.instagram_app_configuration_required));
            return;
        }

        String nextGalleryUrl = Prefs.getDefault().getString("InstagramGalleryConnect.PREF_NEXT_GALLERY_URL", "");
        // With no stored next URL, as on first run, paging starts from the first page.
        if (TextUtils.isEmpty(nextGalleryUrl)) {
            nextGalleryUrl = buildRequestUrl();
        }

        PhotosCache cache = loadFromCache(context, nextGalleryUrl);
        if (cache != null) {
            // Advancing the prefs here makes the next call ask for the following page. For
            // example, page A's cache sets LAST to A and NEXT to the next URL stored with A.
            Prefs.getDefault().putString("InstagramGalleryConnect.PREF_LAST_GALLERY_URL", nextGalleryUrl);
            Prefs.getDefault().putString("InstagramGalleryConnect.PREF_NEXT_GALLERY_URL", cache.getMessage());
            photos = cache.getPhotos();
            listener.onPhotosLoaded(photos, null);

        } else if (!NetworkUtil.isOnline()) {
            // Offline with no cached next page: replay the last page shown, with a note that more
            // photos need a connection.
            String lastGalleryUrl = Prefs.getDefault().getString("InstagramGalleryConnect.PREF_LAST_GALLERY_URL", "");
            if (TextUtils.isEmpty(lastGalleryUrl)) {
                listener.onErrorMessage(this.context.getString(R.string.internet_connection_required));
            } else {
                cache = loadFromCache(context, lastGalleryUrl);
                if (cache == null) {
                    listener.onErrorMessage(this.context.getString(R.string.internet_connection_required));
                } else {
                    photos = cache.getPhotos();
                    listener.onPhotosLoaded(photos, this.context.getString(R.string.instagram_internet_connection_for_more));
                }
            }
        } else {
            // GetPhotoRequest caches the fetched page before this listener advances LAST and NEXT.
            new Thread(new GetPhotoRequest(this.context, nextGalleryUrl, new GetPhotoRequest.GetPhotoRequestListener() {

                @Override
                public void onPhotosLoaded(ArrayList<GalleryPhoto> photos, String message, String requestUrl, String nextUrl) {
                    Prefs.getDefault().putString("InstagramGalleryConnect.PREF_LAST_GALLERY_URL", requestUrl);
                    Prefs.getDefault().putString("InstagramGalleryConnect.PREF_NEXT_GALLERY_URL", nextUrl);
                    InstagramGalleryConnect.this.photos = photos;
                    listener.onPhotosLoaded(InstagramGalleryConnect.this.photos, message);
                }

                @Override
                public void onErrorMessage(String errorMessage) {
                    listener.onErrorMessage(errorMessage);
                }

                @Override
                public void onError() {
                    listener.onError();
                }

            })).start();
        }
    }
}
