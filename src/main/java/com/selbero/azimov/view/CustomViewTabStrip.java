/*
 * Hands the building of each tab to a TabCreator instead of the parent strip. createTab passes the
 * position, the strip itself and the pager's adapter to that creator and returns its view
 * unchanged. None of the constructors sets a creator, so setViewCreator has to run before any tab
 * is created.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.selbero.azimov.pojo.TabCreator;

/**
 * A {@link PagerSlidingTabStrip} based extension which allows to add custom view to any tab, handling its creating
 * through the {@link TabCreator} instance which is provided to this view through the
 * {@link CustomViewTabStrip#setViewCreator(TabCreator)} method.
 *
 */
public class CustomViewTabStrip extends PagerSlidingTabStrip {

    // -----------------------------------------------------------------------------------------------------------------
    // Members.
    // -----------------------------------------------------------------------------------------------------------------

    private TabCreator viewCreator;

    // -----------------------------------------------------------------------------------------------------------------
    // Base constructors.
    // -----------------------------------------------------------------------------------------------------------------
    public CustomViewTabStrip(Context context) {
        super(context);
    }

    public CustomViewTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Overridden methods.
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    protected View createTab(final int position) {
        // viewCreator is used directly, so a strip whose setViewCreator has not run cannot build
        // tabs. pager comes from the parent class.
        return viewCreator.createTab(position, this, pager.getAdapter());
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Helpers.
    // -----------------------------------------------------------------------------------------------------------------

    public void setViewCreator(TabCreator creator) {
        // Replaces any earlier creator. Tabs already built keep the views they were given.
        this.viewCreator = creator;
    }
}
