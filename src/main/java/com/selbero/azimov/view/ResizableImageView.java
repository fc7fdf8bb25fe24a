/*
 * Image view whose height is derived from its width, using either a fixed width-to-height ratio
 * from the fixedRatio attribute or a setter, or else the aspect of the current drawable. The ratio
 * is applied only in onMeasure, and only while a drawable is set.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.selbero.azimov.R;
import com.selbero.azimov.util.Log;

public class ResizableImageView extends AppCompatImageView {

    /**
     * Width divided by height; zero or less means no fixed ratio, and onMeasure then falls back to
     * the drawable's intrinsic size.
     */
    private double fixedRatio = -1;

    /**
     * Constructor
     */
    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ResizableImageView);
        if (a != null) {
            final CharSequence ratio = a.getString(R.styleable.ResizableImageView_fixedRatio);
            if (ratio != null) setFixedRatioFromString(ratio.toString());
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Drawable imageDrawable = getDrawable();

        if (imageDrawable != null) {
            // Takes the offered width whatever the spec mode is, and derives the floored height
            // from it: ratio 16:9 and width 320 give floor(320 / 1.777...) = 180.
            final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

            // Without a fixed ratio the drawable's aspect is used: a 400 by 300 drawable at width
            // 320 gives 320 * 300 / 400 = 240.
            final int measuredHeight = (int) ((fixedRatio > 0) ? Math.floor(measuredWidth / fixedRatio)
                    : Math.floor((float) measuredWidth * imageDrawable.getIntrinsicHeight() / imageDrawable.getIntrinsicWidth()));

            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Set the fixed ratio
     */
    public void setFixedRatio(float ratio) {
        fixedRatio = ratio;
    }

    /**
     * Set the fixed ratio from String
     */
    public void setFixedRatioFromString(String ratio) {
        // Only strings of digits, a colon and digits are used; anything else leaves the current
        // ratio unchanged. "4:3" gives 4 / 3.0 = 1.333.
        if (!TextUtils.isEmpty(ratio) && ratio.matches("\\d+:\\d+")) {
            String[] toks = ratio.split(":");
            fixedRatio = Integer.parseInt(toks[0]) / (double) Integer.parseInt(toks[1]);
        }
    }

    @Override
    public void setImageResource(int resId) {
        // An OutOfMemoryError while loading the image is caught and logged instead of propagating,
        // after asking the runtime to collect garbage.
        try {
            super.setImageResource(resId);
        } catch (OutOfMemoryError e) {
            System.gc();
            Log.info("ResizableImageView", "OutOfMemoryError", e);
        }
    }
}
