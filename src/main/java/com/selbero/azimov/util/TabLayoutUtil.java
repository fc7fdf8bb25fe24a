package com.selbero.azimov.util;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

/**
 * Utility for checking whether a tab layout's content is wider than the layout
 */
public class TabLayoutUtil {

    /**
     * Returns whether the tab strip of the given layout, with its padding, is wider than the layout
     */
    public static boolean isScrollable(TabLayout layout) {
        View scrollView = layout.getChildAt(0);
        // With no child this is false. Before layout both widths are zero, which also gives false.
        return scrollView != null && layout.getWidth() < scrollView.getWidth()
                + scrollView.getPaddingLeft() + scrollView.getPaddingRight();
    }



}
