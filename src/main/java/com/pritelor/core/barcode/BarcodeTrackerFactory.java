package com.pritelor.core.barcode;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Gives each barcode that the detector finds a tracker that shows it on the overlay while it is in
 * view, and reports it to the callback when it first appears.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    private final GraphicOverlay<BarcodeGraphic> overlay;
    private final BarcodeResultCallback callback;

    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> overlay, BarcodeResultCallback callback) {
        this.overlay = overlay;
        this.callback = callback;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        final BarcodeGraphic graphic = new BarcodeGraphic(overlay);
        return new Tracker<Barcode>() {
            @Override
            public void onNewItem(int id, Barcode item) {
                // The graphic is on the overlay before the callback, which reads it from there.
                overlay.addGraphic(graphic);
                graphic.updateItem(item);
                callback.onBarcodeResult(new BarcodeResult(item.rawValue));
            }

            @Override
            public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
                overlay.addGraphic(graphic);
                graphic.updateItem(item);
            }

            @Override
            public void onMissing(Detector.Detections<Barcode> detections) {
                overlay.removeGraphic(graphic);
            }

            @Override
            public void onDone() {
                overlay.removeGraphic(graphic);
            }
        };
    }
}
