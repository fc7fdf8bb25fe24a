// Stand-in for io.apptik.widget.MultiSlider: a horizontal slider with two thumbs over a min..max range, dragged by touch.
package io.apptik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.List;

public class MultiSlider extends View {

    /** Told when the user moves a thumb. */
    public interface OnThumbValueChangeListener {
        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }

    /** One thumb: its value, its drawable, and the drawable of the track from the thumb before it (or the start) to it. */
    public class Thumb {
        private int value;
        private Drawable thumb;
        private Drawable range;

        public int getValue() {
            return value;
        }

        public Thumb setValue(int value) {
            this.value = Math.max(min, Math.min(max, value));
            invalidate();
            return this;
        }

        public Thumb setThumb(Drawable thumb) {
            this.thumb = thumb;
            invalidate();
            return this;
        }

        public Thumb setRange(Drawable range) {
            this.range = range;
            invalidate();
            return this;
        }
    }

    /**
     * This stub always has exactly two thumbs. The library lets the number of thumbs be set and
     * thumbs be added or removed.
     */
    private final List<Thumb> thumbs = Arrays.asList(new Thumb(), new Thumb());
    private int min = 0;
    private int max = 100;
    private Drawable track;
    private OnThumbValueChangeListener listener;
    private Thumb dragged;

    public MultiSlider(Context context) {
        this(context, null);
    }

    public MultiSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes in attrs are passed only to View. Slider settings given in layout XML, such
     * as min, max, thumb count or drawables, have no effect in this stub, unlike the library,
     * which reads them. The second thumb starts at max, so the two thumbs span the default range
     * 0..100.
     */
    public MultiSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbs.get(1).value = max;
    }

    public int getMin() {
        return min;
    }

    /** Thumbs that were at the old minimum stay at the minimum; the others are kept inside the range. */
    public void setMin(int min) {
        for (Thumb thumb : thumbs) {
            thumb.value = thumb.value == this.min ? min : thumb.value;
        }
        this.min = min;
        this.max = Math.max(min, max);
        clampThumbs();
    }

    public int getMax() {
        return max;
    }

    /** Thumbs that were at the old maximum stay at the maximum; the others are kept inside the range. */
    public void setMax(int max) {
        for (Thumb thumb : thumbs) {
            thumb.value = thumb.value == this.max ? max : thumb.value;
        }
        this.max = max;
        this.min = Math.min(min, max);
        clampThumbs();
    }

    private void clampThumbs() {
        for (Thumb thumb : thumbs) {
            thumb.setValue(thumb.value);
        }
    }

    public Thumb getThumb(int index) {
        return thumbs.get(index);
    }

    public void setTrackDrawable(Drawable track) {
        this.track = track;
        invalidate();
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) {
        this.listener = listener;
    }

    private int thumbSize() {
        return (int) (24 * getResources().getDisplayMetrics().density);
    }

    private float xOf(int value) {
        float usable = getWidth() - getPaddingLeft() - getPaddingRight() - thumbSize();
        return getPaddingLeft() + thumbSize() / 2f + (max == min ? 0 : usable * (value - min) / (max - min));
    }

    private int valueAt(float x) {
        float usable = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - thumbSize());
        float fraction = (x - getPaddingLeft() - thumbSize() / 2f) / usable;
        return min + Math.round(Math.max(0f, Math.min(1f, fraction)) * (max - min));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(thumbSize() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centre = getHeight() / 2;
        int trackHalf = (int) (2 * getResources().getDisplayMetrics().density);
        drawBetween(canvas, track, getPaddingLeft(), getWidth() - getPaddingRight(), centre - trackHalf, centre + trackHalf);
        float start = getPaddingLeft();
        for (Thumb thumb : thumbs) {
            drawBetween(canvas, thumb.range, start, xOf(thumb.value), centre - trackHalf, centre + trackHalf);
            start = xOf(thumb.value);
        }
        int half = thumbSize() / 2;
        for (Thumb thumb : thumbs) {
            float x = xOf(thumb.value);
            drawBetween(canvas, thumb.thumb, x - half, x + half, centre - half, centre + half);
        }
    }

    private static void drawBetween(Canvas canvas, Drawable drawable, float left, float right, int top, int bottom) {
        if (drawable != null && right > left) {
            drawable.setBounds((int) left, top, (int) right, bottom);
            drawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = nearestThumb(event.getX());
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: a tap moves the thumb too
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    moveThumb(dragged, valueAt(event.getX()));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = null;
                return true;
            default:
                return false;
        }
    }

    private Thumb nearestThumb(float x) {
        Thumb nearest = null;
        for (Thumb thumb : thumbs) {
            if (nearest == null || Math.abs(xOf(thumb.value) - x) < Math.abs(xOf(nearest.value) - x)) {
                nearest = thumb;
            }
        }
        return nearest;
    }

    /** A thumb does not pass its neighbours. */
    private void moveThumb(Thumb thumb, int value) {
        int index = thumbs.indexOf(thumb);
        int low = index > 0 ? thumbs.get(index - 1).value : min;
        int high = index < thumbs.size() - 1 ? thumbs.get(index + 1).value : max;
        int newValue = Math.max(low, Math.min(high, value));
        if (newValue != thumb.value) {
            thumb.setValue(newValue);
            if (listener != null) {
                listener.onValueChanged(this, thumb, index, newValue);
            }
        }
    }
}
