/*
 * Opens a link span's URL through Util.OpenWebSite instead of URLSpan's own click handling, and
 * calls enableWebFragment first when finishOnClick is set.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.text.style.URLSpan;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Span used to set the {@link InAppBrowserURLSpan#onClick(View)} behavior.
 */
public class InAppBrowserURLSpan extends URLSpan {
    private boolean finishOnClick = false;
    private Context context;

    public InAppBrowserURLSpan(final String url, final boolean finishOnClick, final Context context) {
        super(url);

        this.finishOnClick = finishOnClick;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        // A FragmentActivity context goes to forUrl; any other context, such as an application
        // context, goes to forContext. The cast only happens after the instanceof check.
        Util.OpenWebSite openWebSite = context instanceof FragmentActivity ?
                Util.OpenWebSite.forUrl((FragmentActivity) context, getURL()) : Util.OpenWebSite.forContext(context, getURL());
        if (finishOnClick)
            openWebSite.enableWebFragment();
        openWebSite.open();
    }
}
