package com.pritelor.library.feature.recommendations.screen.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pritelor.library.feature.recommendations.screen.view.model.MatchGroup;
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModel;

/**
 * This class is a horizontal layout managing populating itself with multiple match views
 */
public class MatchRowView extends LinearLayout {
    private MatchGroup group;
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener clickListener;
    private final MatchViewFactory viewFactory;
    private MatchView.OnRatingClickListener ratingClickListener;
    /**
     * Fixed at construction. applyLayout changes the weight sum but never this flag.
     */
    private final boolean wideLayout;

    public MatchRowView(Context context, MatchViewFactory viewFactory, boolean wideLayout) {
        super(context);

        this.viewFactory = viewFactory;
        this.wideLayout = wideLayout;
        applyLayout(wideLayout);
    }

    /**
     * Apply the correct layout so that we can pool MatchRowViews
     */
    public void applyLayout(boolean useWideLayout) {
        // In wide layout we show 4 weights. Default is 2.
        if (useWideLayout) {
            // With a sum of 4, a weight-1 match takes a quarter of the row width. With a sum of 2
            // it takes half.
            setWeightSum(4f);
        } else {
            setWeightSum(2f);
        }
        setOrientation(HORIZONTAL);
        // Align to start.
        setGravity(Gravity.START);
    }

    /**
     * {@link #wideLayout} can not be changed after instantiation.
     *
     * @return whether this view should be wide layout
     */
    public boolean getWideLayout() {
        return wideLayout;
    }

    public void setGroup(MatchGroup group) {
        this.group = group;
    }

    public void setItemClick(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItemLongClick(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setOnRatingClickListener(MatchView.OnRatingClickListener ratingClickListener) {
        this.ratingClickListener = ratingClickListener;
    }

    /**
     * Assumes every child is a MatchView. Adding any other view would throw ClassCastException
     * here.
     */
    @Override
    public MatchView getChildAt(int index) {
        return (MatchView) super.getChildAt(index);
    }

    /**
     * Call after setGroup and the listeners are set. Listeners set later do not reach existing
     * children. The old children go back to the factory pool before new ones are added.
     */
    public void populate() {
        // Make sure to recycle the old views
        viewFactory.recycleViews(this);

        for (int i = 0; i < group.getCount(); i++) {
            MatchViewModel match = group.getMatch(i);
            MatchView matchView = createView(match);

            matchView.setOnLongClickListener(longClickListener);
            matchView.setOnClickListener(clickListener);

            matchView.setOnRatingClickListener(ratingClickListener);

            // Zero width plus a weight lets LinearLayout split the row. For example, weights 1 and
            // 1 in a sum of 2 give two halves.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.weight = match.getWeight();
            matchView.setLayoutParams(lp);

            addView(matchView);
        }
    }

    private MatchView createView(MatchViewModel match) {
        return viewFactory.getView(match);
    }
}
