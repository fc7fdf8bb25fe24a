/*
 * Styles detail rows with theme colors. applyRowStyle sets the row background on the view's
 * content_layout child, or on the view itself when that child is absent, and then colors the title
 * and subtitle TextViews. Each color is resolved on every call through Theme.GetColor, which falls
 * back to the given color resource.
 */
package com.selbero.azimov.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;

import java.util.ArrayList;
import java.util.List;

public class DetailsUtil {

    /**
     * Null entries are skipped; the list itself must not be null, which applyRowStyle ensures.
     */
    public static void applySubtitleColors(List<TextView> textViews) {
        for (TextView view : textViews) {
            if (view != null) {
                applySubtitleColor(view);
            }
        }
    }

    public static void applyTitleColors(List<TextView> textViews) {
        for (TextView view : textViews) {
            if (view != null) {
                applyTitleColor(view);
            }
        }
    }

    private static void applySubtitleColor(TextView textView) {
        // default
        Theme.GetColor gc;
        int color;

        gc = Theme.GetColor.of(Controller.getInstance());
        gc.setDefaultRes(R.color.details_row_subtitle_textColor);
        color = gc.asInteger();

        textView.setTextColor(color);
    }

    public static void applyTitleColor(TextView textView) {
        // default
        Theme.GetColor gc;
        int color;

        // Same resolution as applySubtitleColor, but with the title default color.
        gc = Theme.GetColor.of(Controller.getInstance());
        gc.setDefaultRes(R.color.details_row_title_textColor);
        color = gc.asInteger();

        textView.setTextColor(color);
    }

    private static void applyRowColors(List<TextView> texts, List<TextView> subTexts) {
        applyTitleColors(texts);
        applySubtitleColors(subTexts);
    }

    /**
     * Returns the content_layout descendant when present, so a non-null view never yields null.
     */
    protected static View findContentLayout(View view) {
        View v = view.findViewById(R.id.content_layout);

        if (null != v) {
            return v;
        }

        return view;
    }

    public static void applyRowStyle(View view, List<TextView> titleViews, List<TextView> subViews) {
        // Null lists become empty ones so the color loops can run without checks.
        if (titleViews == null) {
            titleViews = new ArrayList<>();
        }
        if (subViews == null) {
            subViews = new ArrayList<>();
        }

        applyRowBackground(view);
        applyRowColors(titleViews, subViews);
    }

    protected static void applyRowBackground(View view) {
        Drawable d;
        View contentLayout;

        contentLayout = findContentLayout(view);

        if (null != contentLayout) {
            d = Theme.resolveDrawable(Controller.getInstance(), R.drawable.details_row_bg);
            Reflect.setBackground(contentLayout, d);
        }
    }
}
