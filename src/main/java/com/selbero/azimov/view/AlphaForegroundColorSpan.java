/*
 * A foreground color span whose alpha can be changed after creation. updateDrawState paints text
 * in the span's color with its red, green and blue kept and alpha replaced by the stored fraction.
 */
package com.selbero.azimov.view;

import android.graphics.Color;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * A {@link ForegroundColorSpan} that supports updating its alpha.
 */
public class AlphaForegroundColorSpan extends ForegroundColorSpan {

    /**
     * Fraction from 0 to 1; it defaults to 0, so text is fully transparent until setAlpha is
     * called.
     */
    private float alpha;

    public AlphaForegroundColorSpan(int color) {
        super(color);
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(this.computeAlphaColor());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(alpha);
    }

    private int computeAlphaColor() {

        int originalColor = this.getForegroundColor();
        // Example: alpha 0.5 gives (int) 127.5 = 127 as the alpha channel.
        return Color.argb((int) (alpha * 255), Color.red(originalColor), Color.green(originalColor),
                Color.blue(originalColor));
    }
}
