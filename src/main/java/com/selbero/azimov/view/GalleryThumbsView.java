/*
 * Shows three thumbnail ImageViews in a row and keeps changing them. When attached to a window it
 * asks the provider for a thumb for every slot, then every 3 seconds on the main thread reloads
 * one slot in turn. The provider's callback supplies a URL and an integer tag. The bitmap is
 * downloaded on a ThreadManager executor and placed into the slot on the main thread together with
 * the tag, which a click hands back to the provider's openPhoto. Detaching removes the pending
 * rotation and clears autoPlay, so the next attach starts the cycle again.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.GalleryHeaderThumbsListener;
import com.selbero.azimov.interfaces.GalleryHeaderThumbsProvider;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Displays three thumbs
 */
public class GalleryThumbsView extends LinearLayout {

    /**
     * Weak references to the slot views; a slot whose view has been collected is dropped from the
     * list when its load completes.
     */
    private List<WeakReference<ImageView>> thumbViews;
    /**
     * True while rotation is scheduled; it keeps a second attach from starting another cycle and
     * decides whether rotateTask posts itself again.
     */
    private boolean autoPlay;
    private Handler handler;
    private Runnable rotateTask;
    private int currentIndex;
    private Context context;
    private GalleryHeaderThumbsProvider provider;

    public GalleryThumbsView(Context context) {
        super(context);
        initViews(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs only when not already cycling; the first rotation follows 3000 ms after the initial
        // loads.
        if (!autoPlay && thumbViews != null) {
            for (int j = 0; j < thumbViews.size(); j++) {
                loadThumb(j);
            }
            handler.postDelayed(rotateTask, 3000);
            autoPlay = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (rotateTask != null) {
            handler.removeCallbacks(rotateTask);
        }
        // Clearing the flag also stops a rotateTask that is running at this moment from posting
        // itself again.
        autoPlay = false;
    }

    /**
     * Set the provider of the thumbs
     *
     * @param provider
     */
    public void setGalleryHeaderThumbsProvider(GalleryHeaderThumbsProvider provider) {
        this.provider = provider;
    }

    private void initViews(Context context) {

        this.context = context;
        thumbViews = new ArrayList<WeakReference<ImageView>>();

        int padding = Util.dipToPixels(10);
        setPadding(0, padding, 0, padding);

        ImageView imageThumb;
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int j = 0; j < 3; j++) {
            imageThumb = (ImageView) inflater.inflate(
                    R.layout.gallery_thumb, this, false);
            addView(imageThumb);
            imageThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is set only once a bitmap has loaded, so clicks on an empty slot are
                    // ignored.
                    if (provider != null && v.getTag() != null && v.getTag() instanceof Integer) {
                        provider.openPhoto((Integer) v.getTag(), GalleryThumbsView.this.context);
                    }
                }
            });
            thumbViews.add(new WeakReference<ImageView>(imageThumb));
        }

        handler = new Handler(Looper.getMainLooper());
        rotateTask = new Runnable() {
            @Override
            public void run() {
                // With no provider set yet the tick only reschedules, so a provider set after
                // attach is picked up on a later tick.
                if (provider != null && thumbViews != null) {
                    loadThumb(currentIndex);
                    currentIndex++;
                    if (currentIndex >= thumbViews.size()) {
                        currentIndex = 0;
                    }
                }
                // Removing first leaves at most one rotateTask queued, even if another was posted
                // while this one ran.
                handler.removeCallbacks(rotateTask);
                if (autoPlay) {
                    handler.postDelayed(rotateTask, 3000);
                }
            }
        };

    }

    private void loadThumb(int index) {
        if (provider != null) {
            provider.requestNextThumb(new GalleryHeaderThumbsListener() {
                @Override
                public void onThumbSelected(final String url, int tag) {
                    new AsyncTask<ThumbUpdater, Void, ThumbUpdater>() {
                        @Override
                        protected ThumbUpdater doInBackground(ThumbUpdater... params) {
                            ThumbUpdater updater = params[0];
                            // An empty or null URL leaves the bitmap null, so onPostExecute
                            // changes nothing and the slot keeps its old image and tag.
                            if (!TextUtils.isEmpty(url)) {
                                updater.setBitmap(ImageUtil.getBitmapFromUrl(url));
                            }
                            return updater;
                        }

                        @Override
                        protected void onPostExecute(ThumbUpdater updater) {
                            super.onPostExecute(updater);
                            Bitmap b = updater.getBitmap();
                            if (b != null && thumbViews != null) {
                                ImageView imageView = thumbViews.get(updater.index).get();
                                if (imageView != null) {
                                    fadeIn(imageView);
                                    // Stores the provider's tag for the click handler, which
                                    // passes it back to openPhoto.
                                    imageView.setTag(Integer.valueOf(updater.tag));
                                    imageView.setImageBitmap(b);
                                } else {
                                    // Removing the entry shortens the list, so currentIndex then
                                    // wraps at the smaller size.
                                    thumbViews.remove(updater.index);
                                }
                            }
                        }
                    }.executeOnExecutor(ThreadManager.serialManager()
                            .getExecutorService(), new ThumbUpdater(index, tag, url));
                }
            });
        }
    }

    private void fadeIn(final ImageView imageView) {
        // Starts at 30% opacity and reaches full opacity over one second; fill-after keeps the
        // final alpha.
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.3f, 1.0f);
        fadeInAnimation.setDuration(1000);
        fadeInAnimation.setFillAfter(true);
        imageView.startAnimation(fadeInAnimation);
    }

    /**
     * Carries the slot index and the provider's tag to the background step and back, plus the
     * downloaded bitmap; the URL is read from the enclosing callback.
     */
    private class ThumbUpdater {
        final int index;
        private final int tag;
        private Bitmap bitmap;

        public ThumbUpdater(int index, int tag, String url) {
            this.index = index;
            this.tag = tag;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }


}
