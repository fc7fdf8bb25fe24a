/*
 * Horizontal LinearLayout with equal dp padding on every side, whose plain addView gives each
 * child an equal share of the width.
 */
package com.pritelor.core.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selbero.azimov.util.Util;

public class BarLayout extends LinearLayout {

    private final int padding;

    public BarLayout(final Context context) {
        this(context, 0);
    }

    public BarLayout(final Context context, int padding) {
        super(context);

        setOrientation(LinearLayout.HORIZONTAL);
        // The padding argument is in dp and is converted to pixels before being used on all four
        // sides.
        this.padding = Util.dipToPixels(padding);
        setPadding(this.padding, this.padding, this.padding, this.padding);
    }

    public void addViewWithParams(View view, LayoutParams params) {
        super.addView(view, params);
    }

    @Override
    public void addView(View child) {
        final LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1f;

        // Goes through super.addView with explicit params, so this override is not entered again.
        addViewWithParams(child, params);
        // Each child has weight 1 and the sum equals the child count: with 3 children each gets
        // one third. Views added directly through addViewWithParams do not update the sum.
        setWeightSum(getChildCount());
    }

}
