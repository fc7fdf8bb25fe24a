package com.selbero.azimov.view;

import android.view.View;
import android.widget.AbsListView;

/**
 * Quick return pattern for a list: the header (or footer) slides out of sight while the list
 * scrolls down and comes back as soon as it scrolls up.
 */
public class QuickReturnListViewOnScrollListener implements AbsListView.OnScrollListener {

    /**
     * Which view returns
     */
    public enum QuickReturnType {
        HEADER,
        FOOTER
    }

    private final QuickReturnType quickReturnType;
    private final View header;
    private final int minHeaderTranslation;
    private final View footer;
    private final int minFooterTranslation;

    private int previousFirstVisibleItem;
    private int previousTop;
    private boolean shown = true;

    /**
     * @param quickReturnType      which view returns
     * @param header               the header, or null
     * @param minHeaderTranslation the header's translation when hidden (negative)
     * @param footer               the footer, or null
     * @param minFooterTranslation the footer's translation when hidden (positive)
     */
    public QuickReturnListViewOnScrollListener(QuickReturnType quickReturnType, View header, int minHeaderTranslation,
                                               View footer, int minFooterTranslation) {
        this.quickReturnType = quickReturnType;
        this.header = header;
        this.minHeaderTranslation = minHeaderTranslation;
        this.footer = footer;
        this.minFooterTranslation = minFooterTranslation;
    }

    /**
     * Called when the returning view has been hidden or shown again
     *
     * @param type  which view
     * @param shown true when it is shown
     */
    public void onQuickReturnChanged(QuickReturnType type, boolean shown) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View firstChild = listView.getChildAt(0);
        if (firstChild == null) {
            return;
        }

        // how far the content moved up since the last call
        int top = firstChild.getTop();
        int delta;
        if (firstVisibleItem == previousFirstVisibleItem) {
            delta = previousTop - top;
        } else {
            delta = firstVisibleItem > previousFirstVisibleItem ? firstChild.getHeight() : -firstChild.getHeight();
        }
        previousFirstVisibleItem = firstVisibleItem;
        previousTop = top;

        View target = quickReturnType == QuickReturnType.HEADER ? header : footer;
        if (target == null || delta == 0) {
            return;
        }

        float translation;
        boolean nowShown;
        if (quickReturnType == QuickReturnType.HEADER) {
            translation = Math.max(minHeaderTranslation, Math.min(0, target.getTranslationY() - delta));
            nowShown = translation > minHeaderTranslation;
        } else {
            translation = Math.min(minFooterTranslation, Math.max(0, target.getTranslationY() + delta));
            nowShown = translation < minFooterTranslation;
        }
        target.setTranslationY(translation);

        if (nowShown != shown) {
            shown = nowShown;
            onQuickReturnChanged(quickReturnType, shown);
        }
    }
}
