/*
 * Turns a text payload into a black-and-white barcode bitmap using ZXing. The constructor resolves
 * the format name once, and generateBitmap then encodes the content at the requested size and
 * paints one pixel per matrix cell. Any failure while encoding is logged and yields a null bitmap,
 * which callers pass straight to an ImageView.
 */
package com.pritelor.screen.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.selbero.azimov.util.Log;

import java.util.Locale;

/**
 * Generate a barcode bitmap
 */
public class BarcodeGenerator {

    private final int width;

    private final int height;

    private final String content;

    /**
     * Null when the name given to the constructor matched no ZXing format.
     */
    private BarcodeFormat format;

    public BarcodeGenerator(int width, int height, String format, String content) {
        this.width = width;
        this.height = height;
        this.content = content;
        this.format = parseFormat(format);
    }

    /**
     * Matches case-insensitively and ignoring underscores, so "qr_code" and "QrCode" both become
     * "QRCODE" and resolve to QR_CODE; a null or unknown name gives null.
     */
    private BarcodeFormat parseFormat(String format) {
        if (format != null) {

            String upperCased = format.toUpperCase(Locale.US).replace("_", "");

            for (BarcodeFormat value : BarcodeFormat.values()) {
                if (value.toString().replace("_", "").equals(upperCased)) {
                    return value;
                }
            }
        }
        return null;
    }

    public Bitmap generateBitmap() {
        MultiFormatWriter writer = new MultiFormatWriter();
        Bitmap bmp = null;
        try {

            BitMatrix bm = writer.encode(content, format, width, height, null);
            // Bitmap size is taken from the matrix rather than the requested width and height, so
            // the loops index only cells the matrix actually has.
            final int width = bm.getWidth();
            final int height = bm.getHeight();
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    boolean set = bm.get(x, y);
                    bmp.setPixel(x, y, set ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (Exception e) {
            // Every encoding error lands here, so the method returns null instead of throwing.
            Log.info("Barcode", "generateQRCode", e);
        }
        return bmp;
    }
}
