package com.pritelor.core.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages creating and binding application shortcuts
 */
public class ApplicationShortcutManager {

    private final Context context;
    private final ShortcutManager shortcutManager;
    private final Class activityClass;

    public ApplicationShortcutManager(Context context, Class activityClass) {
        this.context = context;
        // ShortcutManager exists only from API 25. On older platforms this can be null.
        this.shortcutManager = context.getSystemService(ShortcutManager.class);
        this.activityClass = activityClass;
    }

    /**
     * Clear all dynamic shortcuts
     */
    public void clearShortcuts() {
        shortcutManager.removeAllDynamicShortcuts();
    }

    /**
     * Publish dynamic shortcuts to the system shortcut manager.  This does a few things
     * <ul>
     * <li>Dispatch the database query to a background thread</li>
     * <li>Create bitmaps from the picture icon name, with a default icon if none is set</li>
     * <li>Draw the icon inset and tinted with the accent color</li>
     * <li>Put a filled circle behind each shortcut icon</li>
     * </ul>
     */
    public void publishShortcuts(ApplicationShortcutDAO shortcutDao) {

        /* We query the shortcuts on a separate thread so that we don't block the main UI thread */

        ThreadManager.serialManager().execute(new Runnable() {
            @Override
            public void run() {

                // This runs on the serial executor, never on the calling thread.
                List<ApplicationShortcut> shortcuts = shortcutDao.loadShortcuts();
                List<ShortcutInfo> shortcutInfos = new ArrayList<ShortcutInfo>();

                // The cap counts only accepted shortcuts. Rows skipped for having no title do not
                // use up a slot.
                int maxCount = shortcutManager.getMaxShortcutCountPerActivity();

                /* All the calculations of the icon size/paddings etc - these are the same  for every icon in this list */
                int maxWidth = shortcutManager.getIconMaxWidth();
                int maxHeight = shortcutManager.getIconMaxHeight();
                // Example: with a 192x192 maximum, the inset rect is (38, 38, 153, 153), giving a
                // drawable about 115 px wide.
                Point iconDimensions = new Point(maxWidth, maxHeight);
                /* The drawable is inset by 20% on each side so it sits within the central 60% of the icon */
                Rect insetDimensions = new Rect(
                        (int)(maxWidth * 0.20),
                        (int)(maxHeight * 0.20),
                        (int)(maxWidth * 0.80),
                        (int)(maxHeight * 0.80)
                );
                int colorizeColor = ContextCompat.getColor(context, R.color.colorAccent);
                int backgroundColor = ContextCompat.getColor(context, R.color.shortcut_fill);
                Paint backgroundPaint = new Paint();
                backgroundPaint.setColor(backgroundColor);

                for (int i = 0; i < shortcuts.size() && shortcutInfos.size() < maxCount; i++) {
                    ApplicationShortcut shortcut = shortcuts.get(i);

                    String title = shortcut.getTitle();
                    // skip if no title
                    if (TextUtils.isEmpty(title)) continue;

                    // An empty link gives the intent an empty data Uri rather than none.
                    Uri targetUri = shortcut.getLinkUri();

                    // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the activity and
                    // drops any activities above it.
                    Intent targetIntent = new Intent(context, activityClass)
                            .setAction(Intent.ACTION_VIEW)
                            .setData(targetUri)
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    Icon icon = createShortcutIcon(shortcut, iconDimensions, insetDimensions, backgroundPaint, colorizeColor);
                    // The serial is the shortcut id. Within one published list, each id identifies
                    // a single shortcut.
                    ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, String.valueOf(shortcut.getSerial()))
                            .setShortLabel(title)
                            .setIcon(icon)
                            .setIntent(targetIntent).build();
                    shortcutInfos.add(shortcutInfo);
                }
                // This replaces all dynamic shortcuts. An empty list removes the existing ones.
                shortcutManager.setDynamicShortcuts(shortcutInfos);
            }
        });
    }

    /**
     * Creates the shortcut icon bitmap: a filled background circle with the themed icon
     * drawn inset on top of it and tinted with the given color.
     */
    private Icon createShortcutIcon(ApplicationShortcut shortcut, Point iconDimensions, Rect insetDimensions, Paint backgroundPaint, int colorizeColor) {

        // The default icon name is used when the row has no picture.
        String pictureUrl = shortcut.getPictureUrl();
        if (TextUtils.isEmpty(pictureUrl)) {
            pictureUrl = "nav_eventbase";
        }

        // The background circle is centred with a radius of 45% of the height. For a 192 px icon,
        // that is 86.4 px, which leaves a small transparent margin.
        Bitmap shortcutIcon = Bitmap.createBitmap(iconDimensions.x, iconDimensions.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shortcutIcon);

        // create a background fill circle
        canvas.drawCircle(iconDimensions.x / 2, iconDimensions.y / 2, iconDimensions.y * 0.45f, backgroundPaint);

        // The icon is drawn after the circle so that it sits on top.
        Drawable iconDrawable = Theme.loadDrawable(pictureUrl, true);
        // If the theme cannot resolve the name, the bundled default drawable is used.
        if (iconDrawable == null) {
            iconDrawable = ContextCompat.getDrawable(context, R.drawable.nav_eventbase);
        }
        iconDrawable.setBounds(insetDimensions.left, insetDimensions.top, insetDimensions.right, insetDimensions.bottom);
        iconDrawable.setTint(colorizeColor);
        iconDrawable.draw(canvas);

        return Icon.createWithBitmap(shortcutIcon);
    }
}
