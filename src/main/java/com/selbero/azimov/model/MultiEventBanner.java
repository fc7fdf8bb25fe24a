/*
 * Banner built from an image url and a link url. loadImage hands the bitmap to a FileCache
 * listener, using a bundled drawable when no image url is set.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;

public class MultiEventBanner implements IBanner {
    private String imageUrl;
    private String linkUrl;

    public MultiEventBanner(String imageUrl, String linkUrl) {
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
    }

    /**
     * Not overridden, so this is the identity hash and differs for every instance, even with equal
     * image and link urls.
     */
    @Override
    public long getSerial() {
        return this.hashCode();
    }

    @Override
    public String getLinkUrl() {
        return linkUrl;
    }

    @Override
    public void loadImage(Context ctxIn, boolean isTablet, boolean isLandscape, FileCache.ListenerBitmap  listener) {
        // For an empty url the listener gets the bundled drawable first, and execution then
        // carries on to the url load below.
        if(TextUtils.isEmpty(imageUrl)) {
            listener.onBitmapLoaded(null,
                    BitmapFactory.decodeResource(ctxIn.getResources(), R.drawable.multievent_header), false);
        }

        ImageUtil.LoadBitmapFromUrl.create(imageUrl, listener).load();

    }

    @Override
    public String name() {
        // Always empty; the banner carries no name.
        return "";
    }
}
