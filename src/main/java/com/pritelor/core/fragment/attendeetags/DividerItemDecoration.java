/*
 * Draws the theme's listDivider drawable below each visible child of a RecyclerView, across the
 * padded width. Drawing happens in onDraw, beneath the item views. When includeLast is false, the
 * last attached child gets no divider.
 */
package com.pritelor.core.fragment.attendeetags;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider for tags list
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    /**
     * Single theme attribute whose drawable becomes the divider.
     */
    private final int[] attrs = new int[]{android.R.attr.listDivider};

    /**
     * Indicates if the divider should be drawn after the last item
     */
    private boolean includeLast = false;

    public DividerItemDecoration(Context context, boolean includeLast) {
        // The styled attributes are read once and recycled right away, as TypedArray requires.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
        this.includeLast = includeLast;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Dividers span the RecyclerView's width minus its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();

        // getChildCount counts only attached children, so the skipped one is the last visible row.
        // With 5 children, dividers go under the first 4; with 0, the count becomes -1 and the
        // loop does not run.
        if (!includeLast) {
            childCount--;
        }

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts below the child's bottom margin: bottom 120, margin 0 and
            // intrinsic height 2 give bounds 120 to 122.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
