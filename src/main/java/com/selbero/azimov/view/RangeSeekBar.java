/*
 * Draws a horizontal two-thumb selector over a numeric range given by absoluteMin and absoluteMax,
 * and reports the chosen sub-range in the same Number type as those bounds. The selection is held
 * as normalizedMin and normalizedMax between 0 and 1. normalizedToPixel and pixelToNormalized map
 * these to and from x positions inside the padded track, and normalizedToValue maps them to values
 * through NumberType. A touch down picks the thumb under the finger, moves drag it, and lifting or
 * cancelling releases it and notifies the listener. Both normalized positions are kept across
 * recreation in the Bundle built by onSaveInstanceState.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.selbero.azimov.R;

import java.math.BigDecimal;

public class RangeSeekBar<T extends Number> extends AppCompatImageView {

    /**
     * Identifies which thumb a drag moves; pressedThumb holds null between gestures.
     */
    private enum Thumb {
        MIN, MAX
    }

    ;

    /**
     * Records which boxed type the bounds use, so that computed doubles can be turned back into
     * that type for T.
     */
    private enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        /**
         * Checks the value's runtime class in order and returns the matching constant; any other
         * Number subclass, such as BigInteger, ends in IllegalArgumentException.
         */
        public static <E extends Number> NumberType fromNumber(E value) throws IllegalArgumentException {
            if (value instanceof Long) {
                return LONG;
            }
            if (value instanceof Double) {
                return DOUBLE;
            }
            if (value instanceof Integer) {
                return INTEGER;
            }
            if (value instanceof Float) {
                return FLOAT;
            }
            if (value instanceof Short) {
                return SHORT;
            }
            if (value instanceof Byte) {
                return BYTE;
            }
            if (value instanceof BigDecimal) {
                return BIG_DECIMAL;
            }
            throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
        }

        /**
         * Narrows the double with a Java cast, so integral types drop the fraction toward zero:
         * 19.9 becomes 19 for INTEGER and -0.5 becomes 0. BIG_DECIMAL keeps the exact binary value
         * of the double.
         */
        public Number toNumber(double value) {
            switch (this) {
                case LONG:
                    return (long) value;
                case DOUBLE:
                    return value;
                case INTEGER:
                    return (int) value;
                case FLOAT:
                    return (float) value;
                case SHORT:
                    return (short) value;
                case BYTE:
                    return (byte) value;
                case BIG_DECIMAL:
                    return new BigDecimal(value);
            }
            throw new InstantiationError("can't convert " + this + " to a Number object");
        }
    }

    private final Paint paint = new Paint();
    private final Bitmap normalBitmap = android.graphics.BitmapFactory.decodeResource(getResources(),
            R.drawable.scrubber_control_normal_holo);
    private final Bitmap pressedBitmap = android.graphics.BitmapFactory.decodeResource(getResources(),
            R.drawable.scrubber_control_pressed_holo);
    /**
     * Thumb sizes come from the normal bitmap, and the pressed bitmap is positioned with these
     * same sizes.
     */
    private final float thumbWidth = normalBitmap.getWidth();
    private final float thumbHalfWidth = 0.5f * thumbWidth;
    private final float thumbHalfHeight = 0.5f * normalBitmap.getHeight();
    /**
     * onDraw makes the track exactly this many pixels tall, centred vertically; it is 30% of the
     * thumb's half height.
     */
    private final float trackHalfHeight = thumbHalfHeight * 0.3f;
    /**
     * Keeps the track ends half a thumb in from each side, so a thumb centred at normalized 0 or 1
     * is drawn fully inside the view.
     */
    private final float thumbPadding = thumbHalfWidth;
    private final T absoluteMin;
    private final T absoluteMax;
    /**
     * Bounds cached as doubles, since all interpolation is done in double arithmetic whatever T
     * is.
     */
    private final double minValue;
    private final double maxValue;
    private final NumberType numberType;
    /**
     * Selection as fractions of the track; the setters keep 0 <= normalizedMin <= normalizedMax <=
     * 1.
     */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private Thumb pressedThumb = null;
    /**
     * When false, the listener hears only the final values on ACTION_UP or ACTION_CANCEL, not each
     * ACTION_MOVE.
     */
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;
    /**
     * Reused by every onDraw call for both the gray track and the active range.
     */
    private RectF trackRect = new RectF();

    /**
     * Constructor
     */
    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) throws IllegalArgumentException {
        super(context);

        this.absoluteMin = absoluteMinValue;
        this.absoluteMax = absoluteMaxValue;
        minValue = absoluteMinValue.doubleValue();
        maxValue = absoluteMaxValue.doubleValue();
        // The number type is taken from the minimum bound only; an unsupported type throws here,
        // before the view can be used.
        numberType = NumberType.fromNumber(absoluteMinValue);
    }

    private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
        final Bitmap buttonToDraw = pressed ? pressedBitmap : normalBitmap;

        // Centres the bitmap horizontally on screenCoord and vertically in the view's current
        // height.
        canvas.drawBitmap(buttonToDraw, screenCoord - thumbHalfWidth, getHeight() * 0.5f - thumbHalfHeight, paint);
    }

    /**
     * Linear interpolation between the bounds, then conversion to T: with bounds 10 and 50 and
     * normalized 0.25, v = 10 + 0.25 * 40 = 20. The unchecked cast to T holds because numberType
     * came from absoluteMin.
     */
    private T normalizedToValue(double normalized) {
        double v = minValue + normalized * (maxValue - minValue);

        return (T) numberType.toNumber(v);
    }

    /**
     * Clamps to [normalizedMin, 1] and schedules a redraw: with normalizedMin 0.4, a request of
     * 0.2 yields 0.4, so the max thumb stops at the min thumb instead of crossing it.
     */
    private void setNormalizedMaxValue(double value) {
        normalizedMax = Math.max(0d, Math.min(1d, Math.max(value, normalizedMin)));
        invalidate();
    }

    /**
     * Mirror of setNormalizedMaxValue: clamps to [0, normalizedMax], so the min thumb cannot pass
     * the max thumb.
     */
    private void setNormalizedMinValue(double value) {
        normalizedMin = Math.max(0d, Math.min(1d, Math.min(value, normalizedMax)));
        invalidate();
    }

    public T getAbsoluteMaxValue() {
        return absoluteMax;
    }

    public T getAbsoluteMinValue() {
        return absoluteMin;
    }

    /**
     * Selected values are recomputed from the normalized positions on each call, so they carry the
     * truncation of toNumber rather than the exact value passed to a setter.
     */
    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMax);
    }

    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw seek bar background line
        trackRect.left = thumbPadding;
        // Top and bottom sit half a track height either side of the view's vertical centre; the
        // active range below keeps these and changes only left and right.
        trackRect.top = (getHeight() - trackHalfHeight) * 0.5f;
        trackRect.right = getWidth() - thumbPadding;
        trackRect.bottom = (getHeight() + trackHalfHeight) * 0.5f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        canvas.drawRect(trackRect, paint);

        // draw seek bar active range line
        trackRect.left = normalizedToPixel(normalizedMin);
        // The active segment runs between the two thumb centres and is painted over the gray
        // track; the thumbs are drawn last so they sit on top of both.
        trackRect.right = normalizedToPixel(normalizedMax);

        paint.setColor(getResources().getColor(R.color.blue_ics_light));
        canvas.drawRect(trackRect, paint);

        // draw minimum thumb
        drawThumb(normalizedToPixel(normalizedMin), Thumb.MIN.equals(pressedThumb), canvas);

        // draw maximum thumb
        drawThumb(normalizedToPixel(normalizedMax), Thumb.MAX.equals(pressedThumb), canvas);
    }

    /**
     * Width is the offered size unless unconstrained, then 200 pixels; height is the thumb bitmap
     * height capped by any offered height, so an EXACTLY spec taller than the bitmap still
     * measures only the bitmap height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default width when the width is unconstrained
        final int desiredWidth = 200;

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int measureWidth = widthMode == MeasureSpec.UNSPECIFIED ? desiredWidth : MeasureSpec.getSize(widthMeasureSpec);

        final int normalBitmapHeight = normalBitmap.getHeight();

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int measuredHeight = heightMode == MeasureSpec.UNSPECIFIED ? normalBitmapHeight : Math.min(normalBitmapHeight,
                MeasureSpec.getSize(heightMeasureSpec));

        setMeasuredDimension(measureWidth, measuredHeight);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // The cast expects the Bundle made by onSaveInstanceState, and the keys SUPER, MIN and MAX
        // must stay in step with it.
        final Bundle bundle = (Bundle) parcelable;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMin = bundle.getDouble("MIN");
        normalizedMax = bundle.getDouble("MAX");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        // Wraps the superclass state so onRestoreInstanceState can hand it back before reading the
        // positions.
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMin);
        bundle.putDouble("MAX", normalizedMax);
        return bundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch down only picks the thumb under the finger, or null when it lands away from
        // both, and returns true so the view keeps receiving the rest of the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedThumb = thumbAt(event.getX());
            invalidate();
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Moves in a gesture that began away from both thumbs change nothing.
                if (pressedThumb == null) {
                    break;
                }

                boolean invalidated = false;
                if (Thumb.MIN.equals(pressedThumb)) {
                    setNormalizedMinValue(pixelToNormalized(event.getX()));
                    invalidated = true;
                } else if (Thumb.MAX.equals(pressedThumb)) {
                    setNormalizedMaxValue(pixelToNormalized(event.getX()));
                    invalidated = true;
                }

                // Notify listener
                if (notifyWhileDragging && invalidated && (listener != null)) {
                    // isMidDragging true marks an update sent while the finger is still down.
                    listener.onRangeChanged(getSelectedMinValue(), getSelectedMaxValue(), true);
                }

                break;
            // Lifting or cancelling always releases the thumb and reports the final range with
            // isMidDragging false, including gestures that pressed no thumb.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = null;
                invalidate();

                // Notify listener
                if (listener != null) listener.onRangeChanged(getSelectedMinValue(), getSelectedMaxValue(), false);
                break;
        }

        // Event was handled
        return true;
    }

    /**
     * Set the Notify While Dragging
     */
    public void setNotifyWhileDragging(boolean value) {
        this.notifyWhileDragging = value;
    }

    /**
     * Set the Change Listener
     */
    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Set the Maximum Value
     */
    public void setSelectedMaxValue(T value) {
        // With equal bounds every value maps to the same place, so the max thumb is pinned to the
        // right end instead.
        if (0 == (maxValue - minValue)) {
            setNormalizedMaxValue(1d);
        } else {
            setNormalizedMaxValue(valueToNormalized(value));
        }
    }

    /**
     * Set the Minimum Value
     */
    public void setSelectedMinValue(T value) {
        // With equal bounds the min thumb is pinned to the left end.
        if (0 == (maxValue - minValue)) {
            setNormalizedMinValue(0d);
        } else {
            setNormalizedMinValue(valueToNormalized(value));
        }
    }

    /**
     * Returns the thumb near the screen coordinate, or null
     */
    private Thumb thumbAt(float screenCoord) {
        // A thumb counts as touched when the touch lies within half a thumb width of its centre,
        // so when the thumbs are closer than one thumb width both can match.
        final boolean minTouched = isThumbNear(screenCoord, normalizedMin);
        final boolean maxTouched = isThumbNear(screenCoord, normalizedMax);

        // When both match, a touch in the right half of the view takes the min thumb and one in
        // the left half the max thumb: at x 200 in a 300-pixel view, 200 / 300 is about 0.67, so
        // MIN is chosen, which leaves it free to move left.
        if (minTouched && maxTouched) {
            // Both thumbs touched because they are close to each other, pick one
            // by the half of the view that was touched
            return (screenCoord / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;

        } else if (minTouched) {
            return Thumb.MIN;

        } else if (maxTouched) {
            return Thumb.MAX;
        }

        return null;

    }

    /**
     * Converts a screen pixel to a normalized value
     */
    private double pixelToNormalized(float screenCoord) {
        final float width = getWidth();

        // A view no wider than the two paddings has no track, so every touch maps to 0 and the
        // division below never sees a zero or negative width.
        if (width <= 2.0f * thumbPadding) return 0d;

        // Inverse of normalizedToPixel, clamped to [0, 1]: with width 300 and padding 15, x 150
        // gives (150 - 15) / 270 = 0.5, and x 5 gives a negative result that becomes 0.
        final double result = (screenCoord - thumbPadding) / (width - 2.0f * thumbPadding);
        return Math.min(1d, Math.max(0d, result));

    }

    /**
     * Check if the screen coord is near the normalized value
     */
    private boolean isThumbNear(float touchX, double normalizedThumbValue) {
        return Math.abs(touchX - normalizedToPixel(normalizedThumbValue)) <= thumbHalfWidth;
    }

    /**
     * Convert a value to normalized position
     */
    private double valueToNormalized(T value) {
        // A zero span would divide by zero, so it returns 0. Values outside the bounds give
        // results below 0 or above 1, which the normalized setters clamp: bounds 10 and 50 map 30
        // to 0.5 and 60 to 1.25.
        if (0 == (maxValue - minValue)) return 0d;
        return (value.doubleValue() - minValue) / (maxValue - minValue);
    }

    /**
     * Returns the normalized position to a pixel position on screen
     */
    private float normalizedToPixel(double normalizedValue) {
        // Maps 0 to the left padding and 1 to width minus the right padding: with width 300 and
        // padding 15, 0.5 becomes 15 + 0.5 * 270 = 150.
        return (float) (thumbPadding + normalizedValue * (getWidth() - 2 * thumbPadding));
    }

    /**
     * Listener for changes to the range selector view
     */
    public interface OnRangeSeekBarChangeListener<T> {
        /**
         * The listener when the min and max values change
         *
         * @param minValue      the selected minimum value
         * @param maxValue      the selected maximum value
         * @param isMidDragging whether the change was triggered during a mid-drag or not
         */
        void onRangeChanged(T minValue, T maxValue, boolean isMidDragging);
    }
}
