/*
 * Feeds a gallery header one thumbnail at a time, advancing a saved index and switching to the
 * next page once the current one is used up. Pages come from the disk cache when present, and
 * otherwise from GetPhotoRequest run on the supplied executor. A page is prefetched with no
 * listener once the index nears the end of the current one. When no next page can be had, the
 * index wraps within the current page, and a force flag makes each later call retry the next page
 * first. photos and nextPageUrl live in memory, while the prefs keep the position across restarts.
 */
package com.selbero.instagram.connect;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.GalleryHeaderThumbsListener;
import com.selbero.azimov.interfaces.GalleryHeaderThumbsProvider;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.instagram.model.GalleryPhoto;
import com.selbero.instagram.model.PhotosCache;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * Gives the gallery header one new thumbnail per requestNextThumb call. The prefs hold the last page
 * URL, the index last shown and a flag that forces a move to the next page.
 */
public class InstagramThumbnailsConnect extends InstagramConnect implements GalleryHeaderThumbsProvider {

    private static InstagramThumbnailsConnect instance;

    /**
     * URL of the page after photos, taken from the cache message or from the request's nextUrl.
     */
    private String nextPageUrl;

    private Executor executor;

    /**
     * Held while photos and nextPageUrl are replaced together in the constructor, on the
     * first-page load and on a cached page switch.
     */
    private final Object lock = new Object();

    private InstagramThumbnailsConnect(Context context, Executor executor) {
        super(context);

        this.executor = executor;

        // Restores the last page shown, or the first page if none was stored. With no usable cache
        // the list stays null, and the first requestNextThumb fetches a page when online.
        String lastGalleryUrl = Prefs.getDefault().getString("InstagramThumbnailsConnect.PREF_THUMB_LAST_URL", "");
        String url = TextUtils.isEmpty(lastGalleryUrl) ? buildRequestUrl() : lastGalleryUrl;
        PhotosCache cache = loadFromCache(context, url);
        if (cache != null && cache.getPhotos().size() > 0) {

            synchronized (lock) {
                this.photos = cache.getPhotos();
                this.nextPageUrl = cache.getMessage();

                // Prefetch only if the next page is not on disk, the device is online and the
                // saved index is at or past the second-to-last item, for example index 18 of 20.
                if (!isCached(context, cache.getMessage()) && NetworkUtil.isOnline() &&
                        (Prefs.getDefault().getInt("InstagramThumbnailsConnect.PREF_THUMB_LAST_INDEX", 0) >= (cache.getPhotos().size() - 2))) {
                    this.executor.execute(new GetPhotoRequest(this.context, cache.getMessage(), null));
                }
            }

        }
    }

    /**
     * The context and executor from the first call are kept for the singleton.
     */
    public static synchronized InstagramThumbnailsConnect getInstance(Context context, Executor executor) {
        if (instance == null) {
            instance = new InstagramThumbnailsConnect(context, executor);
        }
        return instance;
    }

    @Override
    public void requestNextThumb(final GalleryHeaderThumbsListener listener) {
        // With no page in memory, an offline device reports (null, -1), and an online one fetches
        // the first page and shows its item 0.
        if (this.photos == null || this.photos.size() <= 0) {
            if (!NetworkUtil.isOnline()) {
                listener.onThumbSelected(null, -1);
            } else {
                GetPhotoRequest request = new GetPhotoRequest(this.context, buildRequestUrl(), new GetPhotoRequest.GetPhotoRequestListener() {

                    @Override
                    public void onPhotosLoaded(ArrayList<GalleryPhoto> tmpPhotos, String message, String requestUrl, String nextUrl) {
                        if (tmpPhotos.size() <= 0) {
                            listener.onThumbSelected(null, -1);
                            return;
                        }

                        Prefs.getDefault().putString("InstagramThumbnailsConnect.PREF_THUMB_LAST_URL", requestUrl);
                        Prefs.getDefault().putInt("InstagramThumbnailsConnect.PREF_THUMB_LAST_INDEX", 0);

                        synchronized (lock) {
                            InstagramThumbnailsConnect.this.photos = tmpPhotos;
                            InstagramThumbnailsConnect.this.nextPageUrl = nextUrl;
                        }
                        listener.onThumbSelected(InstagramThumbnailsConnect.this.photos.get(0).getThumbUrl(), 0);
                    }

                    @Override
                    public void onErrorMessage(String errorMessage) {
                        listener.onThumbSelected(null, -1);
                    }

                    @Override
                    public void onError() {
                        listener.onThumbSelected(null, -1);
                    }

                });

                executor.execute(request);
            }
        } else {

            final int lastIndex = Prefs.getDefault().getInt("InstagramThumbnailsConnect.PREF_THUMB_LAST_INDEX", 0);

            // Advance within the page unless the last item was shown or the call is forced onto
            // the next page. For example, with 20 photos and saved index 18, item 19 is shown.
            if (lastIndex < (this.photos.size() - 1) && !Prefs.getDefault().getBoolean("InstagramThumbnailsConnect.PREF_THUMB_FORCE_LOAD_NEXT_URL", false)) {
                listener.onThumbSelected(this.photos.get(lastIndex + 1).getThumbUrl(), lastIndex + 1);

                Prefs.getDefault().putInt("InstagramThumbnailsConnect.PREF_THUMB_LAST_INDEX", lastIndex + 1);

                // Uses the index from before the advance. From 18 of 20 the prefetch starts as
                // item 19 is shown, so the next call can switch pages from the cache.
                if (!isCached(this.context, this.nextPageUrl) && NetworkUtil.isOnline() && (lastIndex >= (this.photos.size() - 2))) {
                    this.executor.execute(new GetPhotoRequest(this.context, this.nextPageUrl, null));
                }
            } else {
                // Reached when the last item was already shown or the force flag is set.
                PhotosCache cache = loadFromCache(this.context, this.nextPageUrl);
                if (cache != null && cache.getPhotos().size() > 0) {
                    synchronized (lock) {
                        // Position, page and force flag are reset together with the page switch.
                        Prefs.getDefault().putString("InstagramThumbnailsConnect.PREF_THUMB_LAST_URL", this.nextPageUrl);
                        Prefs.getDefault().putInt("InstagramThumbnailsConnect.PREF_THUMB_LAST_INDEX", 0);
                        Prefs.getDefault().putBoolean("InstagramThumbnailsConnect.PREF_THUMB_FORCE_LOAD_NEXT_URL", false);

                        this.photos = cache.getPhotos();
                        this.nextPageUrl = cache.getMessage();

                        listener.onThumbSelected(this.photos.get(0).getThumbUrl(), 0);
                    }
                } else {
                    if (!NetworkUtil.isOnline()) {
                        // Offline with no cached next page: set the force flag and keep cycling
                        // the current page, wrapping from the last item to 0.
                        Prefs.getDefault().putBoolean("InstagramThumbnailsConnect.PREF_THUMB_FORCE_LOAD_NEXT_URL", true);


                        // For example, 20 photos at index 19 wrap to 0. With the flag set, index 5
                        // still advances to 6 here, because the next page was tried first.
                        if (lastIndex >= (this.photos.size() - 1)) {
                            Prefs.getDefault().putInt("InstagramThumbnailsConnect.PREF_THUMB_LAST_INDEX", 0);
                            listener.onThumbSelected(this.photos.get(0).getThumbUrl(), 0);
                        } else {
                            Prefs.getDefault().putInt("InstagramThumbnailsConnect.PREF_THUMB_LAST_INDEX", lastIndex + 1);
                            listener.onThumbSelected(this.photos.get(lastIndex + 1).getThumbUrl(), lastIndex + 1);
                        }
                    } else {
                        // Online with no cached next page: fetch it now and show its first item,
                        // or fall back to cycling the current page.
                        GetPhotoRequest request = new GetPhotoRequest(this.context, this.nextPageUrl, new GetPhotoRequest.GetPhotoRequestListener() {

                            @Override
                            public void onPhotosLoaded(ArrayList<GalleryPhoto> tmpPhotos, String message, String requestUrl, String nextUrl) {
                                // An empty next page keeps the current page, as an error does.
                                if (tmpPhotos.size() <= 0) {
                                    onErrorMessage(null);
                                    return;
                                }

                                Prefs.getDefault().putString("InstagramThumbnailsConnect.PREF_THUMB_LAST_URL", requestUrl);
                                Prefs.getDefault().putBoolean("InstagramThumbnailsConnect.PREF_THUMB_FORCE_LOAD_NEXT_URL", false);
                                InstagramThumbnailsConnect.this.photos = tmpPhotos;
                                InstagramThumbnailsConnect.this.nextPageUrl = nextUrl;
                                Prefs.getDefault().putInt("InstagramThumbnailsConnect.PREF_THUMB_LAST_INDEX", 0);

                                listener.onThumbSelected(InstagramThumbnailsConnect.this.photos.get(0).getThumbUrl(), 0);
                            }

                            @Override
                            public void onErrorMessage(String errorMessage) {
                                // Same fallback as offline: the force flag makes every later call
                                // try the next page before advancing.
                                Prefs.getDefault().putBoolean("InstagramThumbnailsConnect.PREF_THUMB_FORCE_LOAD_NEXT_URL", true);


                                if (lastIndex >= (photos.size() - 1)) {
                                    Prefs.getDefault().putInt("InstagramThumbnailsConnect.PREF_THUMB_LAST_INDEX", 0);
                                    listener.onThumbSelected(photos.get(0).getThumbUrl(), 0);
                                } else {
                                    Prefs.getDefault().putInt("InstagramThumbnailsConnect.PREF_THUMB_LAST_INDEX", lastIndex + 1);
                                    listener.onThumbSelected(photos.get(lastIndex + 1).getThumbUrl(), lastIndex + 1);
                                }
                            }

                            @Override
                            public void onError() {
                                // Bare errors take the same fallback path.
                                onErrorMessage(null);
                            }

                        });
                        this.executor.execute(request);
                    }
                }
            }
        }
    }

    @Override
    public void openPhoto(int index, Context context) {
        // A tap is ignored when there are no photos or the index is out of range.
        if (photos != null && index < photos.size() && index >= 0) {
            //Launching instagram based on the selected thumb with the given index
            Nav nav = new Nav("/instagram");
            // The index becomes the selected tab of the /instagram navigation target.
            nav.setSelectedTab(index);
            ReplaceInfoUtil.handleNav(nav);
        }
    }
}
