/*
 * Turns image sources into what views and callers need, and keeps decoded bitmaps in one shared
 * in-memory cache. A source string is resolved by toModel in a fixed order: empty gives nothing,
 * text containing "://" is a url, then an existing file path, then a drawable looked up by that
 * name. PopulateImageView sets drawables directly and hands urls and files to Glide. Url bitmaps
 * come through the FileCache singleton, are decoded with power-of-two sampling by
 * decodeSampledBitmap and are stored in bitmapCache, which the url loaders, getCachedBitmap and
 * blurBitmap all read; clearCache empties it and Glide's memory cache together. The rest builds
 * camera and gallery intents, saves, crops and blurs bitmaps, and draws QR codes.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Reflect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Images: loading into views (Glide), bitmaps from urls through the {@link FileCache}, camera and
 * gallery picks, bitmap helpers, QR codes and the in-memory bitmap cache.
 */
public final class ImageUtil {

    /** Decoded bitmaps by url; a tenth of the heap, weighed in KB. */
    private static final LruCache<String, Bitmap> bitmapCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 10)) {
                // Weighs entries in KB so they match the capacity, which is also in KB. For
                // example, a 256 MB heap gives 26214 KB; a 1000x1000 ARGB_8888 bitmap is 4,000,000
                // bytes, or 3906 KB, so about six fit before the least recently used is evicted.
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Integer division makes a bitmap smaller than 1 KB weigh 0.
                    return value.getByteCount() / 1024;
                }
            };

    private ImageUtil() {
    }

    /** A width and a height in pixels. */
    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** Receives the bitmap of a map marker, null when it could not be loaded. */
    public interface MapMarkerCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /** The camera intent and the file it writes to; errorMessage tells why one of them is null. */
    public static class OpenCameraResult {
        /**
         * Null when the cache folder could not be made or no camera app answers the intent.
         */
        public Intent intent;
        public File file;
        public String errorMessage;
    }

    /**
     * Loads an image (url, file path or drawable name) into an image view, with a placeholder
     * until it is there.
     */
    public static class PopulateImageView {
        private final ImageView imageView;
        private final String url;
        /**
         * Shown while loading, on a Glide error, and when the source resolves to nothing; it may
         * stay null.
         */
        private Drawable placeholder;
        /**
         * True selects dontAnimate; false adds a cross-fade from the placeholder.
         */
        private boolean noFade;
        private boolean hideOnFinish;
        private OnFinishListener onCompleteListener;

        /**
         * Private, so instances come only from create, of or with, which all build the same
         * object.
         */
        private PopulateImageView(ImageView imageView, String url) {
            this.imageView = imageView;
            this.url = url;
        }

        public static PopulateImageView create(ImageView imageView, String url) {
            return new PopulateImageView(imageView, url);
        }

        /**
         * A null uri becomes a null url, which load treats as empty: placeholder shown and failure
         * reported.
         */
        public static PopulateImageView create(ImageView imageView, android.net.Uri uri) {
            return new PopulateImageView(imageView, uri == null ? null : uri.toString());
        }

        public static PopulateImageView of(ImageView imageView, String url) {
            return create(imageView, url);
        }

        public static PopulateImageView with(ImageView imageView, String url) {
            return create(imageView, url);
        }

        public PopulateImageView setPlaceholder(Drawable placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public PopulateImageView setPlaceholder(int drawableRes) {
            // The resource is resolved now from the view's context, so the view must not be null
            // here, although load tolerates a null view.
            return setPlaceholder(Reflect.getDrawable(imageView.getContext(), drawableRes));
        }

        public PopulateImageView setPlaceholder(ViewUtil.PLACEHOLDER_TYPE type) {
            return setPlaceholder(ViewUtil.createPlaceholder(imageView.getContext(), type));
        }

        public PopulateImageView setNoFade(boolean noFade) {
            this.noFade = noFade;
            return this;
        }

        /** Hides the view when the image could not be loaded. */
        public PopulateImageView setHideOnFinish(boolean hideOnFinish) {
            this.hideOnFinish = hideOnFinish;
            return this;
        }

        public PopulateImageView setOnCompleteListener(OnFinishListener listener) {
            this.onCompleteListener = listener;
            return this;
        }

        public PopulateImageView setOnFinishListener(OnFinishListener listener) {
            return setOnCompleteListener(listener);
        }

        /**
         * With a null view nothing happens and the listener is never told.
         */
        public void load() {
            if (imageView == null) {
                return;
            }
            // Nothing loadable: the placeholder is set and failure is reported at once, without
            // Glide.
            Object model = toModel(imageView.getContext(), url);
            if (model == null) {
                imageView.setImageDrawable(placeholder);
                finish(false);
                return;
            }
            // A drawable found by name is set directly and reported as success straight away.
            if (model instanceof Drawable) {
                imageView.setImageDrawable((Drawable) model);
                finish(true);
                return;
            }
            // Glide is bound to the view's context; the same placeholder serves as loading and
            // error image.
            RequestBuilder<Drawable> request = Glide.with(imageView.getContext()).load(model)
                    .placeholder(placeholder).error(placeholder)
                    .listener(new RequestListener<Drawable>() {
                        // Both callbacks return false, so Glide still puts the error or loaded
                        // drawable into the view; the listener only observes.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            finish(false);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            finish(true);
                            return false;
                        }
                    });
            if (noFade) {
                request = request.dontAnimate();
            } else {
                request = request.transition(DrawableTransitionOptions.withCrossFade());
            }
            // Starts the asynchronous load; finish runs later from the Glide callbacks.
            request.into(imageView);
        }

        /**
         * Success does not restore visibility, so a view hidden by an earlier failed load stays
         * gone.
         */
        private void finish(boolean success) {
            if (hideOnFinish && !success) {
                imageView.setVisibility(View.GONE);
            }
            if (onCompleteListener != null) {
                onCompleteListener.onFinish(success);
            }
        }
    }

    /** What Glide loads for a url: the url, a local file, or a drawable of that name. */
    private static Object toModel(Context context, String url) {
        // Order matters: a string such as "icons/star" that is not an existing file falls through
        // to a drawable lookup by that name.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Any scheme counts, so a content uri passed to create(Uri) goes to Glide as its string.
        if (url.contains("://")) {
            return url;
        }
        File file = new File(url);
        if (file.exists()) {
            return file;
        }
        return Reflect.getDrawable(context, url);
    }

    /**
     * Loads a bitmap from a url through the file cache and hands it to the listener.
     */
    public static class LoadBitmapFromUrl {
        private final String url;
        private final FileCache.ListenerBitmap listener;
        /**
         * Null means the file is decoded at full size.
         */
        private Size size;

        private LoadBitmapFromUrl(String url, FileCache.ListenerBitmap listener) {
            this.url = url;
            this.listener = listener;
        }

        public static LoadBitmapFromUrl create(String url, FileCache.ListenerBitmap listener) {
            return new LoadBitmapFromUrl(url, listener);
        }

        public LoadBitmapFromUrl setSize(int width, int height) {
            // Any non-positive dimension resets to full size.
            this.size = width > 0 && height > 0 ? new Size(width, height) : null;
            return this;
        }

        public void load() {
            // The size is part of the key, so a url asked for at 200x100 is cached as url#200x100,
            // apart from its full-size entry, which uses the bare url as getBitmapFromUrl and
            // getCachedBitmap do.
            final String key = size == null ? url : url + "#" + size.width + "x" + size.height;
            // A memory hit calls the listener synchronously with fromCache true.
            Bitmap cached = bitmapCache.get(key);
            if (cached != null) {
                listener.onBitmapLoaded(url, cached, true);
                return;
            }
            FileCache.getInstance().getFileAsync(url, new FileCache.Listener() {
                @Override
                public void onFile(String strUrl, File file, String id, boolean fromNetwork) {
                    // without a file yet the download's own call comes later
                    if (file == null && !fromNetwork) {
                        return;
                    }
                    // A null file reported from the network means the download gave nothing, so
                    // the listener gets a null bitmap.
                    Bitmap bitmap = file == null ? null : decodeSampledBitmap(file.getPath(), size);
                    if (bitmap != null) {
                        // Only decoded bitmaps are cached; a failed decode leaves the next call
                        // free to try again.
                        bitmapCache.put(key, bitmap);
                    }
                    // The third argument is fromCache, the inverse of fromNetwork.
                    listener.onBitmapLoaded(url, bitmap, !fromNetwork);
                }
            });
        }
    }

    /** Loads the marker image of a map (url or drawable name). */
    public static void loadMapMarker(String imagePath, final MapMarkerCallback callback) {
        // Urls are loaded asynchronously; other paths call back synchronously, before this method
        // returns.
        if (imagePath != null && imagePath.contains("://")) {
            LoadBitmapFromUrl.create(imagePath, (url, bitmap, fromCache) -> callback.onBitmapLoaded(bitmap)).load();
        } else {
            Object model = toModel(Controller.getAppContext(), imagePath);
            // Files are sampled to screen size; a null, missing or unknown source yields a null
            // bitmap.
            callback.onBitmapLoaded(model instanceof Drawable ? toBitmap((Drawable) model)
                    : model instanceof File ? loadBitmap((File) model) : null);
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable hands back its own bitmap rather than a copy.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a size, and
        // createBitmap rejects non-positive sizes, hence the floor of 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** The bitmap of a url if it is in memory or in the file cache, else null. */
    public static Bitmap getCachedBitmap(String url) {
        return getCachedBitmap(url, null);
    }

    public static Bitmap getCachedBitmap(String url, Size size) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The memory cache is read by the bare url only, and a bitmap decoded from the file cache
        // here is not stored, so later calls decode it again.
        Bitmap bitmap = bitmapCache.get(url);
        if (bitmap == null && FileCache.getInstance().isCached(url)) {
            bitmap = decodeSampledBitmap(FileCache.getInstance().getFileIfCached(url).getPath(), size);
        }
        return bitmap;
    }

    /** Downloads (or reads from the cache) the bitmap of a url; blocks. */
    public static Bitmap getBitmapFromUrl(String url) {
        // Decoded at screen size through loadBitmap and cached under the bare url.
        Bitmap bitmap = bitmapCache.get(url);
        if (bitmap == null) {
            File file = FileCache.getInstance().getOrDownloadFile(url);
            bitmap = file == null ? null : loadBitmap(file);
            if (bitmap != null) {
                bitmapCache.put(url, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Glide's clearMemory must be called on the main thread.
     */
    public static void clearCache() {
        bitmapCache.evictAll();
        Glide.get(Controller.getAppContext()).clearMemory();
    }

    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    /** Bytes a drawable holds in memory (its bitmap, if it has one). */
    public static long getMemorySize(Drawable drawable) {
        // Drawables without a bitmap, such as vector or colour drawables, count as 0.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return Reflect.getByteCount(((BitmapDrawable) drawable).getBitmap());
        }
        return 0;
    }

    public static Bitmap loadBitmap(File file) {
        return file == null ? null : decodeSampledBitmap(file.getPath(), getScreenSize());
    }

    /** Decodes an image file, sampled down to about the given size (null: full size). */
    public static Bitmap decodeSampledBitmap(String path, Size size) {
        // With a null size the options stay at their defaults and the file is decoded at full
        // size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (size != null) {
            // The first pass reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // The sample doubles only while both halved sides still reach the requested size. For
            // example, 4000x3000 asked at 1000x700 goes 1, 2, 4, then stops because 4000/8 is
            // below 1000, giving 1000x750. An unreadable file reports -1 sides, so the sample
            // stays 1 and the final decode returns null.
            while (options.outWidth / (sample * 2) >= size.width && options.outHeight / (sample * 2) >= size.height) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            options.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap loadBitmapFromUri(Uri uri) {
        // The stream is closed by try-with-resources; a missing file or denied access ends in a
        // logged warning and null.
        try (InputStream in = Controller.getAppContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            Log.warn("ImageUtil", "loadBitmapFromUri", e);
            return null;
        }
    }

    /** Saves a bitmap as a JPEG in the cache folder and returns its path, or null. */
    public static String saveBitmapToFile(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // A random name means each call writes a new file, never replacing an earlier one.
        File file = new File(Model.getCacheDirPath(Controller.getAppContext()), UUID.randomUUID() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            Log.warn("ImageUtil", "saveBitmapToFile", e);
            return null;
        }
    }

    /** The file path of a picked gallery image, or null when the provider gives none. */
    public static String getGalleryPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // File uris carry the path directly; other uris ask the provider for the DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // A null cursor is allowed, because try-with-resources skips closing a null resource.
        try (android.database.Cursor cursor = Controller.getAppContext().getContentResolver()
                .query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // Provider failures, such as an unknown column, are logged and turn into null.
            Log.warn("ImageUtil", "getGalleryPath", e);
        }
        return null;
    }

    /** Opens the gallery to pick an image; the result comes to the fragment's onActivityResult. */
    public static void pickImage(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, requestCode);
    }

    /** Makes a camera intent that writes to a new file in the cache sub folder cacheName. */
    public static OpenCameraResult openCameraIntent(Context context, String cacheName) {
        // Each failure path returns early with errorMessage set and intent null.
        OpenCameraResult result = new OpenCameraResult();
        File dir = new File(Model.getCacheDirPath(context), cacheName);
        if (!FileUtil.ensureDirectory(dir)) {
            result.errorMessage = "Could not create " + dir;
            return result;
        }
        // A millisecond timestamp names the photo file.
        result.file = new File(dir, System.currentTimeMillis() + ".jpg");
        result.intent = Util.createImageCaptureIntent(context, result.file);
        // resolveActivity gives null when no installed app handles the intent; the file is still
        // set, but no photo is taken.
        if (result.intent == null || result.intent.resolveActivity(context.getPackageManager()) == null) {
            result.intent = null;
            result.errorMessage = "No camera app found";
        }
        return result;
    }

    /** Crops a bitmap to its centred square with rounded corners. */
    public static Bitmap cropToRoundedSquare(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Takes the centred square. For example, 400x300 gives side 300, starting at x 50 and y 0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The corner radius is a tenth of the side, 30 pixels for a 300-pixel square.
        new Canvas(out).drawRoundRect(new RectF(0, 0, side, side), side / 10f, side / 10f, paint);
        return out;
    }

    /** A blurred copy of a bitmap, cached in memory under its url and radius. */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, String url, Integer radius) {
        if (bitmap == null) {
            return null;
        }
        // The key joins radius and url, so one url blurred at two radii is cached twice; a null
        // radius gives its own key, although it blurs like 0.
        String key = "blur_" + radius + "_" + url;
        // Without a url, nothing is read from or written to the cache.
        Bitmap blurred = url == null ? null : bitmapCache.get(key);
        if (blurred == null) {
            // A radius of 0 or null returns an unblurred copy.
            blurred = boxBlur(bitmap, radius == null ? 0 : radius);
            if (url != null) {
                bitmapCache.put(key, blurred);
            }
        }
        return blurred;
    }

    public static Bitmap blur(Context context, Bitmap bitmap, String url, Integer radius) {
        return blurBitmap(context, bitmap, url, radius);
    }

    /** Two passes of a box blur (rows then columns). */
    private static Bitmap boxBlur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // Blurring rows, then columns, approximates a square window at the cost of two linear
        // passes.
        if (radius > 0) {
            // Rows pass: each line is width long, neighbours are 1 apart, and lines start width
            // apart.
            pixels = blurPass(pixels, width, height, radius, 1, width);
            // Columns pass: each line is height long, neighbours are width apart, and lines start
            // 1 apart.
            pixels = blurPass(pixels, height, width, radius, width, 1);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Averages each line of length length (step apart) over the window of radius. */
    private static int[] blurPass(int[] in, int length, int lines, int radius, int step, int lineStep) {
        // Writes into a new array, so every average reads only unblurred input of this pass.
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int position = 0; position < length; position++) {
                int alpha = 0, red = 0, green = 0, blue = 0, count = 0;
                // The window is clipped at the ends. With radius 2, position 0 averages positions
                // 0 to 2, so count is 3 rather than 5.
                for (int offset = Math.max(0, position - radius); offset <= Math.min(length - 1, position + radius); offset++) {
                    int pixel = in[start + offset * step];
                    alpha += Color.alpha(pixel);
                    red += Color.red(pixel);
                    green += Color.green(pixel);
                    blue += Color.blue(pixel);
                    count++;
                }
                // Each channel is averaged separately; integer division truncates.
                out[start + position * step] = Color.argb(alpha / count, red / count, green / count, blue / count);
            }
        }
        return out;
    }

    /** A QR code of the text, or null when it cannot be encoded. */
    public static Drawable getQrCodeDrawable(String text, int width, int height) {
        try {
            // The matrix can be larger than requested when the code needs more modules, so the
            // bitmap takes the matrix's sides.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return toDrawable(Controller.getAppContext(), bitmap);
        } catch (WriterException | IllegalArgumentException e) {
            // Encoding errors, and invalid arguments such as empty text, are logged and give null.
            Log.warn("ImageUtil", "getQrCodeDrawable", e);
            return null;
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Uses the application context, so it needs no caller context; loadBitmap uses it as the
     * default sampling target.
     */
    public static Size getScreenSize() {
        DisplayMetrics metrics = Controller.getAppContext().getResources().getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }
}
