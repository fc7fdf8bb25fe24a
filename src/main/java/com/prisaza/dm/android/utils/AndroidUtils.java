/*
 * Static helpers for the SDK's Android layer: dp-to-pixel conversion, an OpenGL ES 3.0 check, a
 * touch listener that counts quick taps, opening a URL in an external viewer, and an about dialog.
 * tryOpenDeepMapTM ties the others together. It sizes the dialog title's padding with dpi2px and
 * attaches a TripleTouchListener that switches the title text. Each menu item opens its URL
 * through tryOpenUrl.
 */
package com.prisaza.dm.android.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prisaza.dm.android.mapsdk.HDMVersion;
import com.prisaza.dm.android.mapsdk.R;

public abstract class AndroidUtils {
    public static final String TAG = "sdk::androidUtils";

    public static int dpi2px(Context context, int dpi) {
        // applyDimension multiplies by the display density and Math.round rounds to whole pixels:
        // 10 dp at density 1.5 gives 15 px, and 16 dp at density 2.0 gives 32 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi,
                context.getResources().getDisplayMetrics()));
    }

    public static boolean isSupportGLES30 (Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(am != null) {
            // reqGlEsVersion keeps the major version in its upper 16 bits and the minor in the
            // lower 16, so 0x30000 means 3.0 and any later version also compares greater or equal.
            return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;
        }
        // Without an ActivityManager the device is reported as not supporting GLES 3.0.
        return false;
    }



    /**
     * Counts quick taps in numberOfTaps and calls onDoubleTap at the second and onTripleTap at the
     * third. lastTapTimeMs and touchDownMs carry state between events, so one instance serves one
     * view.
     */
    public static abstract class TripleTouchListener implements View.OnTouchListener {

        public abstract void onTripleTap();
        public abstract void onDoubleTap();

        public int numberOfTaps = 0;
        public long lastTapTimeMs = 0;
        public long touchDownMs = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch ( event.getAction() ) {
                case MotionEvent.ACTION_DOWN:
                    touchDownMs = System.currentTimeMillis();
                    break;

                case MotionEvent.ACTION_UP:
                    // A press held longer than the tap timeout is not a tap, and it resets the
                    // sequence so the next tap starts again at one.
                    if (System.currentTimeMillis() - touchDownMs > ViewConfiguration.getTapTimeout()) {
                        //it was not a tap

                        numberOfTaps = 0;
                        lastTapTimeMs = 0;
                        break;
                    }

                    // A tap extends the sequence only if it comes within the double-tap timeout of
                    // the previous tap; otherwise it starts a new sequence at one.
                    if (numberOfTaps > 0 && (System.currentTimeMillis() - lastTapTimeMs) < ViewConfiguration.getDoubleTapTimeout()) {
                        numberOfTaps += 1;
                    } else {
                        numberOfTaps = 1;
                    }
                    lastTapTimeMs = System.currentTimeMillis();


                    // Only the exact counts 2 and 3 fire callbacks, so a quick triple tap calls
                    // onDoubleTap on the second tap and onTripleTap on the third. A fourth quick
                    // tap makes 4 and fires nothing.
                    if (numberOfTaps == 3) {
                        onTripleTap();
                    }
                    if (numberOfTaps == 2) {
                        onDoubleTap();
                    }


            }

            // Returning true for every action, including ones the switch ignores, keeps the whole
            // gesture on this view so later ACTION_UP events arrive.
            return true;
            //consume
        }
    }

    public static void tryOpenUrl(Context context, String url){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the viewer; if no app
            // handles the URL, only a log line results.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "can't open url: " + url );
        }
    }

    public static void tryOpenDeepMapTM(final Context context){
        try{
            // The dialog needs an Activity context; any other context makes this method do
            // nothing.
            if(context instanceof Activity){
                final String[] titles = {
                        context.getString(R.string.hdm_deepmap_info),
                        context.getString(R.string.hdm_deepmap_feedback),
                        context.getString(R.string.hdm_deepmap_company)
                };

                // items_url is index-aligned with titles: the which index from the list click
                // picks the URL for the chosen title.
                final String[] items_url = {
                        context.getString(R.string.hdm_deepmap_info_url),
                        context.getString(R.string.hdm_deepmap_feedback_url),
                        context.getString(R.string.hdm_deepmap_company_url)
                };

                final DeepMap deepMap = DeepMap.getLatestDeepMap(context);

                final String titleMapName = deepMap.projectName + " " + deepMap.updated;
                final String titleSDK;
                // The title shows the SDK build string when HDMVersion accepts the latest DeepMap,
                // and otherwise the target version it requires.
                if(!HDMVersion.isSDKCompatible(deepMap)){
                    titleSDK = "Incompatible SDK version 2.3.6, required: " + deepMap.targetSDKVersion;
                }else {
                    titleSDK = "DeepMap\u2122 2.3.6.1461 99c5379";
                }

                final TextView customTitle = new TextView(context);
                {
                    // A padding of 16 dp is converted to pixels so the title spacing stays the
                    // same on any screen density.
                    int paddingPixel = dpi2px(context, 16);
                    customTitle.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
                    customTitle.setGravity(Gravity.CENTER);
                    customTitle.setText(titleSDK);
                    customTitle.setTextAppearance(context, android.R.style.TextAppearance_DialogWindowTitle);

                    customTitle.setOnTouchListener(new AndroidUtils.TripleTouchListener() {
                        public boolean isSDK = true;

                        @Override
                        public void onTripleTap() {
                            customTitle.performLongClick();
                            // isSDK starts true, so the first triple tap sets the text already
                            // shown and the second switches to the map name. Later triple taps
                            // alternate between the two.
                            customTitle.setText(isSDK ? titleSDK : titleMapName);
                            isSDK = !isSDK;

                        }

                        @Override
                        public void onDoubleTap() {

                        }
                    });
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCustomTitle(customTitle);
                builder.setTitle(context.getString(R.string.hdm_deepmap_title) + " DeepMap\u2122 2.3.6.1461 99c5379");

                builder.setNegativeButton(R.string.hdm_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The which index selects the URL for the tapped title, and tryOpenUrl
                        // opens it in a new task.
                        AndroidUtils.tryOpenUrl(context, items_url[which]);
                    }
                });


                Dialog dialog = builder.create();
                dialog.show();

            }
        } catch (ActivityNotFoundException ignore) { }

    }
}
