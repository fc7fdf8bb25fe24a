package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.selbero.azimov.model.Model;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Util class to work with the Google Map Overlay API
 */
public class MapOverlaysUtils {

    /**
     * Returns the folder for overlays
     *
     * @param context the context used to resolve the files directory
     * @return folder path for overlays
     */
    public static String getOverlaysFolder(final Context context) {
        // The returned path ends with a separator. It is returned even if mkdirs fails, in which
        // case only a log entry records it.
        final String folderPath = Model.getFilesDirPath(context) + File.separator + "overlays" + File.separator;

        final File folder = new File(folderPath);
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                Log.info(MapOverlaysUtils.class.getName(), "getOverlaysFolder failed to create folder");
                Log.verbose(MapOverlaysUtils.class.getName(), "\t" + folderPath);
            }
        }

        return folderPath;
    }

    /**
     * Adds a tile overlay to the map that loads local tile files
     *
     * @param googleMap The map to add the overlay to.
     * @param basePath The base path to find the tile files.
     * @return The added tile overlay.
     */
    public static TileOverlay addFileTileOverlay(final GoogleMap googleMap, final String basePath) {

        // Tiles are read from basePath/zoom/x/y.png, with y flipped as below.
        final String urlPattern = "file://" + basePath + "/%d/%d/%d.png";

        // 256 x 256 is the tile size in pixels the provider reports.
        final TileProvider tileProvider = new UrlTileProvider(256, 256) {

            @Override
            public synchronized URL getTileUrl(int x, int y, int zoom) {
                // tile files are stored with a flipped Y axis
                final int reversedY = ( 1 << zoom ) - y - 1;
                // At zoom 2 there are 4 rows, so map row 0 reads file 3 and row 3 reads file 0.
                // Locale.US keeps the formatted digits ASCII.
                final String s = String.format(Locale.US, urlPattern, zoom, x, reversedY);
                URL url = null;
                try {
                    url = new URL(s);
                } catch (MalformedURLException e) {
                    throw new AssertionError(e);
                }
                return url;
            }
        };

        final TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
        tileOverlayOptions.tileProvider(tileProvider);
        return googleMap.addTileOverlay(tileOverlayOptions);

    }

    /**
     * Makes a brand new overlay and adds it to the map, only showing a blank tile.
     *
     * @param googleMap Map to overlay to.
     * @return Tile overlay, if you want to reference it afterwards.
     */
    public static TileOverlay addBlankTileOverlay(GoogleMap googleMap) {
        final byte[] tile = createBlankTileBytes();
        // The same byte array is served for every x, y and zoom, so it is encoded only once.
        final TileProvider tileProvider = (x, y, z) -> new Tile(256, 256, tile);

        //make the overlay options to generate a TileOverlay from them.
        final TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
        tileOverlayOptions.tileProvider(tileProvider);

        //create the blank map, using the overlay we just created.
        return googleMap.addTileOverlay(tileOverlayOptions);
    }

    /**
     * Encodes a 256 x 256 white PNG. RGB_565 has no alpha channel, so the tile is opaque and hides
     * whatever map lies beneath it. PNG is lossless, so the quality value of 100 has no effect.
     */
    private static byte[] createBlankTileBytes() {

        //create image
        final Bitmap tile = Bitmap.createBitmap(256, 256, Bitmap.Config.RGB_565);
        final Canvas cv = new Canvas(tile);

        //fill with white
        cv.drawColor(Color.WHITE);

        //create byte stream to write to
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();

        //compress it and write to the stream.
        tile.compress(Bitmap.CompressFormat.PNG, 100, stream);

        //finally: convert the stream to a byte[] and get rid of the tile bitmap.
        final byte[] blank = stream.toByteArray();
        // The bytes are already copied out of the stream, so the bitmap's pixel memory can be
        // released now.
        tile.recycle();

        return blank;
    }
}
