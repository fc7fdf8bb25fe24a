// Stand-in for SiliCompressor (com.iceteck.silicompressorr): shrinks images to at most 816x612 JPEG; videos are copied as they are (no transcoder here).
package com.iceteck.silicompressorr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class SiliCompressor {

    private static final int MAX_WIDTH = 816;
    private static final int MAX_HEIGHT = 612;
    private static final int JPEG_QUALITY = 80;

    private SiliCompressor() {
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    /**
     * Writes a smaller JPEG copy of the image into the destination folder and returns its path;
     * when the image can't be read or written, returns the original path.
     */
    public String compress(String imagePath, File destination) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return imagePath;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= MAX_WIDTH || options.outHeight / (sample * 2) >= MAX_HEIGHT) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return imagePath;
        }
        float scale = Math.min(1f, Math.min(MAX_WIDTH / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()),
                MAX_HEIGHT / (float) Math.min(bitmap.getWidth(), bitmap.getHeight())));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        destination.mkdirs();
        File out = new File(destination, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
            return out.getAbsolutePath();
        } catch (IOException e) {
            return imagePath;
        }
    }

    /** Copies the video into the destination folder and returns the copy's path. */
    public String compressVideo(String videoPath, String destinationDirectory) throws IOException {
        File source = new File(videoPath);
        File folder = new File(destinationDirectory);
        folder.mkdirs();
        File out = new File(folder, "VIDEO_" + System.currentTimeMillis() + "_" + source.getName());
        Files.copy(source.toPath(), out.toPath());
        return out.getAbsolutePath();
    }
}
