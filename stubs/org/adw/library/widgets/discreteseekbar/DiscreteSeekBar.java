// Stand-in for discrete-seekbar's DiscreteSeekBar (org.adw.library): a seek bar over whole values min..max, dragged by touch.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps a value clamped to min..max, set by code or by touch, and draws only a track, its filled
 * part and a thumb; unlike the library, it shows no floating bubble with the value while the thumb
 * is dragged.
 */
public class DiscreteSeekBar extends View {

    /** Told of each change of the value (fromUser: by a drag, not by setProgress) and of the start and end of a drag. */
    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int min = 0;
    private int max = 100;
    private int progress = 0;
    private OnProgressChangeListener listener;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No dsb_ attribute is read from attrs, so min, max and value start at 0, 100 and 0 whatever
     * the layout sets, unlike the library, which takes dsb_min, dsb_max and dsb_value from XML.
     */
    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setColor(Color.rgb(0x1E, 0x5A, 0xA8));
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
        max = Math.max(min, max);
        setValue(progress, false);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        min = Math.min(min, max);
        setValue(progress, false);
    }

    public int getProgress() {
        return progress;
    }

    /** Sets the value, kept inside min..max. */
    public void setProgress(int progress) {
        setValue(progress, false);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    private void setValue(int value, boolean fromUser) {
        int clamped = Math.max(min, Math.min(max, value));
        if (clamped != progress) {
            progress = clamped;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, progress, fromUser);
            }
        }
    }

    private float thumbRadius() {
        return 10 * getResources().getDisplayMetrics().density;
    }

    /** The x of a value on the track. */
    private float xOf(int value) {
        float start = getPaddingLeft() + thumbRadius();
        float usable = getWidth() - getPaddingRight() - thumbRadius() - start;
        return start + (max == min ? 0 : usable * (value - min) / (max - min));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (thumbRadius() * 3) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centre = getHeight() / 2f;
        float half = thumbRadius() / 4;
        canvas.drawRect(xOf(min), centre - half, xOf(max), centre + half, trackPaint);
        canvas.drawRect(xOf(min), centre - half, xOf(progress), centre + half, progressPaint);
        canvas.drawCircle(xOf(progress), centre, thumbRadius(), progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // fall through: a tap moves the thumb too
            case MotionEvent.ACTION_MOVE:
                float usable = Math.max(1f, xOf(max) - xOf(min));
                float fraction = Math.max(0f, Math.min(1f, (event.getX() - xOf(min)) / usable));
                setValue(min + Math.round(fraction * (max - min)), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return false;
        }
    }
}
