package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * This view does nothing, and is used as the fallback for unsupported match types
 */
public class MatchEmptyView extends MatchView {
    public MatchEmptyView(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        // Neither clickable nor focusable, so the fallback never takes touch or focus.
        setClickable(false);
        setFocusable(false);
    }

    @Override
    protected void bindActivity(Activity activity) {
        // Remove the OnClickListener set by the MatchView parent
        setOnClickListener(null);
    }

    /**
     * Overridden so the base handling, which tracks analytics and refreshes the data object, never
     * runs.
     */
    @Override
    public void onClick(View v) {
        // Prevent clicks from doing anything
    }
}
