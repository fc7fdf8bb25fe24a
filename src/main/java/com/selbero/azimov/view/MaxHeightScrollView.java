package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.selbero.azimov.util.Util;

/**
 * ScrollView whose height can be limited to a maximum
 */
public class MaxHeightScrollView extends ScrollView {

    /**
     * Limit in pixels; -1 means no limit.
     */
    private int maxHeight = -1;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a limit, an AT_MOST spec of maxHeight replaces the parent's height spec, so content
        // can be shorter but never taller.
        super.onMeasure(widthMeasureSpec, maxHeight > -1 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec);

    }

    /**
     * Set the max height that the scroll view can occupy, given in dp and converted to pixels
     *
     * @param maxHeight
     */
    public void setMaxHeight(int maxHeight) {
        // The argument is in dp; the stored value is in pixels.
        this.maxHeight = Util.dipToPixels(maxHeight);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
