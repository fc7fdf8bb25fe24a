/*
 * A LinearLayout that, after normal measuring, spreads any unused width equally over its children.
 * It sums each child's measured width plus horizontal margins. When that total is less than the
 * inner width, it measures each child again at an exact width with an equal share added.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontally filling linear layout
 */
public class AutoFillLinearLayout extends LinearLayout {
    public AutoFillLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int childCount = getChildCount();
        // With no children there is nothing to stretch, which also keeps the later division by
        // childCount off zero.
        if (childCount > 0) {
            // count up total width of all children elements
            int totalChildWidths = 0;
            for (int counter = 0; counter < childCount; counter++) {

                final View child = getChildAt(counter);
                if (child != null) {
                    LayoutParams childParams = (LayoutParams) child.getLayoutParams();
                    totalChildWidths += child.getMeasuredWidth() + childParams.leftMargin + childParams.rightMargin;
                }
            }

            // The inner width excludes the layout's own horizontal padding.
            int parentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            // if total width of children is NOT filling the parent - we will grow all the elements width so that they fill the parent
            // width.
            if (parentWidth > totalChildWidths) {
                // Integer division drops the remainder: 302 px inner width and 240 px of children
                // across 3 children gives 20 px each, leaving 2 px unused.
                int pxWidthToAddToEachChild = (parentWidth - totalChildWidths) / childCount;
                for (int counter = 0; counter < childCount; counter++) {
                    final View child = getChildAt(counter);
                    LayoutParams params = (LayoutParams) child.getLayoutParams();
                    int heightPadding = getPaddingTop() + getPaddingBottom();
                    // The height spec is rebuilt from the parent spec and the child's layout
                    // height, so only the width changes.
                    int height = getChildMeasureSpec(heightMeasureSpec, heightPadding, params.height);
                    // EXACTLY fixes each child at its old measured width plus its share,
                    // overriding the first measure.
                    int width = MeasureSpec.makeMeasureSpec(child.getMeasuredWidth() + pxWidthToAddToEachChild, MeasureSpec.EXACTLY);
                    child.measure(width, height);
                }
            }
        }
    }
}
