/*
 * Draws one green four-pixel outline around the barcode it was last given and nothing when it has
 * none. The tracker in BarcodeTrackerFactory creates one per detected barcode and feeds it through
 * updateItem. draw may run on a different thread from updateItem, so the barcode is shared through
 * a volatile field.
 */
package com.pritelor.core.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Outlines a detected barcode on the camera preview's overlay.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private final Paint paint = new Paint();
    /**
     * Written by updateItem and read by draw and getBarcode; volatile so every thread sees the
     * latest barcode.
     */
    private volatile Barcode barcode;

    BarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
    }

    public Barcode getBarcode() {
        return barcode;
    }

    void updateItem(Barcode barcode) {
        // The barcode is stored before invalidateOverlay, so any redraw that follows uses the new
        // box.
        this.barcode = barcode;
        invalidateOverlay();
    }

    @Override
    public void draw(Canvas canvas) {
        // Read once into a local, so a concurrent updateItem can't change the barcode between the
        // null check and the drawing.
        Barcode current = barcode;
        if (current == null) {
            return;
        }

        // Each edge of the detector's box is mapped separately through translateX or translateY
        // before the rectangle is stroked.
        RectF rect = new RectF(current.getBoundingBox());
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        canvas.drawRect(rect, paint);
    }
}
