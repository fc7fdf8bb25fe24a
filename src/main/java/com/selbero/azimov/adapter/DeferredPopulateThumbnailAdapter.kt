/*
 * Holds back thumbnail loads while scroll updates arrive faster than a measured tick rate, then
 * loads the queued ones once updates slow or stop. recordTick keeps a trimmed average gap between
 * ticks, and onScrollUpdate keeps a smoothed gap between scroll callbacks. scheduleFlush compares
 * the two to set the scrolling flag and then either arms a delayed main-thread flush or flushes at
 * once. populate queues a request only after attachView has seen a view and while scrolling is
 * set.
 */
package com.selbero.azimov.adapter

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import com.selbero.azimov.util.ImageUtil
import java.lang.ref.WeakReference

class DeferredPopulateThumbnailAdapter {
    /**
     * Set only by scheduleFlush and cleared by the handler message; populate reads it to decide
     * between queueing and loading.
     */
    private var scrolling = false
    private var viewAttached = false
    private var lastUpdateTime = System.currentTimeMillis()
    private var smoothedInterval: Long = 0
    private var lastSampleTime = System.currentTimeMillis()
    private var averageDelay: Long = 0
    private var minInterval = Long.MAX_VALUE
    private var maxInterval = Long.MIN_VALUE
    private var totalInterval: Long = 0
    private var sampleCount: Int = 0
    private val pendingViews = HashSet<DeferredPopulateImageView>()

    /**
     * Message 0 is the delayed flush, and it runs on the main looper.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                scrolling = false
                flushPendingViews()
            }
        }
    }

    private class DeferredPopulateImageView(
        val id: Any,
        imageView: ImageView,
        val url: String?,
        val placeholder: Drawable
    ) {

        val imageView: WeakReference<ImageView> = WeakReference(imageView)

        /**
         * Entries match when they refer to the same live ImageView, so a newer request for a
         * reused view replaces the older one; once the view is collected, an entry equals only
         * itself.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }

            if (other !is DeferredPopulateImageView) {
                return false
            }

            val view1 = imageView.get()
            val view2 = other.imageView.get()

            return view1 != null && view1 == view2
        }

        override fun hashCode(): Int {
            return imageView.get()?.hashCode() ?: 0
        }
    }

    /**
     * With gaps of 10, 20, 30, 40, 50 and 60 ms, the sixth sample drops min 10 and max 60, giving
     * (210 - 70) / 4 = 35 ms; up to five samples the plain mean is used, and the first gap counts
     * from construction.
     */
    private fun updateAverageDelay() {
        val currentTime = System.currentTimeMillis()
        val interval = currentTime - lastSampleTime

        lastSampleTime = currentTime

        sampleCount++

        totalInterval += interval

        // Update min and max intervals
        minInterval = if (interval < minInterval) interval else minInterval
        maxInterval = if (interval > maxInterval) interval else maxInterval

        // Calculate trimmed average
        averageDelay = if (sampleCount > 5) {
            val trimmedTotalInterval = totalInterval - maxInterval - minInterval
            trimmedTotalInterval / (sampleCount - 2)
        } else {
            totalInterval / sampleCount
        }
    }

    /**
     * Each new gap weighs half: an old value of 40 ms and a 20 ms gap give 30 ms.
     */
    private fun updateSmoothedInterval() {
        val currentTime = System.currentTimeMillis()
        val interval = currentTime - lastUpdateTime

        lastUpdateTime = currentTime

        // Apply exponential smoothing
        smoothedInterval = (interval + smoothedInterval) / 2
    }

    /**
     * Updates faster than the tick average keep scrolling true and push the flush to twice the
     * average after the latest update, for example 70 ms for a 35 ms average; a slower update
     * while scrolling flushes at once and clears the flag.
     */
    private fun scheduleFlush() {
        val forceUpload = smoothedInterval < averageDelay

        if (forceUpload || !scrolling) {
            handler.removeMessages(0)
            handler.sendEmptyMessageDelayed(0, averageDelay * 2)
        } else {
            flushPendingViews()
        }

        scrolling = forceUpload
    }

    private fun flushPendingViews() {
        val views: Set<DeferredPopulateImageView>

        synchronized(pendingViews) {
            // Snapshot and clear under the lock so that loading runs outside it.
            views = HashSet(pendingViews)
            pendingViews.clear()
        }

        for (view in views) {
            val imageView = view.imageView.get()

            if (imageView != null) {
                val tag = imageView.tag

                // A view rebound to another tag since it was queued is skipped.
                if (tag != null && tag == view.id) {
                    populateNow(imageView, view.url, view.placeholder)
                }
            }
        }
    }

    fun recordTick() {
        updateAverageDelay()
    }

    private fun deferPopulate(tag: Any, imageView: ImageView, url: String?, placeholder: Drawable) {
        imageView.tag = tag

        val view = DeferredPopulateImageView(tag, imageView, url, placeholder)

        synchronized(pendingViews) {
            // Remove before add because HashSet.add keeps an existing equal entry, which would
            // hold the stale url and placeholder.
            pendingViews.remove(view)
            pendingViews.add(view)
        }

        imageView.setImageDrawable(placeholder)
    }

    /**
     * Only the first non-null view turns deferral on, and nothing turns it off.
     */
    fun attachView(view: View?) {
        if (!viewAttached) {
            if (view != null) {
                viewAttached = true
            }
        }
    }

    fun onScrollUpdate() {
        updateSmoothedInterval()
        scheduleFlush()
    }

    fun populate(tag: Any, imageView: ImageView, url: String?, placeholder: Drawable) {
        if (viewAttached && scrolling) {
            deferPopulate(tag, imageView, url, placeholder)
        } else {
            populateNow(imageView, url, placeholder)
        }
    }

    private fun populateNow(imageView: ImageView, url: String?, placeholder: Drawable) {
        val populator = ImageUtil.PopulateImageView.create(imageView, url)
        populator.setPlaceholder(placeholder)
        populator.load()
    }
}
