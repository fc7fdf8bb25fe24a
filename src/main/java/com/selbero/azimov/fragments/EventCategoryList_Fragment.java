/*
 * Supplies the event-specific pieces of a category list: the SQL loader for event categories, a
 * header title, an event placeholder image and the classes opened from a row. Each time the
 * fragment resumes it records a screen view built from the nav.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.fragments.analytics.EventListScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;

import java.lang.ref.WeakReference;

/**
 * List of Event categories
 */
public class EventCategoryList_Fragment extends AbsCategoryList_F {

    @Override
    protected SqlCursorLoader createCategoryLoader(long parentId, long topFilterId, String searchFilter, boolean showIfZero) {
        // Passes every filter through unchanged to EventCategory.loadCategories, with null as the
        // final argument.
        return EventCategory.loadCategories(getActivity(), parentId, topFilterId, searchFilter, showIfZero, null);
    }

    @Override
    protected String getHeaderTitle() {
        // The base title is passed through SEMANTICS.eventCategoryAllCellText, which decides the
        // final wording.
        return SEMANTICS.eventCategoryAllCellText(super.getHeaderTitle());
    }

    @Override
    protected Class getDetailClass() {
        // Returns this same class, so the detail class is another event category list;
        // getListDetailClass gives EventList_Activity_Fragment instead.
        return EventCategoryList_Fragment.class;
    }

    @Override
    protected Drawable getThumbnailPlaceholder() {
        return ViewUtil.createPlaceholder(getAppContext(), ViewUtil.PLACEHOLDER_TYPE.EVENT);
    }

    @Override
    protected Class getListDetailClass() {
        return EventList_Activity_Fragment.class;
    }

    /**
     * Tracks the screen view of this list
     */
    protected void trackScreenView() {

        // Both nav and a context are required, otherwise nothing is tracked. The WeakReference
        // keeps the tracked view from holding the activity alive.
        if (getNav() != null && getContext() != null){
            ScreenViewUtil.trackScreenView(new EventListScreenView(getNav(), new WeakReference<>(getActivity())));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        trackScreenView();
    }

    @Override
    protected String getCategoryKey() {
        return "event_category";
    }
}
