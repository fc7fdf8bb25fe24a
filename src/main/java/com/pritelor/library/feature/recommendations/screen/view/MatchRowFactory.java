/*
 * Gives the list adapter a row view for each position. A recycled view is reused when it is
 * already a MatchRowView; otherwise a new row is built with the shared view factory and the
 * current wide-layout flag.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.content.Context;
import android.view.View;

/**
 * View factory for rows so that we can populate our list with rows instead of matches
 */
public class MatchRowFactory {
    private final MatchViewFactory viewFactory;
    private boolean wideLayout;

    public MatchRowFactory(MatchViewFactory viewFactory, boolean wideLayout) {
        this.viewFactory = viewFactory;
        this.wideLayout = wideLayout;
    }

    public MatchRowView obtainRow(final Context context, final View recycledView) {
        final MatchRowView matchRow;
        if (recycledView instanceof MatchRowView) {
            matchRow = (MatchRowView) recycledView;
            // applyLayout resets the weight sum but not the row's own getWideLayout value, which
            // is fixed at construction. So a reused row that differs from the current flag goes
            // through this call each time it is reused.
            if (wideLayout != matchRow.getWideLayout()) {
                matchRow.applyLayout(wideLayout);
            }
        } else {
            matchRow = new MatchRowView(context, viewFactory, wideLayout);
        }

        return matchRow;
    }

    /**
     * Only rows obtained after this call see the new value.
     */
    public void setWideLayout(boolean wideLayout) {
        this.wideLayout = wideLayout;
    }
}
