package com.selbero.azimov.view;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * An adapted version of custom type face span. On text draw, the style
 * of that text is checked against the style of the target typeface. If the
 * styles differ and the on text style is defined as bold or
 * italic, then that style is synthesized by boldening or italizing
 * the text appropriately - else the styles are all retained.
 *
 */
public class AzimovTypeFaceSpan extends TypefaceSpan {

    /**
     * The constructor
     *
     * @param family the family to use
     * @param type   the type-face
     */
    public AzimovTypeFaceSpan(String family, Typeface type) {
        super(family);
        mTypeface = type;
    }

    /**
     * Applies the type face to the paint
     *
     * @param paint    the paint
     * @param newType  the new type face to be applied to the paint
     */

    private static void applyTypeface(Paint paint, Typeface newType) {

        // the original type of the paint, may be null
        Typeface tf = paint.getTypeface();
        // 0 = default style: "regular, no fancy-styled font"
        int tfStyle = (tf != null) ? tf.getStyle() : 0;
        // new type style bits to fake
        int fakeStyle = tfStyle & ~newType.getStyle();

        if ((fakeStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fakeStyle & Typeface.ITALIC) != 0) {
            // A negative skew slants the glyphs to the right to simulate italic.
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(newType);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // The same adjustment is made when measuring and when drawing, so the measured width
        // matches the drawn text.
        applyTypeface(tp, mTypeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, mTypeface);
    }

    /**
     * The font
     */
    private final Typeface mTypeface;

}
