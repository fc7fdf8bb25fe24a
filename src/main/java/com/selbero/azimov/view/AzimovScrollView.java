package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports scroll and size changes to up to two listeners. It can scroll from
 * code without telling the ScrollViewListener.
 */
public class AzimovScrollView extends ScrollView {

    /**
     * A listener for when the scroll view has changed
     */
    public interface OnChangeListener {

        /**
         * Called when the view has been scrolles
         *
         * @param view the view that has been scrolled
         */
        void onScrolled(ScrollView view, int l, int t, int oldl, int oldt);

        /**
         * Called when the size has changed
         */
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    /**
     * A listener that is notified every time a scroll view has chnaged
     */
    public interface ScrollViewListener {
        void onScrolled(AzimovScrollView scrollView, int l, int t, int oldl, int oldt);
    }

    /**
     * Receives both scroll and size changes, and scrollTo never mutes it.
     */
    private OnChangeListener onChangeListener;

    // View has been scrolled
    private ScrollViewListener scrollViewListener;
    /**
     * Cleared only while scrollTo runs.
     */
    private boolean notifyListener = true;

    public AzimovScrollView(Context context) {
        super(context);
    }

    /**
     * Detects if the view is scrollable. A view is scrollable if the child view
     * has a height that runs beyond the boundaries of this view.
     *
     * @return true if the view is scrollable
     */
    public boolean isScrollable() {
        boolean scrollable = false;
        View child = getChildAt(0);
        if (child != null) {
            int childHeight = child.getHeight();
            // Paddings count against the view. For example, height 800 with a 760 child and 20 +
            // 30 padding gives 810, so it scrolls. With no child it is never scrollable.
            scrollable = getHeight() < childHeight + getPaddingTop() + getPaddingBottom();
        }
        return scrollable;
    }

    @Override
    public int getSolidColor() {
        // A non-zero solid colour lets the framework draw fading edges as a gradient of this grey.
        // This assumes the view sits on a background of that colour.
        return Color.rgb(204, 204, 204);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The ScrollViewListener is skipped while scrollTo runs. The onChangeListener below is
        // always called.
        if (scrollViewListener != null && notifyListener) {
            scrollViewListener.onScrolled(this, l, t, oldl, oldt);
        }
        if(onChangeListener!=null) {
            onChangeListener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    /**
     * Scroll to the given position without notifying the scroll view listener
     */
    @Override
    public void scrollTo(int x, int y) {
        // Ignore this scroll to event then reactive listener again
        notifyListener = false;
        // Only callbacks fired synchronously inside super.scrollTo are muted. The flag is restored
        // straight after.
        super.scrollTo(x, y);
        notifyListener = true;
    }

    /**
     * Sets the on changed listener
     *
     * @param onChangeListener the new listener
     */
    public void setOnChangedListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Notify the on change listener
        if(onChangeListener!=null) {
            // Size changes go only to the onChangeListener.
            onChangeListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * Sets the scroll view listener
     *
     * @param scrollViewListener the listener to notify
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
}
