package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.selbero.azimov.util.Log;

/**
 * Azimov web view which introduces the ability to handle back navigation
 *
 */
public class AzimovWebView extends WebView {

    /**
     * When true, the back key navigates back through the web view history.
     */
    public boolean backNavigationEnabled = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && super.canGoBack()) {
            // override the back button if flag is enabled.
            if (backNavigationEnabled) {
                super.goBack();
                return true;
            } else { // back button: let the activity handle it
                return super.onKeyDown(keyCode, event);
            }
        } else {
            // if it wasn't the Back key or there's no web page history, bubble up to the default
            // system behavior (probably exit the activity)
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Default constructor
     *
     * @param context the context
     */
    public AzimovWebView(Context context) {
        super(context);
    }

    /**
     * Default constructor
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public AzimovWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Default constructor
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the style
     */
    public AzimovWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        try {
            // A NullPointerException thrown by the WebView's own focus handling is logged instead
            // of propagating.
            super.onWindowFocusChanged(hasWindowFocus);
        } catch (NullPointerException e) {
            Log.infoFor(this, "onWindowFocusChanged", e);
        }
    }
}
