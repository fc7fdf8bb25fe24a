/*
 * Loads the banner carousel for a main event and hands it to a Callback. A cached JSON string
 * keyed by the banners URL is used while CacheRecordTable reports it as not expired. Otherwise a
 * GET request fetches the data, and a response that parses is cached with a refresh interval from
 * CONFIG. On the cache path the callback runs before loadBanners returns, and on the network path
 * it runs from the request listener.
 */
package com.selbero.azimov.multievent;

import android.content.Context;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.model.Cache;
import com.selbero.azimov.model.IBanner;
import com.selbero.azimov.model.MultiEventBanner;
import com.selbero.azimov.model.XomoAPI;
import com.selbero.azimov.model.baseDb.CacheRecordTable;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiEventBannerLoader {

    private static final String TAG = MultiEventBannerLoader.class.getName();

    private Context context;

    /**
     * Every branch of loadBanners ends in one call to one of these methods.
     */
    interface Callback {
        void onLoaded(LoadBannerResult result);

        void onFailure();
    }

    public MultiEventBannerLoader(Context context) {
        this.context = context;
    }

    public void loadBanners(String mainEventId, Callback callback) {
        final String url = XomoAPI.getBannersUrl(
                context, mainEventId);


        String jStr = Cache.getString(context,
                url, false);

        if (jStr != null && !CacheRecordTable.getInstance(context).isExpired(url)) {
            try {
                // fromJson returns null on its own parse errors, so this catch only covers a
                // cached string that is not a JSON object.
                LoadBannerResult result = LoadBannerResult.fromJson(new JSONObject(jStr));

                if (result != null) {
                    callback.onLoaded(result);
                } else {
                    callback.onFailure();
                }
            } catch (JSONException e) {
                Log.warn(TAG, e.getMessage());
                callback.onFailure();
            }
        } else {
            ApiRequest request = ApiRequest.create(context, url);
            request.useGet();
            request.setJsonObjectListener(new ApiRequest.OnJsonObjectListener() {
                @Override
                public void onResult(boolean success, JSONObject result) {
                    if (success) {
                        LoadBannerResult res = LoadBannerResult.fromJson(result);
                        if (res != null) {
                            // The payload is cached only after fromJson succeeds, so a rejected
                            // payload is fetched again on the next call. The interval is the
                            // configured minutes times 60, so a setting of 15 gives 900.
                            Cache.saveString(context, result.toString(),
                                    url, false);
                            CacheRecordTable.getInstance(context).setInterval(
                                    url, CONFIG.multiEventBannerRefreshIntervalMinutes() * 60);

                            callback.onLoaded(res);
                        } else {
                            callback.onFailure();
                        }
                    } else {
                        callback.onFailure();
                    }
                }
            });
            request.execute();
        }
    }

    /**
     * Holds the banner list together with the duration_sec and animation_sec settings.
     */
    public static class LoadBannerResult {
        private static final String TAG = "com.selbero.azimov.multievent.MultiEventBannerLoader.LoadBannerResult";

        private List<IBanner> banners = new ArrayList<>();
        private double durationSec;
        private double animationSec;

        public LoadBannerResult(List<IBanner> banners, double durationSec, double animationSec, double slideBackSec) {
            this.banners = banners;
            this.durationSec = durationSec;
            this.animationSec = animationSec;
        }

        public double getAnimationSec() {
            return animationSec;
        }

        public List<IBanner> getBanners() {
            return banners;
        }

        public double getDurationSec() {
            return durationSec;
        }

        /**
         * Expects banners as an array of objects with img_url and action_link, and settings with
         * duration_sec, animation_sec and slide_back_sec. A missing key, or a value that cannot be
         * read as the expected type, returns null rather than a partial result. An empty banners
         * array gives an empty list.
         */
        public static LoadBannerResult fromJson(JSONObject jsonObject) {
            try {
                List<IBanner> banners = new ArrayList<>();

                JSONArray bannerArray = jsonObject.getJSONArray("banners");

                for (int i = 0; i < bannerArray.length(); i++) {
                    JSONObject bjObj = bannerArray.getJSONObject(i);
                    banners.add(
                            new MultiEventBanner(
                                    bjObj.getString("img_url"),
                                    bjObj.getString("action_link")
                            )
                    );
                }

                JSONObject settings = jsonObject.getJSONObject("settings");

                return new LoadBannerResult(
                        banners,
                        settings.getDouble("duration_sec"),
                        settings.getDouble("animation_sec"),
                        settings.getDouble("slide_back_sec")
                );

            } catch (JSONException e) {
                Log.warn(TAG, e.getMessage());
                return null;
            }
        }

    }
}
