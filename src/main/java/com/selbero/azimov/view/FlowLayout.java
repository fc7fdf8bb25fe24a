/*
 * Places children left to right in rows and starts a new row when the next child would pass the
 * right padding, with horizontal and vertical gaps read from dimension resources. onMeasure
 * measures each visible child and walks this wrap rule to find the height of the rows. onLayout
 * walks the same rule again to place them, so the two loops must stay in step. A maxLines of 0
 * means no limit; otherwise wrapping stops after that many rows.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;

/**
 * A layout that places its children in rows, starting a new row when the
 * current one is full. The number of rows can be limited with the maxLines attribute.
 */

public class FlowLayout extends ViewGroup {

    private int horizontalSpacing;
    private int verticalSpacing;
    /**
     * 0 means unlimited; it is compared with the number of wraps, so the count of visible rows
     * equals this value.
     */
    private int maxLines = 0;

    public FlowLayout(Context context) {
        super(context);
        maxLines = 0;
        loadSpacing();
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        readAttributes(attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        loadSpacing();
    }

    /**
     * Load padding values
     */
    private void loadSpacing() {
        horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.flowlayout_horizontal_padding);
        verticalSpacing = getResources().getDimensionPixelSize(R.dimen.flowlayout_vertical_padding);
    }

    /**
     * Reads styleable attributes
     * @param attrs
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray array = getContext()
                .getTheme()
                .obtainStyledAttributes(attrs, R.styleable.FlowLayout, 0, 0);
        try {
            // A missing attribute yields 0, which turns the row limit off; recycle sits in the
            // finally block so the array is returned even if reading throws.
            maxLines = array.getInteger(R.styleable.FlowLayout_maxLines, 0);
        } finally {
            array.recycle();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int lineHeight = 0;
        int lines = 0;
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int childw = child.getMeasuredWidth();
                int childh = child.getMeasuredHeight();

                if (xpos + childw + getPaddingRight() > width) {
                    lines += 1;
                    // With maxLines 2, the second wrap makes lines 2 and returns, so that child
                    // and all later ones are given empty bounds.
                    if (maxLines != 0 && lines >= maxLines) {
                        // Zero bounds keep the cut-off children from drawing at positions left
                        // over from an earlier layout pass.
                        for (int j = i; j < getChildCount(); j++) {
                            getChildAt(j).layout(0, 0, 0, 0);
                        }
                        return;
                    }
                    xpos = getPaddingLeft();
                    ypos += verticalSpacing + lineHeight;
                    lineHeight = childh;
                }
                // Tracks the tallest child in the current row; heights 40 then 60 give 60.
                lineHeight = Math.max(childh, lineHeight);

                child.layout(xpos, ypos, xpos + childw, ypos + childh);
                xpos += childw + horizontalSpacing;
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int lineHeight = 0;
        int lines = 0;
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        // Asks for 100 px: under EXACTLY the offered size is used, under AT_MOST the smaller of
        // 100 and that size, and under UNSPECIFIED 100.
        int myImgWidth = resolveSize(100, widthMeasureSpec);

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Child specs come from this view's own specs with no padding subtracted, so a
                // match_parent child may be offered the full width including padding.
                child.measure(
                        getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width),
                        getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));

                int childw = child.getMeasuredWidth();
                int childh = child.getMeasuredHeight();

                if (xpos + childw + getPaddingRight() > myImgWidth) {
                    lines += 1;
                    if (maxLines != 0 && lines >= maxLines) {
                        // Stops at the same wrap where onLayout cuts off, so children past the
                        // limit are not measured in this pass and the height covers only the shown
                        // rows.
                        break;
                    }
                    xpos = getPaddingLeft();
                    ypos += verticalSpacing + lineHeight;
                    lineHeight = childh;
                }
                lineHeight = Math.max(childh, lineHeight);
                xpos += childw + horizontalSpacing;
            }
        }

        // ypos is the top of the last row, so its height and the bottom padding complete it: top
        // padding 8, rows 40 and 30 high, gap 10 gives 8+40+10 = 58, then 58+30+8 = 96.
        int wantedHeight = 0 + ypos + lineHeight + getPaddingBottom();

        setMeasuredDimension(
                myImgWidth,
                resolveSize(wantedHeight, heightMeasureSpec));
    }

}
